/*
 * Polls the server on a repeating alarm for new counts of IM and messages, while a login token is
 * set. Each alarm tick calls handleAlarmCallback, which fires two independent background loads and
 * then re-arms the alarm. Successful results go into the app's new-message settings. A particular
 * server error on either load stops checking app-wide through the app object. The two update
 * methods are static, so other code can call them outside the timer.
 */
package com.jaltenor.trade.assistor.data.alarm;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorrevik.android.base.DLog;
import com.dorrevik.android.base.data.AsyncCallback;
import com.dorrevik.android.base.data.extra.JsonRequest;
import com.dorrevik.android.base.data.model.BackgroundModel;
import com.dorrevik.android.base.exception.ServerException;
import com.dorrevik.android.base.util.Alarm;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.api.ModelRequest;
import com.jaltenor.trade.assistor.data.to.IMRecipientsTO;
import com.jaltenor.trade.assistor.data.to.MessageNewCntTO;
import com.jaltenor.trade.assistor.net.UriHelper;

public class CheckNewTimer {
	/**
	 * Static, so it is shared by every instance; each new CheckNewTimer overwrites it with its own
	 * Context.
	 */
	private static Context mContext;
	/**
	 * Owns the repeating schedule; the callback Runnable below refers to it, so it must be
	 * assigned before the first tick.
	 */
	private Alarm mCheckNewAlarm;
/**
 * Holds the most recent IM result written by updateImNewCnt; static, so the last successful load
 * wins.
 */
static IMRecipientsTO to;
	public CheckNewTimer(Context ctx) {
		mContext = ctx;
		// The Runnable runs on every tick and calls start() again after the work, so the check
		// keeps repeating.
		mCheckNewAlarm = new Alarm(mContext, "CheckNewTimer", new Runnable() {
			@Override
			public void run() {
				handleAlarmCallback();
				mCheckNewAlarm.start();
			}
		});
		// Ties the alarm to this intent action, which is how its broadcasts are told apart.
		mCheckNewAlarm.setAction("com.jaltenor.android.intent.action.CHECK_NEW_MSG");
		// 60 * 1000 = 60000 between checks.
		mCheckNewAlarm.setInterval(60 * 1000);
	}

	public void start() {
		// The guard keeps a second start() from re-initialising an alarm that is already running.
		if (!mCheckNewAlarm.isStarted()) {
			mCheckNewAlarm.initAlarm();
			mCheckNewAlarm.start();
		}
	}

	public void stop() {
		mCheckNewAlarm.clearAlarm();
	}
	
	/**
	 * With no token, it stops the alarm and sends no requests; otherwise it sends both count
	 * requests. The two requests are not ordered relative to each other.
	 */
	private void handleAlarmCallback() {
		if (TextUtils.isEmpty(JaltenorApp.token)) {
			mCheckNewAlarm.stop();
			return;
		}
		updateImNewCnt();
		updateMsgNewCnt();

	}

	public static void updateMsgNewCnt() {
		JaltenorApp app = JaltenorApp.get();
		Uri msgUri=UriHelper.getMessageNewCntUri();

		BackgroundModel<MessageNewCntTO> newMsg = new BackgroundModel<MessageNewCntTO>(app.getRequestQueue(),msgUri, new AsyncCallback<MessageNewCntTO>(){

			@Override
			public void onSuccess(MessageNewCntTO result) {
				app.getNewMsgSettings().putNewMsg(result);

				DLog.v("onSuccess in checkNewTimer.msg");
			}

			@Override
			public void onFailure(Throwable ex) {
				// When the server answers with response code 555 and a resultCode header of
				// exactly "502", all checking is stopped through the app. Any other failure is
				// only logged, and the next tick tries again.
				if (ex instanceof ServerException) {
					ServerException serverException = (ServerException)ex;
					if (serverException.getResponseCode() == 555 && "502".equals(serverException.getHeader("resultCode"))) {
						app.stopCheckNewMsg();
					}
				}
				DLog.v("onFailure in checkNewTimer.msg");
			}

		}) {

			@Override
			protected JsonRequest<MessageNewCntTO> makeRequest() {
				// Builds the request from the URI the model was given; ModelRequest resolves it
				// against BASE_URI when it has no scheme.
				return new ModelRequest<MessageNewCntTO> (app.getApiContext(), mUri, getCallback());
			}
		};
		// Loading is asynchronous, so this returns before either callback runs.
		newMsg.startLoad();
	}

	public static void updateImNewCnt() {
		JaltenorApp app = JaltenorApp.get();
		Uri imRecipientsUri=UriHelper.getIMNewUri();
		BackgroundModel<IMRecipientsTO> newRecipients = new BackgroundModel<IMRecipientsTO>(app.getRequestQueue(),imRecipientsUri, new AsyncCallback<IMRecipientsTO>(){

			@Override
			public void onSuccess(IMRecipientsTO result) {
				// The result is cached statically before it is persisted, so readers of to see it
				// even if putImNewMsg throws.
				to = result;
				app.getNewMsgSettings().putImNewMsg(result);


				DLog.v("onSuccess in checkNewTimer.im");
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {

						@Override
						public void run() {
							// nothing to update on the main thread
						}
					});

				}

			@Override
			public void onFailure(Throwable ex) {
				if (ex instanceof ServerException) {
					ServerException serverException = (ServerException)ex;
					if (serverException.getResponseCode() == 555 && "502".equals(serverException.getHeader("resultCode"))) {
						app.stopCheckNewMsg();
					}
				}
				DLog.v("onFailure in checkNewTimer.im");
			}

		}) {

			@Override
			protected JsonRequest<IMRecipientsTO> makeRequest() {
				return new ModelRequest<IMRecipientsTO> (app.getApiContext(), mUri, getCallback());
			}
		};
		newRecipients.startLoad();
	}
}
