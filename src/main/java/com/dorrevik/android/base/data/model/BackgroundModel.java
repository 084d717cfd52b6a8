/*
 * Replaces BaseModel's built-in callback with the one given. Requests built with getCallback then
 * answer the caller directly and leave getData and the listeners untouched.
 */
package com.dorrevik.android.base.data.model;

import android.net.Uri;

import com.dorrevik.android.base.data.AsyncCallback;
import com.dorrevik.android.base.data.RequestQueue;

/**
 * A model whose request answers straight to an {@link AsyncCallback}, on the worker thread.
 */
public abstract class BackgroundModel<D> extends BaseModel<D> {
    private final AsyncCallback<D> mCallback;

    public BackgroundModel(RequestQueue queue, Uri uri, AsyncCallback<D> callback) {
        super(queue, uri);
        mCallback = callback;
    }

    @Override
    protected AsyncCallback<D> getCallback() {
        return mCallback;
    }
}
