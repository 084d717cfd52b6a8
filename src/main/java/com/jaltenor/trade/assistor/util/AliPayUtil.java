/*
 * Runs one Alipay payment for a server order and routes the outcome on the main thread.
 * getAliPayInstance stores the context and order id in a shared instance, and pay builds the order
 * string, calls the SDK on a new thread and posts the SDK's answer to the main-looper handler. The
 * handler shows a toast or starts the next activity, depending on the status prefix and mFromBuy.
 * onAliPayDestroy drops pending answers and the instance, so the next getAliPayInstance starts
 * from scratch.
 */
package com.jaltenor.trade.assistor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.jaltenor.trade.assistor.alipay.AlixId;
import com.jaltenor.trade.assistor.ui.AccountOverviewActivity;

/**
 * Pays the server's recharge order (orderId) through the Alipay SDK on a worker thread. On success
 * a purchase goes on to its next step, a recharge goes to the account page.
 */
public class AliPayUtil {

	/**
	 * One instance at a time; each getAliPayInstance call overwrites the context and order id of
	 * whatever payment came before.
	 */
	private static AliPayUtil sInstance;
	private Context mContext;
	private String mOrderId;
	private Intent mNextIntent;
	private boolean mFromBuy;

	/**
	 * Bound to the main looper, so the result posted from the worker thread is handled on the UI
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// mContext is null after onAliPayDestroy, so an answer arriving after that is dropped.
			if (msg.what != AlixId.RQF_PAY || mContext == null) {
				return;
			}
			// The SDK answers resultStatus={9000};memo={...};result={...}; 9000 is paid.
			if (!((String) msg.obj).startsWith("resultStatus={9000}")) {
				Toast.makeText(mContext, "支付未完成", Toast.LENGTH_SHORT).show();
			} else if (mFromBuy) {
				mContext.startActivity(mNextIntent);
			} else {
				Toast.makeText(mContext, "充值成功", Toast.LENGTH_SHORT).show();
				mContext.startActivity(new Intent(mContext, AccountOverviewActivity.class));
			}
		}
	};

	public static AliPayUtil getAliPayInstance(Context context, String orderId) {
		if (sInstance == null) {
			sInstance = new AliPayUtil();
		}
		sInstance.mContext = context;
		sInstance.mOrderId = orderId;
		return sInstance;
	}

	/**
	 * @param nextIntent the purchase step to open once paid (null for a recharge)
	 */
	public void pay(String amount, Intent nextIntent, boolean fromBuy) {
		mNextIntent = nextIntent;
		mFromBuy = fromBuy;
		// For order "A1", amount "10.00" and a recharge this gives
		// out_trade_no="A1"&subject="账户充值"&total_fee="10.00".
		final String orderInfo = "out_trade_no=\"" + mOrderId + "\"&subject=\"" + (fromBuy ? "购买商品" : "账户充值")
				+ "\"&total_fee=\"" + amount + "\"";
		// The cast needs the context passed to getAliPayInstance to be an Activity; any other
		// Context throws ClassCastException here.
		final AliPay aliPay = new AliPay((Activity) mContext, mHandler);
		new Thread() {
			@Override
			public void run() {
				// The SDK call runs off the main thread; its string answer goes back as msg.obj
				// with what set to RQF_PAY, which the handler checks.
				mHandler.obtainMessage(AlixId.RQF_PAY, aliPay.pay(orderInfo)).sendToTarget();
			}
		}.start();
	}

	public void onAliPayDestroy() {
		// Removing every pending message first keeps a late SDK answer from reaching the handler
		// once the context is gone.
		mHandler.removeCallbacksAndMessages(null);
		mContext = null;
		mNextIntent = null;
		sInstance = null;
	}
}
