package com.dorrevik.android.base.data;

import com.dorrevik.android.base.AsyncObserver;

/**
 * An observer called on the worker thread that ran the request.
 */
public interface AsyncCallback<D> extends AsyncObserver<D, Throwable> {
}
