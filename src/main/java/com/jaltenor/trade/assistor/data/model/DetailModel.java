/*
 * Loads one object with a single PostRequest. The public constructors all fall through to the
 * private one, which defaults to no params, no tag and no caching.
 */
package com.jaltenor.trade.assistor.data.model;

import android.net.Uri;

import com.dorrevik.android.base.data.Request;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.model.BaseModel;
import com.jaltenor.trade.assistor.data.api.ApiContext;
import com.jaltenor.trade.assistor.data.api.PostRequest;

import java.util.Map;

/**
 * One API object loaded by one request: the post params (null for none) go as a form, the parsed
 * result (a TO, or the raw JSONObject when no parser claims it) becomes getData().
 */
public class DetailModel<T> extends BaseModel<T> {

	private final ApiContext mApiContext;
	private final Map<String, String> mParams;
	private final Object mTag;
	private final boolean mShouldCache;
	private final boolean mIgnoreCacheExpiredTime;

	public DetailModel(RequestQueue queue, Uri uri, ApiContext apiContext) {
		this(queue, uri, apiContext, null, null);
	}

	public DetailModel(RequestQueue queue, Uri uri, ApiContext apiContext, Map<String, String> params) {
		this(queue, uri, apiContext, params, null);
	}

	/**
	 * tag is handed back by getTag(), to tell one request's result from another's.
	 */
	public DetailModel(RequestQueue queue, Uri uri, ApiContext apiContext, Map<String, String> params, Object tag) {
		// Caching stays off for every constructor that takes params or a tag.
		this(queue, uri, apiContext, params, tag, false, false);
	}

	public DetailModel(RequestQueue queue, Uri uri, ApiContext apiContext, boolean shouldCache,
			boolean ignoreCacheExpiredTime) {
		// The only way to turn caching on, and it passes no params or tag.
		this(queue, uri, apiContext, null, null, shouldCache, ignoreCacheExpiredTime);
	}

	private DetailModel(RequestQueue queue, Uri uri, ApiContext apiContext, Map<String, String> params, Object tag,
			boolean shouldCache, boolean ignoreCacheExpiredTime) {
		super(queue, uri);
		mApiContext = apiContext;
		mParams = params;
		mTag = tag;
		mShouldCache = shouldCache;
		mIgnoreCacheExpiredTime = ignoreCacheExpiredTime;
	}

	@Override
	protected Request<T> makeRequest() {
		// getCallback() goes to the request unchanged, so results reach the model's observers with
		// no step in between; the cache flags are passed through as given.
		PostRequest<T> request = new PostRequest<T>(mUri.toString(), mApiContext, getCallback(), mShouldCache,
				mIgnoreCacheExpiredTime);
		// The params fixed at construction are posted again with every request this model makes.
		request.addPostParam(mParams);
		return request;
	}

	public Object getTag() {
		return mTag;
	}
}
