package com.dorrevik.android.base.data.model;

import android.net.Uri;

import com.dorrevik.android.base.AsyncObserver;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.android.base.data.Request;
import com.dorrevik.android.base.data.RequestQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * A model of one piece of data loaded by one request. A request made with {@link #getCallback()}
 * stores its result as {@link #getData()} and tells the listeners on the main thread.
 */
public abstract class BaseModel<D> {
    protected final RequestQueue mQueue;
    protected Uri mUri;
    private final List<ChangedListener> mListeners = new ArrayList<ChangedListener>();
    private Request<D> mRequest;
    private D mData;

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

    public void startLoad() {
        mRequest = mQueue.add(makeRequest());
    }

    protected AsyncObserver<D, Throwable> getCallback() {
        return mCallback;
    }

    public D getData() {
        return mData;
    }

    public void addChangedListener(ChangedListener listener) {
        mListeners.add(listener);
    }

    public void removeChangedListener(ChangedListener listener) {
        mListeners.remove(listener);
    }

    /** Tells the listeners that the data changed; call on the main thread. */
    protected void notifyChanged() {
        for (ChangedListener l : new ArrayList<ChangedListener>(mListeners)) {
            l.onChanged();
        }
    }

    /** Tells the listeners that loading failed; call on the main thread. */
    protected void notifyError(Throwable error) {
        for (ChangedListener l : new ArrayList<ChangedListener>(mListeners)) {
            l.onError(error);
        }
    }

    /** Cancels the running request and drops the listeners. */
    public void onDestory() {
        if (mRequest != null) {
            mRequest.cancel();
        }
        mListeners.clear();
    }
}
