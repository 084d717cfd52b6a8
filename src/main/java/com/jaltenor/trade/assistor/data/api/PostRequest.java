/*
 * Adds POST parameters to ModelRequest. The short constructor disables caching; the long one lets
 * callers choose caching and whether the cache expiry is ignored. Neither request can be drained.
 */
package com.jaltenor.trade.assistor.data.api;

import android.net.Uri;

import com.dorrevik.android.base.AsyncObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Post request for API requests, carrying its own post parameters.
 */
public class PostRequest<T> extends ModelRequest<T> {
    /**
     * Parameters build up across calls; a repeated name keeps the last value.
     */
    private final Map<String, String> mPostParams = new HashMap<String, String>();

    public PostRequest(String url,ApiContext dfeApiContext, AsyncObserver<T, Throwable> callback) {
        super(dfeApiContext, Uri.parse(url), callback);
        setShouldCache(false);
        setDrainable(false);
    }

    public PostRequest(String url,ApiContext dfeApiContext, AsyncObserver<T, Throwable> callback, boolean shouldCache, boolean ignoreCacheExpiredTime)
    {
        super(dfeApiContext, Uri.parse(url), callback);
        setShouldCache(shouldCache);
        setDrainable(false);
        setIgnoreCacheExpiredTime(ignoreCacheExpiredTime);
    }
    public void addPostParam(Map<String, String> params) {
        // A null map is ignored instead of throwing.
        if (params != null) {
            mPostParams.putAll(params);
        }
    }

    @Override
    public Map<String, String> getPostParams() {
        // Returns the live map rather than a copy, so later addPostParam calls change what this
        // returns.
        return mPostParams;
    }

	@Override
	public void addPostParam(String paramName, String paramValue) {
		mPostParams.put(paramName, paramValue);
	}

}
