/*
 * Completes a bitmap load started by BitmapLoader.get. The worker decorates the image and caches
 * it. A post to the main thread then fills in the container and calls onResponse, unless the
 * request was canceled.
 */
package com.dorrevik.android.base.bitmap;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dorrevik.android.base.data.AsyncCallback;

/**
 * Receives a downloaded bitmap on the worker, decorates it there, keeps it in the loader's memory
 * cache, and then calls {@link #onResponse} on the main thread with the container holding it.
 */
public abstract class BitmapLoadedCallback implements AsyncCallback<Bitmap> {
    private final BitmapLoader mLoader;
    private final String mUrl;
    private final BitmapDecorator mDecorator;
    /**
     * Set by BitmapLoader.get before the request is queued; onSuccess dereferences it, so it must
     * not be null by then.
     */
    BitmapContainer mContainer;

    public BitmapLoadedCallback(BitmapLoader loader, String url, BitmapDecorator decorator) {
        mLoader = loader;
        mUrl = url;
        mDecorator = decorator;
    }

    public abstract void onResponse(BitmapContainer container);

    @Override
    public void onSuccess(Bitmap result) {
        final Bitmap bitmap = mDecorator == null ? result : mDecorator.decorate(result);
        // A null from the decorator is not cached but is still delivered, and it replaces the
        // loading bitmap with null.
        if (bitmap != null) {
            mLoader.putBitmap(mUrl, bitmap);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mContainer.mRequest.isCanceled()) {
                    mContainer.mBitmap = bitmap;
                    onResponse(mContainer);
                }
            }
        });
    }

    @Override
    public void onFailure(Throwable error) {
    }
}
