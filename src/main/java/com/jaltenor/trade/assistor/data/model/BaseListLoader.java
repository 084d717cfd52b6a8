/*
 * Adapts the base ListLoader to this app's API. Each page is fetched by a ModelRequest bound to
 * one ApiContext, with a caching choice fixed at construction, and the next page URI is derived
 * from the current one.
 */
package com.jaltenor.trade.assistor.data.model;

import android.net.Uri;

import com.dorrevik.android.base.AsyncObserver;
import com.dorrevik.android.base.data.Request;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.model.ListLoader;
import com.dorrevik.android.base.util.UriUtils;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.api.ApiContext;
import com.jaltenor.trade.assistor.data.api.ModelRequest;
import com.jaltenor.trade.assistor.net.UriHelper;

import java.util.List;

/**
 * A list paged by the "cnt"/"pos" of its URI: each page's parser answers a List of T, and a page
 * shorter than cnt is the last one. A URI without cnt has one page.
 */
public class BaseListLoader<T> extends ListLoader<T> {

	protected final ApiContext mApiContext;
	private final boolean mShouldCache;

	public BaseListLoader(RequestQueue queue, Uri firstPageUri, boolean shouldCache) {
		// The public constructor takes the running application's ApiContext, so that instance must
		// already exist. Subclasses may pass their own.
		this(queue, JaltenorApp.get().getApiContext(), firstPageUri, shouldCache);
	}

	protected BaseListLoader(RequestQueue queue, ApiContext apiContext, Uri firstPageUri, boolean shouldCache) {
		super(queue, firstPageUri);
		mApiContext = apiContext;
		mShouldCache = shouldCache;
	}

	@Override
	protected Request<List<T>> makeRequest(Uri pageUri, AsyncObserver<List<T>, Throwable> callback) {
		ModelRequest<List<T>> request = new ModelRequest<List<T>>(mApiContext, pageUri, callback);
		// Every page of a loader shares the same cache setting.
		request.setShouldCache(mShouldCache);
		return request;
	}

	@Override
	protected Uri getNextPageUri(Uri pageUri, List<T> page) {
		int cnt = UriUtils.getIntParam(pageUri, "cnt");
		// With cnt=20, a full page of 20 asks UriHelper for the next offset URI, while a page of 7
		// returns null and ends the list. A cnt of 0 or less also returns null.
		return cnt <= 0 || page.size() < cnt ? null : UriHelper.getNextOffsetUri(pageUri);
	}
}
