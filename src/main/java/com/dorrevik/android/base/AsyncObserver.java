/*
 * Two-way outcome callback: a result of type D or an error of type E.
 */
package com.dorrevik.android.base;

/**
 * Receives the result or the error of one request.
 */
public interface AsyncObserver<D, E> {
    void onSuccess(D result);

    void onFailure(E error);
}
