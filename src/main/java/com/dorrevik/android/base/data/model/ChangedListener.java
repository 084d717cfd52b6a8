/*
 * ChangedObservable calls onChanged after new data, and onError with the failure.
 */
package com.dorrevik.android.base.data.model;

/**
 * Told on the main thread when a model's data changed or its load failed.
 */
public interface ChangedListener {
    void onChanged();

    void onError(Throwable ex);
}
