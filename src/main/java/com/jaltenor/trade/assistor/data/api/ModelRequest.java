/*
 * Resolves request URLs and sets headers for every API call built on JsonRequest. A relative URI
 * is joined to BASE_URI, and an absolute URI is used unchanged. Each request sends one HEAD header
 * taken from the app.
 */
package com.jaltenor.trade.assistor.data.api;

import android.net.Uri;
import android.text.TextUtils;

import com.dorrevik.android.base.AsyncObserver;
import com.dorrevik.android.base.data.extra.JsonRequest;
import com.jaltenor.trade.assistor.JaltenorApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Base model request for API requests. Relative URIs are resolved against
 * {@link Api#BASE_URI}.
 *
 * @param <D>
 *            the type of data passed to callbacks as results.
 */
public class ModelRequest<D> extends JsonRequest<D> {

	private final ApiContext mApiContext;

	public ModelRequest(ApiContext apiContext, Uri uri, AsyncObserver<D, Throwable> callback) {
		super(uri, callback);
		mApiContext = apiContext;
	}

	@Override
	public String getUrl() {
		Uri uri = getUri();
		return TextUtils.isEmpty(uri.getScheme()) ? Uri.withAppendedPath(Api.BASE_URI, uri.toString()).toString() : uri.toString();
	}

	@Override
	public Map<String, String> getHeaders() {
		// Only the HEAD header is sent; ApiContext headers are not merged in.
		Map<String,String> header = new HashMap<String,String>();
		header.put("HEAD",JaltenorApp.get().getHeadValue());
		return header;
	}

	@Override
	public final String getBaseClazz() {
		// Final, so every subclass reports the same base name, "JsonRequest".
		return JsonRequest.class.getSimpleName();
	}

}
