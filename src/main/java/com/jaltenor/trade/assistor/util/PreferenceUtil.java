/*
 * Wraps the app's "jaltenor_pref" SharedPreferences behind a single instance with typed get and
 * save methods. Every save commits synchronously, and clearData wipes the whole file.
 */
package com.jaltenor.trade.assistor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class PreferenceUtil {

	private static PreferenceUtil mInstance;
	private final SharedPreferences mPrefs;

	private PreferenceUtil(Context context) {
		mPrefs = context.getSharedPreferences("jaltenor_pref", Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtil getInstance(Context context) {
		if (mInstance == null) {
			// Holds only the application context, so a passed activity is not kept; contexts
			// passed in later calls are ignored.
			mInstance = new PreferenceUtil(context.getApplicationContext());
		}
		return mInstance;
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		// commit blocks until the write is done, so avoid calling the save methods in tight loops
		// on the UI thread.
		mPrefs.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		// Reading a key that was stored as another type throws ClassCastException from
		// SharedPreferences.
		return mPrefs.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void saveLong(String key, long value) {
		mPrefs.edit().putLong(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public void remove(String key) {
		mPrefs.edit().remove(key).commit();
	}

	public void clearData() {
		// Removes every key in this file, not just the ones one caller wrote.
		mPrefs.edit().clear().commit();
	}
}
