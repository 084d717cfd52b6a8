/*
 * Static helpers that read and rewrite query parameters of an android.net.Uri.
 */
package com.dorrevik.android.base.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Query parameter helpers.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /** The int value of the query parameter name, 0 when it is missing. */
    public static int getIntParam(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        // An absent or empty value gives 0. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    /** uri with the query parameter name set to value, the other parameters kept in order. */
    public static Uri replaceQueryParameter(Uri uri, String name, String value) {
        // Rebuilds the query from scratch: clearQuery drops every parameter, and the loop adds
        // them back in the order their names first appear.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        boolean replaced = false;
        for (String param : uri.getQueryParameterNames()) {
            // All values of the named parameter collapse into one: a=1&b=2&a=3 with a set to 9
            // becomes a=9&b=2.
            if (param.equals(name)) {
                builder.appendQueryParameter(name, value);
                replaced = true;
            } else {
                for (String v : uri.getQueryParameters(param)) {
                    builder.appendQueryParameter(param, v);
                }
            }
        }
        // A name absent from the query is appended at the end.
        if (!replaced) {
            builder.appendQueryParameter(name, value);
        }
        return builder.build();
    }
}
