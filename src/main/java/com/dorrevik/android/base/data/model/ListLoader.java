/*
 * Keeps the items gathered so far, the next page address and at most one request in flight. Every
 * load goes through loadPage, which cancels any running request, records the page and queues a new
 * request. Its callback appends the page, or replaces all items when it is the first page, then
 * works out the next page and tells the listeners. Call startLoadItems once; getItem then pulls
 * further pages as the list is read.
 */
package com.dorrevik.android.base.data.model;

import android.net.Uri;

import com.dorrevik.android.base.AsyncObserver;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.android.base.data.Request;
import com.dorrevik.android.base.data.RequestQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * A list loaded page by page. Each page is one request whose parsed result is a {@code List<T>};
 * the subclass makes that request and names the page after it. Reading the last item asks for the
 * next page. Listeners are told on the main thread.
 */
public abstract class ListLoader<T> extends ChangedObservable {
    protected final RequestQueue mQueue;
    protected final Uri mUri;
    private final List<T> mItems = new ArrayList<T>();
    /** The page to load next; null when there is no more. */
    private Uri mNextUri;
    /** The page last asked for, asked again by a retry. */
    private Uri mPageUri;
    /**
     * Non-null while a page is in flight. Both callbacks clear it, which allows getItem or
     * startLoadItems to start another.
     */
    private Request<List<T>> mRequest;
    /**
     * Set by a failed page and cleared by the next loadPage; while it is set, getItem fetches no
     * more pages.
     */
    private Throwable mError;

    public ListLoader(RequestQueue queue, Uri firstPageUri) {
        mQueue = queue;
        mUri = firstPageUri;
        mNextUri = firstPageUri;
    }

    /** The request of the page at pageUri, answering to callback. */
    protected abstract Request<List<T>> makeRequest(Uri pageUri, AsyncObserver<List<T>, Throwable> callback);

    /** The page after pageUri, which answered page; null when there is none. */
    protected abstract Uri getNextPageUri(Uri pageUri, List<T> page);

    /** Loads the first page unless a page is loaded or loading. */
    public void startLoadItems() {
        if (mItems.isEmpty() && mRequest == null && mNextUri != null) {
            loadPage(mNextUri);
        }
    }

    /** Loads the first page again; it replaces the items when it arrives. */
    public void refresh() {
        // Cancels any page in flight; the current items stay until the first page answers.
        loadPage(mUri);
    }

    /**
     * Asks again for mPageUri, the page last requested, whether it failed or not.
     */
    public void retryLoadItems() {
        loadPage(mPageUri);
    }

    /**
     * Cancelling first keeps an older page from landing after a newer request. pageUri is final so
     * each callback knows which page it answered.
     */
    private void loadPage(final Uri pageUri) {
        if (mRequest != null) {
            mRequest.cancel();
        }
        mError = null;
        mPageUri = pageUri;
        mRequest = mQueue.add(makeRequest(pageUri, new DataCallback<List<T>>() {
            @Override
            public void onSuccess(List<T> page) {
                mRequest = null;
                // Only the first page clears the items, so a refresh replaces the list and later
                // pages extend it.
                if (pageUri.equals(mUri)) {
                    mItems.clear();
                }
                mItems.addAll(page);
                // An empty page ends paging. Otherwise the subclass derives the next address, and
                // a null answer from it also ends paging.
                mNextUri = page.isEmpty() ? null : getNextPageUri(pageUri, page);
                notifyChanged();
            }

            @Override
            public void onFailure(Throwable error) {
                // A failure keeps the items already loaded and leaves mNextUri as it was, so a
                // retry can continue.
                mRequest = null;
                mError = error;
                notifyError(error);
            }
        }));
    }

    public boolean isLoading() {
        return mRequest != null;
    }

    public boolean isMoreAvailable() {
        return mNextUri != null;
    }

    public boolean inErrorState() {
        return mError != null;
    }

    /** The loaded items, in order. */
    public List<T> getData() {
        // Returns the live list, not a copy; later pages and refreshes change it in place.
        return mItems;
    }

    public int getCount() {
        return mItems.size();
    }

    /** The item at position; reading the last item starts loading the next page. */
    public T getItem(int position) {
        // Fires on the last item or beyond, but only when nothing is loading, no error is pending
        // and a next page exists. With 20 items, reading position 19 queues the next page.
        if (position >= mItems.size() - 1 && mRequest == null && mError == null && mNextUri != null) {
            loadPage(mNextUri);
        }
        return mItems.get(position);
    }
}
