/*
 * A login screen that sits inside a host activity. It validates the user name and password,
 * applies a local lockout after repeated failures, sends a login request, and branches on the
 * result code. Clicking login leads through setEvent's handler to DetailModelUtil.getData and then
 * to isAcceptLogin. Success and device-binding results save the session to PreferenceUtil and
 * static JaltenorApp fields before leaving the screen. redirectActivity picks the next screen from
 * the launching intent's "KEY_INTENT_WHICH_ACTIVITY" extra and always finishes the host activity.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.LoginTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.BalanceHistoryActivity2;
import com.jaltenor.trade.assistor.ui.BindDeviceActivity;
import com.jaltenor.trade.assistor.ui.ChineseNewYearActivity;
import com.jaltenor.trade.assistor.ui.GameActvity;
import com.jaltenor.trade.assistor.ui.GameItemDetailActvity;
import com.jaltenor.trade.assistor.ui.HomeActivity;
import com.jaltenor.trade.assistor.ui.IMActivity;
import com.jaltenor.trade.assistor.ui.MemberBargainActivity;
import com.jaltenor.trade.assistor.ui.MemberCouponActvity;
import com.jaltenor.trade.assistor.ui.MemberFavorActivity;
import com.jaltenor.trade.assistor.ui.MessageListActivity;
import com.jaltenor.trade.assistor.ui.RechargeActivity2;
import com.jaltenor.trade.assistor.ui.RegisterStep1Activity;
import com.jaltenor.trade.assistor.ui.ResetPasswordStep1Activity;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.BaiduPushUtil;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.Logger;
import com.jaltenor.trade.assistor.util.MemberFastModifyUtil;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.SaleUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.Utils;
import com.jaltenor.trade.assistor.util.ZoomUtil;

import java.util.HashMap;
import java.util.Map;

public class PassWordLoginView extends LinearLayout {

	private  Context mContext;
	/**
	 * Same object as mContext, cast once in the constructor so the loading bar, startActivity and
	 * finish can be reached; the view therefore only works inside a BaseActivity.
	 */
	private BaseActivity mActivity;
	private static final String TAG = "LoginActivity";
	private View mView;

	private RelativeLayout mRlInputUserArea,mRlInputUserPwArea; //输入用户名和密码布局
	private EditText mEtInput, mEtPw; //用户名和密码部分
	private Button mLogin, mRegister; //登录和注册按钮
	/**
	 * Raw "KEY_INTENT_WHICH_ACTIVITY" extra from the host intent, read in initData; null means go
	 * to HomeActivity after login.
	 */
	private String mSkipActivityName;
	private ImageView mCheck; //记住密码的勾选按钮
	/**
	 * Starts true but is overwritten by initData through setChecked with the saved preference for
	 * the last user name.
	 */
	private boolean isChecked = true; //判断是否选中记住密码
	private TextView mTvRememberPw,mTvForgetPw; //记住密码内容和忘记密码
	/**
	 * Only written in isAcceptLogin's failure branch, as the previous stored failure time for the
	 * user.
	 */
	private long mLastLoginTime;


	/**
	 * Order matters: initView must bind the widgets before initData fills them and setEvent
	 * attaches listeners, or those calls would hit null fields.
	 */
	public PassWordLoginView(Context context) {
		super(context);
		mContext = context;
		mActivity = (BaseActivity) context;
		initView();
		initData();
		setEvent();
	}

	private void setEvent() {
		mLogin.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Hides the keyboard through the app's current activity rather than mActivity,
				// before any validation toast is shown.
				closeSoftKeyBoard();
				final String userName = mEtInput.getText().toString();
				final String password = mEtPw.getText().toString();

				if (userName.equals("") || password.equals("")) {
					Toast.makeText(mContext, "用户名或密码不能为空  ", Toast.LENGTH_SHORT)
							.show();
				} else {
					if(!Utils.isNetworkConnected(mContext)){
						Toast.makeText(mContext, "网络不给力啊，检查一下网络连接吧 ", Toast.LENGTH_SHORT)
								.show();					
					}else{
						mActivity.setLoadingBarVisibility(View.VISIBLE);
						PreferenceUtil preferenceUtil = PreferenceUtil
								.getInstance(mContext);
						// Lockout check: "_LAST_LOGIN_TIME" is only stored on failed logins, so
						// this blocks when the last failure was under 5 minutes ago and at least 3
						// failures were counted. For example, a third failure followed by a retry
						// 4 minutes later is refused without a network call.
						if (System.currentTimeMillis()
								- preferenceUtil.getLong(userName
										+ "_LAST_LOGIN_TIME", 0) < 5 * 60 * 1000
								&& preferenceUtil.getInt(userName
										+ "_COUNT_LOGIN_FAIL", 0) >= 3) {
							Toast
									.makeText(mContext, "密码错误次数过多，请5分钟后再试  ",
											Toast.LENGTH_SHORT).show();
							mActivity.setLoadingBarVisibility(View.GONE);
						} else {
							// Once more than 5 minutes have passed since the last failure, the
							// counter starts over. For example, after a 6-minute wait 3 failures
							// drop to 0. A user with no stored time gets the default 0, which is
							// far in the past, so the reset always happens for them.
							if (System.currentTimeMillis()
									- preferenceUtil.getLong(userName
											+ "_LAST_LOGIN_TIME", 0) > 5 * 60 * 1000) {
								preferenceUtil.saveInt(userName
										+ "_COUNT_LOGIN_FAIL", 0);
							}

							Toast.makeText(mContext, "登录中，请稍候  ", Toast.LENGTH_SHORT)
									.show();
							// Blocks repeat taps while the request is in flight; both onSuccess
							// and onError turn it back on, so every exit path must keep doing
							// that.
							mLogin.setClickable(false);					
							Map<String, String> map = new HashMap<String, String>();
							map.put("username", userName);
							map.put("pwd", password);
							// The device identifier goes with the credentials, which is how the
							// server can answer 504 for a device mismatch handled in
							// isAcceptLogin.
							map.put("deviceId", JaltenorApp.get().getApiContext().getImei());
							Log.d("jls", JaltenorApp.get().getApiContext().getImei());
							DetailModel<LoginTO> detail = new DetailModel<LoginTO>(
									JaltenorApp.get().getRequestQueue(),
									UriHelper.getLoginUri(), JaltenorApp.get()
											.getApiContext(), map);
							DetailModelUtil.getData(detail,
									new AbstractDataCallback<LoginTO>(null,
											mContext) {
										public void onSuccess(LoginTO to) {
											// An exception anywhere in isAcceptLogin hides the
											// loading bar and shows a generic message. The message
											// is skipped if the static login flag was already set
											// before the exception.
											try {
												isAcceptLogin(to);
											} catch (Exception e) {
												mActivity.setLoadingBarVisibility(View.GONE);
												e.printStackTrace();
												if (!JaltenorApp.isLogin) {
													Toast.makeText(mContext,
															"对不起，未知原因登录失败",
															Toast.LENGTH_LONG).show();
												}
											}
											mLogin.setClickable(true);
										}

										public void onError(Throwable throwable) {
											super.onError(throwable);
											if (!JaltenorApp.isLogin) {
												Toast.makeText(mContext,
														"对不起，未知原因登录失败",
														Toast.LENGTH_LONG).show();
											}
											mLogin.setClickable(true);
											mActivity.setLoadingBarVisibility(View.GONE);
										}
									});
						}	
					}

				}
			}
		});
		
		// The icon and the label below share one toggle, so a tap on either flips the same flag
		// and redraws the icon.
		mCheck.setOnClickListener(new OnClickListener() {  //选择记住密码后
			public void onClick(View v) {
				isChecked = !isChecked;
				setChecked(isChecked);
			}
		});
		
		mTvRememberPw.setOnClickListener(new OnClickListener() { //选中记住密码文字后

			public void onClick(View v) {
				isChecked = !isChecked;
				setChecked(isChecked);
			}
		});
		
		
		mRegister.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, RegisterStep1Activity.class);
				mActivity.startActivity(intent);
			}
		});
		
		
		mTvForgetPw.setOnClickListener(new OnClickListener() { //忘记密码

			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ResetPasswordStep1Activity.class);
				mActivity.startActivity(intent);
			}
		});

	}

	
	/**
	 * Always returns the fixed preference key under which the session token is stored.
	 */
	private String getRatingAddedKey() {
		return "TOKEN";
	}

	/**
	 * Reads the fields again instead of taking the values captured at click time, so edits made
	 * while the request runs are what get saved and counted.
	 */
	private void isAcceptLogin(LoginTO to) {
		String userName = mEtInput.getText().toString();
		String password = mEtPw.getText().toString();
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mActivity);

		// 200 means full login. The push user is registered, the token and uid are persisted and
		// set on JaltenorApp, login info is saved, and the message check starts. Only then does
		// redirectActivity leave the screen.
		if (to.resultCode == 200) {
			new BaiduPushUtil(mContext).addBaiduCloudUser(
					String.valueOf(to.userId),
					JaltenorApp.baiduPush_userId,
					JaltenorApp.baiduPush_channelId,
					mContext.getPackageName());
			preferenceUtil.saveString(getRatingAddedKey(), to.token);
			JaltenorApp app = JaltenorApp.get();
			JaltenorApp.token = to.token;
			app.uid = to.userId;
			preferenceUtil.saveLong("APPUID", app.uid);
			Toast.makeText(mContext, "登录成功  ", Toast.LENGTH_LONG).show();
			saveLoginInfo(isChecked, to, preferenceUtil);
			JaltenorApp.isLogin = true;
			JaltenorApp.nickname = to.nickname;
			JaltenorApp.isInitPhoneMember = false;
			app.startCheckNewMsg();
			
			Intent intent = new Intent();
			redirectActivity(intent);
			mActivity.setLoadingBarVisibility(View.GONE);
			
		} else if (to.resultCode == 504
				&& TextUtils.isNotEmpty(to.phoneNum)
				&& !"null".equals(to.phoneNum)) {
			Logger.w(TAG, "进入绑定设备界面");
			saveLoginInfo(isChecked, to, preferenceUtil);
			preferenceUtil.saveString(getRatingAddedKey(), to.token);
			JaltenorApp app = JaltenorApp.get();
			JaltenorApp.token = to.token;
			app.uid = to.userId;

			preferenceUtil.saveLong("APPUID", JaltenorApp.get().uid);

			Intent intent = new Intent();
			intent.setClass(mContext, BindDeviceActivity.class);
			intent.putExtra("phoneNum", to.phoneNum);
			// The typed password, the target-screen name and the session data are passed on so
			// BindDeviceActivity can continue the login.
			intent.putExtra("passWord", password);
			intent.putExtra("skipActivityName", mSkipActivityName);
			intent.putExtra("token", to.token);
			intent.putExtra("uid", String.valueOf(to.userId));
			mActivity.startActivity(intent);
			mActivity.setLoadingBarVisibility(View.GONE);
		} else if (to.resultCode == 504) {
			Toast.makeText(mContext,
					"该用户已绑定其他设备，无法登录，如需解绑请联系客服",
					Toast.LENGTH_SHORT).show();
			mActivity.setLoadingBarVisibility(View.GONE);
		} else {
			// Any other code is a failure. The default is now, so a user's first stored failure
			// gives a difference of 0 and counts.
			long now = System.currentTimeMillis();
			mLastLoginTime = preferenceUtil.getLong(
					userName + "_LAST_LOGIN_TIME", now);
			// A failure is only counted when the previous stored failure was under 30 seconds ago.
			// For example, failures at 0 s, 20 s and 35 s give counts of 1, 2 and 3, while a
			// failure 40 s after the last one leaves the count unchanged. Either way the timestamp
			// is refreshed below.
			if (now - mLastLoginTime < 30 * 1000) {
				preferenceUtil.saveInt(userName + "_COUNT_LOGIN_FAIL",
						preferenceUtil.getInt(userName + "_COUNT_LOGIN_FAIL", 0) + 1);
			}
			preferenceUtil.saveLong(userName + "_LAST_LOGIN_TIME", now);
			// Shows the server's own message for the failure.
			Toast.makeText(mContext, to.resultMsg, Toast.LENGTH_LONG)
					.show();
			mActivity.setLoadingBarVisibility(View.GONE);
		}
	}
	
	private void initData() {
		mSkipActivityName = mActivity.getIntent().getStringExtra(
				"KEY_INTENT_WHICH_ACTIVITY");

		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);

		// Takes the last saved user name, so the remember-password choice restored below belongs
		// to that user. An unknown user defaults to remembered.
		String username = preferenceUtil.getString("USERNAME", "");
		boolean isSaved = preferenceUtil.getBoolean(username
				+ "_IS_SAVE_PWD", true);  //判断是否记住密码（默认记住）
		
		if (TextUtils.isNotEmpty(username)) {
			mEtInput.setText(username);   //显示登录过的用户名
		}
		setChecked(isSaved);
		boolean isFromNotification = mActivity.getIntent().getBooleanExtra(
				"fromNotification", false);
		// When opened from a notification while already logged in, it skips the form and goes
		// straight on; redirectActivity also finishes the host activity.
		if (JaltenorApp.get() != null
				&& JaltenorApp.get().isLogin
				&& isFromNotification) {
			final Intent intent = new Intent();
			redirectActivity(intent);
		}
	}
	
	/**
	 * Maps the target name to a screen. Some names match case-sensitively and others ignoring
	 * case. Any unmatched name is tried as a fully qualified class name through Class.forName, and
	 * HomeActivity is used when that lookup fails.
	 */
	private void redirectActivity(final Intent intent) {
		if (mSkipActivityName == null) {
			intent.setClass(mContext, HomeActivity.class);
		} else if (mSkipActivityName.equals("IMActivity")) {
			intent.setClass(mContext, IMActivity.class);
		} else if (mSkipActivityName.equals("MessageListActivity")) {
			intent.setClass(mContext, MessageListActivity.class);
		} else if (mSkipActivityName.equals("BalanceHistoryActivity2")) {
			intent.setClass(mContext, BalanceHistoryActivity2.class);
		} else if (mSkipActivityName
				.equalsIgnoreCase("MEMBER_FAVOR_ACTIVITY")) {
			intent.setClass(mContext, MemberFavorActivity.class);
		} else if (mSkipActivityName
				.equalsIgnoreCase("MEMBER_BARGAIN_ACTIVITY")) {
			intent.setClass(mContext, MemberBargainActivity.class);
		} else if (mSkipActivityName
				.equalsIgnoreCase("MEMBER_COUPON__ACTIVITY")) {
			intent.setClass(mContext, MemberCouponActvity.class);
		} else if (mSkipActivityName
				.equalsIgnoreCase("GAME_ITEM_ACTVITY")) {
			// Passes gameId and title on only when a positive int gameId was supplied; otherwise
			// GameActvity opens with no extras.
			int gameId = mActivity.getIntent().getIntExtra("gameId", 0);
			String title = mActivity.getIntent().getStringExtra("title");
			if (gameId > 0) {
				intent.putExtra("gameId", gameId);
				intent.putExtra("title", title);
			}
			intent.setClass(mContext, GameActvity.class);
		} else if (mSkipActivityName
				.equalsIgnoreCase("TRADING_OPTIONS_ACTVITY")) {
			// This target reads gameId as a String extra, unlike GAME_ITEM_ACTVITY, which reads it
			// as an int.
			String gameId = mActivity.getIntent().getStringExtra("gameId");
			String gameName = mActivity.getIntent().getStringExtra("gameName");

			SaleUtil.getInstance().toSale(mContext, gameId, gameName, true);
			return; // toSale opens the options screen and closes this one
		} else if (mSkipActivityName
				.equalsIgnoreCase("GAME_ITEM_DETAIL_ACTVITY")) {
			String gameId = mActivity.getIntent().getStringExtra("gameId");
			String title = mActivity.getIntent().getStringExtra("gameName");
			intent.putExtra("gameId", gameId);
			intent.putExtra("gameName", title);
			intent.setClass(mContext, GameItemDetailActvity.class);
		} else if (mSkipActivityName
				.equalsIgnoreCase("CHINESE_NEWYEAR_ACTVITY")) {
			intent.setClass(mContext, ChineseNewYearActivity.class);
		} else if (mSkipActivityName.equals("RECHARGE_ACTIVITY")) {
			intent.setClass(mContext, RechargeActivity2.class);
		} else {
			Class<?> skipActivity = null;
			try {
				skipActivity = Class.forName(mSkipActivityName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			if (skipActivity != null) {
				intent.setClass(mContext, skipActivity);
			} else {
				intent.setClass(mContext, HomeActivity.class);
			}
		}
		// For CARD_SELL_ACTIVITY the built intent is dropped and the host activity just finishes,
		// returning to whatever screen was below.
		if ("CARD_SELL_ACTIVITY".equals(mSkipActivityName)) {//点卡出售：不跳转
		} else if ("RECHARGE_ACTIVITY".equals(mSkipActivityName)) {
			// Recharge is not started directly; the intent is handed to MemberFastModifyUtil's
			// safety verification with the "账户充值" label.
			MemberFastModifyUtil.getInstance().safetyVerification(mContext, "账户充值", intent, null);
		} else {
			mActivity.startActivity(intent);
		}
		// Runs for every target except the toSale case, which returns early, so the login screen
		// never stays on the back stack.
		mActivity.finish();
	}
	
	
	private void initView() {
		// Inflates the layout with this view as parent, so mView and this are the same object and
		// lookups below search the inflated children.
		mView = View.inflate(mContext, R.layout.login_activity2, this);
		
		mRlInputUserArea = (RelativeLayout) mView.findViewById(R.id.rlInputUserArea);
		mRlInputUserPwArea = (RelativeLayout) mView.findViewById(R.id.rlInputUserPwArea);
		// Both input rows get the same scaled width from ZoomUtil so they line up on every screen
		// size.
		mRlInputUserArea.getLayoutParams().width = ZoomUtil.getIntForScalX(455);
		mRlInputUserPwArea.getLayoutParams().width = ZoomUtil.getIntForScalX(455);
		
		mEtInput = (EditText) mView.findViewById(R.id.etInput);
		mEtPw = (EditText) mView.findViewById(R.id.etLoginPwInput);
		mCheck = (ImageView) mView.findViewById(R.id.ivRememberPw);
		mTvRememberPw = (TextView) mView.findViewById(R.id.tvRememberPw);
		mLogin = (Button) mView.findViewById(R.id.login_confirm);
		mRegister = (Button) mView.findViewById(R.id.login_register);
		
		mTvForgetPw = (TextView) mView.findViewById(R.id.tvForgetPw);
	}
	
	/**
	 * Keeps the flag and the icon in step; all toggles go through here.
	 */
	private void setChecked(boolean isSaved) {   //设置记住密码的勾选状态
		isChecked = isSaved;
		int i = isSaved ? R.drawable.message_checked
				: R.drawable.message_unchecked;
				mCheck.setImageResource(i);
	}
	
	/**
	 * Always remembers the user name. Only when checked does it store the password through
	 * TextUtils.encode and the auto-login time. The per-user flag saved here is what initData
	 * restores on the next launch.
	 */
	private void saveLoginInfo(boolean isChecked, LoginTO to,
			PreferenceUtil preferenceUtil) {
		String userName = mEtInput.getText().toString();
		String passWord = mEtPw.getText().toString();

		preferenceUtil.saveString("USERNAME", mEtInput.getText()
				.toString());

		// The parameter shadows the field, so the caller's value decides; both callers pass the
		// field.
		if (isChecked) {
			preferenceUtil.saveBoolean(userName + "_IS_SAVE_PWD", true);
			preferenceUtil.saveString(userName + "_PASSWORD", TextUtils.encode(passWord));
			preferenceUtil.saveLong("AUTO_LOGIN_TIME", System
					.currentTimeMillis());
		} else {
			preferenceUtil
					.saveBoolean(userName + "_IS_SAVE_PWD", false);
		}
	}
	
	private void closeSoftKeyBoard() {
		InputMethodManager inputManager = (InputMethodManager) JaltenorApp.get()
				.getCurrentActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token to hide, so nothing is done.
		if (JaltenorApp.get().getCurrentActivity().getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(JaltenorApp.get()
					.getCurrentActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
