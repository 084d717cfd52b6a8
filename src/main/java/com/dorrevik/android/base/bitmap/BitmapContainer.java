/*
 * Handle returned for one bitmap lookup, holding the bitmap to display and the request that may
 * still replace it; BitmapLoadedCallback writes mBitmap on the main thread when the download
 * finishes.
 */
package com.dorrevik.android.base.bitmap;

import android.graphics.Bitmap;

import com.dorrevik.android.base.data.Request;

/**
 * The bitmap for one {@link BitmapLoader#get} call: the cached or loading bitmap at first, the
 * loaded one once it arrived.
 */
public class BitmapContainer {
    Bitmap mBitmap;
    private final String mRequestUrl;
    final Request<?> mRequest;

    BitmapContainer(Bitmap bitmap, String requestUrl, Request<?> request) {
        mBitmap = bitmap;
        mRequestUrl = requestUrl;
        mRequest = request;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** The url being loaded; null when the bitmap came from the memory cache. */
    public String getRequestUrl() {
        return mRequestUrl;
    }

    /**
     * Does nothing for memory cache hits, which carry no request.
     */
    public void cancelRequest() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }
}
