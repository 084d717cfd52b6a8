/*
 * Subclasses build the request in makeRequest, normally passing getCallback(). startLoad queues it
 * and keeps the returned handle so onDestory can cancel it.
 */
package com.dorrevik.android.base.data.model;

import android.net.Uri;

import com.dorrevik.android.base.AsyncObserver;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.android.base.data.Request;
import com.dorrevik.android.base.data.RequestQueue;

/**
 * A model of one piece of data loaded by one request. A request made with {@link #getCallback()}
 * stores its result as {@link #getData()} and tells the listeners on the main thread.
 */
public abstract class BaseModel<D> extends ChangedObservable {
    protected final RequestQueue mQueue;
    protected Uri mUri;
    private Request<D> mRequest;
    private D mData;

    /**
     * Stores a success before notifying, so listeners that read getData see the new value. A
     * failure keeps the previous data.
     */
    private final DataCallback<D> mCallback = new DataCallback<D>() {
        @Override
        public void onSuccess(D result) {
            mData = result;
            notifyChanged();
        }

        @Override
        public void onFailure(Throwable error) {
            notifyError(error);
        }
    };

    public BaseModel(RequestQueue queue, Uri uri) {
        mQueue = queue;
        mUri = uri;
    }

    protected abstract Request<D> makeRequest();

    /**
     * Each call queues a fresh request and overwrites the handle; an earlier request is not
     * cancelled here.
     */
    public void startLoad() {
        mRequest = mQueue.add(makeRequest());
    }

    protected AsyncObserver<D, Throwable> getCallback() {
        return mCallback;
    }

    public D getData() {
        return mData;
    }

    /** Cancels the running request and drops the listeners. */
    public void onDestory() {
        // mRequest stays null until startLoad, so destroying a model that never loaded only clears
        // its listeners.
        if (mRequest != null) {
            mRequest.cancel();
        }
        mListeners.clear();
    }
}
