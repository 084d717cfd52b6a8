/*
 * Stores push-related values in a private "baidu_push" preferences file behind a single app-wide
 * instance. Per-push data lives under the FLAG and PARAM prefixes, so initPushData can drop
 * exactly those keys. The notify style is stored under the caller's key with no prefix and
 * survives that reset.
 */
package com.jaltenor.trade.assistor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jaltenor.trade.assistor.JaltenorApp;

/**
 * Push state kept in its own preferences: which activity a push click opened (back then goes to
 * HomeActivity), the values the push carried, and the quiet-hours notify style.
 */
public class BaiduUtils {

	/**
	 * The prefixes are what initPushData matches on; keys written without them are left alone.
	 */
	private static final String FLAG = "PUSH_START_";
	private static final String PARAM = "PUSH_PARAM_";
	private static BaiduUtils sInstance;
	private final SharedPreferences mPrefs;

	private BaiduUtils(Context context) {
		mPrefs = context.getSharedPreferences("baidu_push", Context.MODE_PRIVATE);
	}

	/** The app's one instance; callers may pass the current activity, null before any screen has set it. */
	public static synchronized BaiduUtils getInstance(Context context) {
		if (sInstance == null) {
			// Always built from the application object, so the context argument is ignored and no
			// activity is held by the singleton.
			sInstance = new BaiduUtils(JaltenorApp.get());
		}
		return sInstance;
	}

	/** A manifest meta-data value of the application, e.g. "api_key". */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public void setPushStartActivityFlag(String activityName, boolean flag) {
		// commit writes synchronously on the calling thread, so a following read or process exit
		// sees the value.
		mPrefs.edit().putBoolean(FLAG + activityName, flag).commit();
	}

	public boolean getPushStartActivityFlag(String activityName) {
		return mPrefs.getBoolean(FLAG + activityName, false);
	}

	public void setPushParameter(String key, String value) {
		mPrefs.edit().putString(PARAM + key, value).commit();
	}

	public String getPushParameter(String key) {
		// An unset parameter reads as "", never null.
		return mPrefs.getString(PARAM + key, "");
	}

	/** 0: quiet hours on, 1: off (the default). */
	public void setPushNotifyStyle(String key, int style) {
		mPrefs.edit().putInt(key, style).commit();
	}

	public int getPushNotifyStyle(String key) {
		// An unset style reads as 1, i.e. quiet hours off.
		return mPrefs.getInt(key, 1);
	}

	/** Forgets the activity flags and parameters of the last push click. */
	public void initPushData() {
		SharedPreferences.Editor editor = mPrefs.edit();
		// getAll is a snapshot; the removals collect in the editor and take effect together at
		// commit.
		for (String key : mPrefs.getAll().keySet()) {
			if (key.startsWith(FLAG) || key.startsWith(PARAM)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}
}
