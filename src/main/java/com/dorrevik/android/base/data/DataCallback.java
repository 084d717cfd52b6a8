package com.dorrevik.android.base.data;

import com.dorrevik.android.base.AsyncObserver;

/**
 * An observer called on the main thread.
 */
public interface DataCallback<D> extends AsyncObserver<D, Throwable> {
}
