/*
 * Thin wrapper over android.util.Log under one fixed tag: verbose and debug output appear only in
 * debug builds, while errors are always logged.
 */
package com.dorrevik.android.base;

import android.util.Log;

/**
 * printf-style debug log; a Throwable as the last argument is logged with its stack trace.
 */
public final class DLog {
    private static final String TAG = "DLog";

    private DLog() {
    }

    public static void v(String format, Object... args) {
        if (BuildConfig.DEBUG) {
            Log.v(TAG, format(format, args));
        }
    }

    public static void d(String format, Object... args) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, format(format, args));
        }
    }

    public static void e(String format, Object... args) {
        // String.format ignores unused trailing args, so e("load %s", url, ex) prints "load "
        // followed by the url and attaches ex as the stack trace.
        Object last = args.length > 0 ? args[args.length - 1] : null;
        Log.e(TAG, format(format, args), last instanceof Throwable ? (Throwable) last : null);
    }

    private static String format(String format, Object... args) {
        // With no args the text is used as given, so a stray % in it is never parsed as a format.
        return args.length == 0 ? format : String.format(format, args);
    }
}
