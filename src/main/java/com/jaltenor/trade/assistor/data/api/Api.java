/*
 * Holds the server base addresses and wraps an ApiContext so callers can read its headers and
 * IMEI. Both base URIs go through at(), which can redirect them to another host while keeping the
 * path.
 */
package com.jaltenor.trade.assistor.data.api;

import android.net.Uri;

import com.dorrevik.android.base.data.RequestQueue;

import java.util.Map;

public class Api {
	public static final Uri BASE_URI = Uri.parse(at("http://app.trade-assistant.example/appserver/"));
	public static final Uri DANGLE_BASE_URI = Uri.parse(at("http://client.trade-assistant.example/"));
	private final ApiContext mApiContext;
	
	public Api(RequestQueue requestQueue, ApiContext dfeApiContext) {
		mApiContext = dfeApiContext;
	}
	
	public Map<String, String> getHeaders() {
		return mApiContext.getHeaders();
	}

	public String getImei() {
		return mApiContext.getImei();
	}
	
	public ApiContext getApiConext() {
		return mApiContext;
	}

	/** With the system property trade.server set (e.g. http://127.0.0.1:8099/), the committed address moves there, keeping its path. */
	public static String at(String url) {
		String server = System.getProperty("trade.server");
		return server == null ? url : server.replaceAll("/$", "") + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}
}
