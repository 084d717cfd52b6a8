package com.dorrevik.android.base.data.extra;

/**
 * A parser of content-Uri results an app may hand to {@code BaseApp}; this app has none.
 */
public interface BasedUriParser {
}
