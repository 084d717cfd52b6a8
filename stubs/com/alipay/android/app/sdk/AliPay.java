/*
 * Stand-in for the Alipay mobile payment SDK (com.alipay.android.app.sdk.AliPay, a closed vendor
 * jar). No network and no payment: pay() answers "cancelled by the user" (resultStatus 6001),
 * unless a test has called setPaidForTest(true); then it answers paid (9000).
 * Result string as the SDK gives it: resultStatus={code};memo={text};result={order info}.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	private static volatile boolean sPaidForTest;

	/** For tests only: true makes every later pay() answer paid. */
	public static void setPaidForTest(boolean paid) {
		sPaidForTest = paid;
	}

	public AliPay(Activity activity, Handler handler) {
	}

	/** Blocks like the SDK does, so call it off the main thread. */
	public String pay(String orderInfo) {
		if (sPaidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
