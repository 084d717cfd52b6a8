/*
 * Gates payment actions on the member's account setup, and sends users who are not logged in to
 * the login screen. checkPayPw fetches the member record. It routes to one of two
 * profile-completion screens when the phone number or payment password is missing, and only runs
 * the given action when both are present.
 */
package com.jaltenor.trade.assistor.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jaltenor.trade.assistor.data.to.MemberInfoTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.LoginActivity3;
import com.jaltenor.trade.assistor.ui.MemberFastModifyActivity;
import com.jaltenor.trade.assistor.ui.MemberFastModifyNoPhoneActivity;

public class UserCheckPwUtil {
	private static UserCheckPwUtil mInstance;
	private UserCheckPwUtil() {
	}

	public static UserCheckPwUtil getInstance() {
		if (mInstance == null) {
			mInstance = new UserCheckPwUtil();
		}
		return mInstance;
	}

	/**
	 * run executes only when the member has a phone number and a payment password. action is
	 * passed on to the completion screens. A null member record does nothing.
	 */
	public void checkPayPw(final Context context, final Runnable run,
			final String action) {
		DetailModelUtil.getData(UriHelper.getMemberUri(), null,
				new AbstractDataCallback<MemberInfoTO>(null, context) {
					@Override
					public void onSuccess(MemberInfoTO t) {
						if (t != null) {
							if (TextUtils.isEmpty(t.phoneNum)) {
								Intent intent1 = new Intent(context,
										MemberFastModifyNoPhoneActivity.class);
								intent1.putExtra("action", action);
								// This flag is true only when the payment password, real name and
								// ID card are all set, so the screen needs to collect just the
								// phone number.
								intent1.putExtra(
										"isOnlyNoPhone",
										t.hasPayPwd
												&& TextUtils.isNotEmpty(t.realname)
												&& t.hasIdCardNo);
								intent1.putExtra("onlyCheckPw", true);
								intent1.putExtra("autoRegisteredUser",
										t.autoRegisteredUser);
								context.startActivity(intent1);
							} else if (!t.hasPayPwd) {
								Intent intent2 = new Intent(context,
										MemberFastModifyActivity.class);
								intent2.putExtra("action", action);
								intent2.putExtra("onlyCheckPw", true);
								intent2.putExtra("autoRegisteredUser",
										t.autoRegisteredUser);
								context.startActivity(intent2);
							} else {
								// A null run is allowed, in which case a complete account just
								// ends the check.
								if(run!=null)run.run();

							}
						}
					}

				});
	}

	/**
	 * Opens LoginActivity3 with a toast asking the user to log in. It passes skipActivityName so
	 * the login screen can return to it afterwards.
	 */
	public void doAction(Context context, String skipActivityName) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity3.class);
		intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", skipActivityName);
		Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
		context.startActivity(intent);
	}

}
