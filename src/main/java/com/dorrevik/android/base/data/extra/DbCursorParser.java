package com.dorrevik.android.base.data.extra;

/**
 * A parser of database cursor results an app may hand to {@code BaseApp}; this app has none.
 */
public interface DbCursorParser {
}
