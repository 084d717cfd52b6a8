/*
 * Carries the status code and a copy of the headers. The message is "HTTP " plus the code, for
 * example "HTTP 404".
 */
package com.dorrevik.android.base.exception;

import java.util.Map;
import java.util.TreeMap;

/**
 * An HTTP answer whose status is not 2xx, with its response headers.
 */
public class ServerException extends Exception {
    private final int mResponseCode;
    /**
     * Ordered case-insensitively, so getHeader("content-type") finds "Content-Type". Names that
     * differ only in case collapse into the one copied last.
     */
    private final Map<String, String> mHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public ServerException(int responseCode, Map<String, String> headers) {
        super("HTTP " + responseCode);
        mResponseCode = responseCode;
        mHeaders.putAll(headers);
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /** The response header name (case-insensitive), or null. */
    public String getHeader(String name) {
        return mHeaders.get(name);
    }
}
