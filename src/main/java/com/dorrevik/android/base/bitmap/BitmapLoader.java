/*
 * Two-level bitmap lookup: an in-memory LRU keyed by url answers at once. Otherwise a
 * BitmapRequest goes on the queue, whose cache and network path supply the bytes, and
 * BitmapLoadedCallback decorates them and stores the result back into this LRU through putBitmap.
 */
package com.dorrevik.android.base.bitmap;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import com.dorrevik.android.base.data.Request;
import com.dorrevik.android.base.data.RequestQueue;

/**
 * Loads bitmaps by url through a request queue, keeping decorated bitmaps in memory.
 */
public class BitmapLoader {
    private final RequestQueue mQueue;
    /**
     * Sized in bytes because sizeOf returns each bitmap's byte count; the limit is an eighth of
     * the max heap, so a 256 MiB heap gives 32 MiB.
     */
    private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public BitmapLoader(RequestQueue bitmapQueue) {
        mQueue = bitmapQueue;
    }

    /**
     * A container already holding the bitmap of url when it is in memory; otherwise one holding
     * loadingBitmap while the image loads, after which callback gets it.
     */
    public BitmapContainer get(String url, Bitmap loadingBitmap, BitmapLoadedCallback callback) {
        Bitmap cached = mMemoryCache.get(url);
        if (cached != null) {
            return new BitmapContainer(cached, null, null);
        }
        BitmapRequest request = new BitmapRequest(Uri.parse(url), callback);
        BitmapContainer container = new BitmapContainer(loadingBitmap, url, request);
        // Linked before queueing so that a worker finishing quickly still finds the container.
        callback.mContainer = container;
        mQueue.add(request);
        return container;
    }

    void putBitmap(String url, Bitmap bitmap) {
        // Keyed by url alone, so bitmaps loaded for one url with different decorators overwrite
        // each other.
        mMemoryCache.put(url, bitmap);
    }

    /** Empties the memory cache. */
    public void clean() {
        mMemoryCache.evictAll();
    }

    /** An image download; its answer is decoded by the "BitmapRequest" executor. */
    public static class BitmapRequest extends Request<Bitmap> {
        /**
         * Its simple name "BitmapRequest" is the executor key, so a subclass would need to
         * override getBaseClazz.
         */
        BitmapRequest(Uri uri, BitmapLoadedCallback callback) {
            super(uri, callback);
            setIgnoreCacheExpiredTime(true);
        }
    }
}
