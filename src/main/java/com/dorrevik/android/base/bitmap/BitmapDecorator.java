/*
 * Hook that transforms each downloaded bitmap before it is cached and shown.
 */
package com.dorrevik.android.base.bitmap;

import android.graphics.Bitmap;

/**
 * Turns a downloaded bitmap into the one shown; runs on a worker thread and may return null.
 */
public interface BitmapDecorator {
    Bitmap decorate(Bitmap original);
}
