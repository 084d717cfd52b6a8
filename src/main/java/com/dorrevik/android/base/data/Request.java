/*
 * Describes one queued call: the uri, the form parameters, the caching and cancel flags, and the
 * observer. RequestQueue stamps mSequence when the request is added, orders requests by compareTo
 * and checks the cancel flag. It builds the cache key and the body from the parameters and finally
 * calls deliver, which sends the result to the observer on the worker thread or the main thread,
 * depending on the observer's type.
 */
package com.dorrevik.android.base.data;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorrevik.android.base.AsyncObserver;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request run by a {@link RequestQueue}. The executor for it is chosen by {@link #getBaseClazz()}.
 *
 * @param <D> the type of the result passed to the observer
 */
public abstract class Request<D> implements Comparable<Request<?>> {

    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private final Uri mUri;
    private final AsyncObserver<D, Throwable> mCallback;
    private final Map<String, String> mPostParams = new HashMap<String, String>();
    private boolean mShouldCache = true;
    private boolean mDrainable = true;
    private boolean mIgnoreCacheExpiredTime;
    /**
     * Volatile because cancel is called from other threads, such as the main thread or drain,
     * while workers read the flag.
     */
    private volatile boolean mCanceled;
    /**
     * Assigned by RequestQueue.add; it breaks ties between equal priorities.
     */
    int mSequence;

    public Request(Uri uri, AsyncObserver<D, Throwable> callback) {
        mUri = uri;
        mCallback = callback;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getUrl() {
        return mUri.toString();
    }

    public Map<String, String> getHeaders() {
        // Returns a new empty map on every call; subclasses override this to send headers, and
        // entries put into the returned map are not kept.
        return new HashMap<String, String>();
    }

    public Map<String, String> getPostParams() {
        return mPostParams;
    }

    public void addPostParam(String name, String value) {
        mPostParams.put(name, value);
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    /** The executor key; by default the simple class name. */
    public String getBaseClazz() {
        return getClass().getSimpleName();
    }

    public void setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
    }

    public boolean shouldCache() {
        return mShouldCache;
    }

    /** false keeps the request when the queue is drained. */
    public void setDrainable(boolean drainable) {
        mDrainable = drainable;
    }

    public boolean isDrainable() {
        return mDrainable;
    }

    /** true serves a cached answer even after it expired. */
    public void setIgnoreCacheExpiredTime(boolean ignore) {
        mIgnoreCacheExpiredTime = ignore;
    }

    public boolean isIgnoreCacheExpiredTime() {
        return mIgnoreCacheExpiredTime;
    }

    public String getCacheKey() {
        return getUrl() + new TreeMap<String, String>(getPostParams());
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** The HTTP body: a UTF-8 form of the post params, or null (GET) when there are none. */
    protected HttpEntity getBody() {
        Map<String, String> params = getPostParams();
        // An empty body makes RequestExecutorFactory.perform send a GET instead of a POST.
        if (params.isEmpty()) {
            return null;
        }
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        return new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8);
    }

    /**
     * Hands the result or error to the observer: an {@link AsyncCallback} on this worker thread, any
     * other observer on the main looper. A canceled request delivers nothing.
     */
    void deliver(final Wrapper<D> response) {
        if (mCallback == null || mCanceled) {
            return;
        }
        if (mCallback instanceof AsyncCallback) {
            notifyObserver(response);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because cancel may run between the post and this callback on
                    // the main thread.
                    if (!mCanceled) {
                        notifyObserver(response);
                    }
                }
            });
        }
    }

    private void notifyObserver(Wrapper<D> response) {
        if (response.isWrapperErrState()) {
            mCallback.onFailure(response.getWrapperErr());
        } else {
            mCallback.onSuccess(response.getWrapperIn());
        }
    }

    /** Higher priority first, then in the order added. */
    @Override
    public int compareTo(Request<?> other) {
        // Ordinals are subtracted as other minus this so that higher priority sorts first: HIGH
        // (2) against NORMAL (1) gives -1. Equal priorities compare sequences, and the earlier add
        // wins.
        int byPriority = other.getPriority().ordinal() - getPriority().ordinal();
        return byPriority != 0 ? byPriority : mSequence - other.mSequence;
    }
}
