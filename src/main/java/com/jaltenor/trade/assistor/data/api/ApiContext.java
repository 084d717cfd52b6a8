/*
 * Gathers device and package data for API calls. The static factory create reads the version from
 * the PackageManager and the device id from TelephonyManager, then builds an instance holding the
 * Context and cache. Version and IMEI are kept in static fields, so every instance reports the
 * values from the latest create call.
 */
package com.jaltenor.trade.assistor.data.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorrevik.android.base.data.Cache;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ApiContext {
	
	/**
	 * These statics are written only by create(), so they stay null or zero until create() has run
	 * once.
	 */
	private static String versionName;
	private static int versionCode;
	private static String sImei;

	/**
	 * Nothing in the shown class adds entries, so getHeaders returns an empty copy.
	 */
	private final Map<String, String> mHeaders = new HashMap<String, String>();
	private final Context mContext;

	private final Cache mCache;

	public ApiContext(Context context, Cache cache, String versionName, int versionCode,
		Locale locale, String mobileOperator, String imei, String num, String dev,
		int applicationInfoFlags) {
		mContext = context;
		mCache = cache;
	}

	/**
	 * Creates a new API context.
	 *
	 */
	public static ApiContext create(String account) {
		Context context = JaltenorApp.get().getContext();
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// versionName, versionCode and applicationInfo.flags come from the package's own
			// PackageInfo; GET_META_DATA also loads its meta-data.
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			TelephonyManager telephonyManager = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));

			sImei = telephonyManager.getDeviceId();
			String num = telephonyManager.getLine1Number();
		
			// getDeviceId may return null or an empty string, and both trigger the fallback from
			// Utils.replaceImei.
			if(TextUtils.isEmpty(sImei)) {
				sImei = Utils.replaceImei(context);
			}
			
			String dev = Utils.getDev();
			ApiContext apiContext = new ApiContext(context, JaltenorApp.get().getCache(), versionName,
					versionCode, Locale.getDefault(), telephonyManager.getSimOperator(), sImei, num, dev,
					packageInfo.applicationInfo.flags);
			return apiContext;
		} catch (PackageManager.NameNotFoundException e) {
			// Failing to find the app's own package is treated as unrecoverable and rethrown
			// unchecked.
			throw new RuntimeException("Can't find our own package", e);
		}

	}
	
	public Map<String, String> getHeaders() {
		// Returns a fresh copy, so callers can add headers without changing this context's map.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.putAll(mHeaders);
		
		return headers;
	}
	

	public String getImei() {
		return sImei;
	}

	public Cache getCache() {
		return mCache;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}
	
	private static int sCachedSmallestScreenWidthDp = -1;
	private static int sScreenHeight = -1;
	private static int sScreenWidth = -1;
	private static float sDensity = -1;
	private static int sDensityDpi = 0;
	private static int sScreenSize = 0;

}
