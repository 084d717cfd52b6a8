/*
 * Wraps android.util.Log so each level prints only when LOG_LEVEL is above that level's constant.
 */
package com.jaltenor.trade.assistor.util;

import android.util.Log;

public class Logger {

	private static final int ERROR = 1;
	private static final int WARN = 2;
	private static final int INFO = 3;
	private static final int DEBUG = 4;
	private static final int VERBOSE = 5;

	/**
	 * With LOG_LEVEL 0 no method prints; at 7 all five would, while at 5 verbose stays silent
	 * because v needs a value above 5.
	 */
	private static int LOG_LEVEL = 7;

	static {
		// logging is switched off
		LOG_LEVEL = 0;
	}

	public static void v(String tag, String msg) {
		if (LOG_LEVEL > VERBOSE) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (LOG_LEVEL > DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (LOG_LEVEL > INFO) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (LOG_LEVEL > WARN) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LOG_LEVEL > ERROR) {
			Log.e(tag, msg);
		}
	}
}
