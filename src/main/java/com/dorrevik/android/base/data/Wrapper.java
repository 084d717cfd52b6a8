/*
 * Contract for an object that carries a payload or an error.
 */
package com.dorrevik.android.base.data;

public interface Wrapper<D> {
    D getWrapperIn();

    boolean isWrapperErrState();

    Throwable getWrapperErr();
}
