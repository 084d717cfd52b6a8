/*
 * Stand-in for Baidu's PushManager (closed Baidu push SDK). No network: it only keeps whether push
 * is working, for isPushEnabled.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	private static boolean sWorking;

	public static void startWork(Context context, int loginType, String apiKey) {
		sWorking = true;
	}

	public static void stopWork(Context context) {
		sWorking = false;
	}

	public static void resumeWork(Context context) {
		sWorking = true;
	}

	public static boolean isPushEnabled(Context context) {
		return sWorking;
	}
}
