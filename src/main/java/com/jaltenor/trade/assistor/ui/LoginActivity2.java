/*
 * Runs a login screen: it inflates a scroll-view layout, binds its widgets, restores the last user
 * name and the remember-password choice from preferences, and wires the click handlers. When login
 * is tapped, it checks the input and the connection and applies a per-user lockout kept in
 * preferences. It then posts the user name, password and device id through a DetailModel, and
 * isAcceptLogin handles the LoginTO reply. A 200 reply stores the token and uid in preferences and
 * on JaltenorApp, records the login, and redirectActivity picks the next screen from the
 * KEY_INTENT_WHICH_ACTIVITY extra before finishing. A 504 reply with a phone number opens
 * BindDeviceActivity instead.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.db.DataStore;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.LoginTO;
import com.jaltenor.trade.assistor.net.UriHelper;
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

@Deprecated
public class LoginActivity2 extends BaseActivity {

	private static final String TAG = "LoginActivity";

	private Context mContext;
	private ImageView mCheck;
	private EditText mEtInput;
	private EditText mEtPw;
	private Button mLogin, mRegister;
	/**
	 * Read from KEY_INTENT_WHICH_ACTIVITY in initData; when it is null, redirectActivity opens
	 * HomeActivity, and it is also forwarded to BindDeviceActivity as skipActivityName.
	 */
	private String mSkipActivityName;
	// 记住密码选项
	private boolean isChecked = true;
	private TextView mTvRememberPw;
	private TextView mTvForgetPw;

	private ScrollView mScrollView;
	// 用户名所在的view
	private RelativeLayout mRlInputUserArea;
	// 密码所在的布局
	private RelativeLayout mRlInputUserPwArea;
	/**
	 * Written only in the failure branch of isAcceptLogin, where it holds the stored last-attempt
	 * time, or now when none is stored, for the 30-second comparison.
	 */
	private long mLastLoginTime;

	/**
	 * initView must run first because initData and setEvent use the widgets it binds; the inflated
	 * scroll view becomes the screen content.
	 */
	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = LoginActivity2.this;
		mScrollView = (ScrollView) View.inflate(getApplicationContext(),
				R.layout.login_activity2, null);
		initView();
		initData();
		setEvent();

		return mScrollView;
	}

	private void setEvent() {
		// 登录
		this.mLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = mEtInput.getText().toString();
				String pw = mEtPw.getText().toString();
				// Empty fields stop here, before any network or lockout work, so an empty name
				// never reaches the per-user preference keys.
				if (name.equals("") || pw.equals("")) {
					Toast.makeText(mContext, "用户名或密码不能为空  ", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (!Utils.isNetworkConnected(mContext)) {
					Toast.makeText(mContext, "网络不给力啊，检查一下网络连接吧 ",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The loading bar is shown before the lockout check, so every early return after
				// this point must hide it again.
				setLoadingBarVisibility(View.VISIBLE);
				final PreferenceUtil preferenceUtil = PreferenceUtil
						.getInstance(mContext);
				// 若密码错误3次,则限制登录5分钟
				long lastTime = preferenceUtil.getLong(name
						+ "_LAST_LOGIN_TIME", 0);
				// The user is blocked when the last stored failure is under 300000 ms old and this
				// name has at least 3 counted failures; for example, 3 failures with the last one
				// 120 s ago are blocked, while 301 s ago the else branch resets the counter to 0.
				// A name with no stored time reads 0, so the elapsed time is huge and the user is
				// never blocked.
				if ((System.currentTimeMillis() - lastTime < 5 * 60 * 1000)
						&& preferenceUtil.getInt(name + "_COUNT_LOGIN_FAIL", 0) >= 3) {
					Toast.makeText(mContext, "密码错误次数过多，请5分钟后再试  ",
							Toast.LENGTH_SHORT).show();
					setLoadingBarVisibility(View.GONE);
					return;
				} else if (System.currentTimeMillis()
						- preferenceUtil.getLong(name + "_LAST_LOGIN_TIME", 0) > 5 * 60 * 1000) {
					preferenceUtil.saveInt(name + "_COUNT_LOGIN_FAIL", 0);
				}

				Toast.makeText(mContext, "登录中，请稍候  ", Toast.LENGTH_SHORT)
						.show();
				// The button stays disabled until onSuccess or onError turns it back on, so a
				// second tap cannot send another request while one is pending.
				mLogin.setClickable(false);

				Map<String, String> param = new HashMap<String, String>();
				param.put("username", name);
				param.put("pwd", pw);
				param.put("deviceId", JaltenorApp.get().getApiContext().getImei());
				Log.d("jls", JaltenorApp.get().getApiContext().getImei());
				DetailModel<LoginTO> loginModel = new DetailModel<LoginTO>(
						JaltenorApp.get().getRequestQueue(),
						UriHelper.getLoginUri(), JaltenorApp.get()
								.getApiContext(), param);

				// DetailModelUtil.getData hands the parsed LoginTO to onSuccess or the failure to
				// onError; both paths re-enable the button and hide the loading bar.
				DetailModelUtil.getData(loginModel,
						new AbstractDataCallback<LoginTO>(null, mContext) {

							@Override
							public void onSuccess(LoginTO loginTO) {

								// Any exception while applying the reply hides the loading bar and
								// shows a generic failure toast, unless JaltenorApp.isLogin was
								// already set, in which case nothing is shown.
								try {
									isAcceptLogin(loginTO);
								} catch (Exception e) {
									setLoadingBarVisibility(View.GONE);
									e.printStackTrace();
									// 容错处理弹出吐丝
									if (!JaltenorApp.isLogin) {
										Toast.makeText(mContext,
												"对不起，未知原因登录失败",
												Toast.LENGTH_LONG).show();
									}
								}
								mLogin.setClickable(true);
							}

							@Override
							public void onError(Throwable t) {
								// The superclass handling runs first; the generic toast is again
								// skipped when the app already counts as logged in.
								super.onError(t);
								// 容错处理
								if (!JaltenorApp.isLogin) {
									Toast.makeText(mContext, "对不起，未知原因登录失败",
											Toast.LENGTH_LONG).show();
								}
								mLogin.setClickable(true);
								setLoadingBarVisibility(View.GONE);
							}

						});
			}
		});
		// 记住密码
		this.mCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The image and its label flip the same flag; setChecked only swaps the drawable,
				// and the flag is read later when saveLoginInfo runs.
				isChecked = !isChecked;
				setChecked(isChecked);
			}
		});
		mTvRememberPw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isChecked = !isChecked;
				setChecked(isChecked);
			}
		});
		// 注册
		this.mRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, RegisterStep1Activity.class);
				startActivity(intent);
			}
		});
		// 忘记密码
		this.mTvForgetPw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ResetPasswordStep1Activity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Constant preference key under which the session token is saved, used by both the 200 and the
	 * 504 bind paths.
	 */
	private String getRatingAddedKey() {
		return "TOKEN";
	}

	/**
	 * 是否接受登录
	 */
	private void isAcceptLogin(LoginTO loginTO) {
		// The fields are read again here, not taken from the click handler, so their current text
		// at reply time is what gets saved or counted.
		String name = mEtInput.getText().toString();
		String pw = mEtPw.getText().toString();
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);
		// Code 200 is success, 504 with a usable phoneNum leads to device binding, and every other
		// code counts as a failed attempt toward the lockout.
		if (loginTO.resultCode == 200) {
			// 登录成功后注册推送用户
			BaiduPushUtil baiduPushUtil = new BaiduPushUtil(mContext);
			baiduPushUtil.addBaiduCloudUser(String.valueOf(loginTO.userId),
					JaltenorApp.baiduPush_userId,
					JaltenorApp.baiduPush_channelId, mContext.getPackageName());
			preferenceUtil.saveString(getRatingAddedKey(), loginTO.token);
			JaltenorApp app = JaltenorApp.get();
			// The token and uid go both to preferences and to JaltenorApp, so later code in this
			// process can read them without loading preferences.
			JaltenorApp.token = loginTO.token;
			app.uid = loginTO.userId;
			preferenceUtil.saveLong("APPUID", app.uid);

			Toast.makeText(mContext, "登录成功  ", Toast.LENGTH_LONG).show();
			// 保存登录信息
			saveLoginInfo(isChecked, loginTO, preferenceUtil);
			// 设置登录状态
			JaltenorApp.isLogin = true;
			JaltenorApp.nickname = loginTO.nickname;
			JaltenorApp.isInitPhoneMember = loginTO.isInitPhoneMember;
			// isLogin, nickname and isInitPhoneMember are already set when startCheckNewMsg runs
			// and the next screen is opened.
			app.startCheckNewMsg();
			Intent intent = new Intent();
			redirectActivity(intent);
			setLoadingBarVisibility(View.GONE);
			return;
		} else if (loginTO.resultCode == 504) {
			// A phone number that is empty or equals the text "null" falls to the else branch,
			// which shows the already-bound message and stops.
			if (TextUtils.isNotEmpty(loginTO.phoneNum)
					&& !"null".equals(loginTO.phoneNum)) {
				// 说明该用户是未绑定设备
				Logger.w(TAG, "进入绑定设备界面");
				// Login info, token and uid are saved here as well, but isLogin is not set;
				// BindDeviceActivity gets the phone number, typed password, redirect target, token
				// and uid as extras.
				saveLoginInfo(isChecked, loginTO, preferenceUtil);
				preferenceUtil.saveString(getRatingAddedKey(), loginTO.token);
				JaltenorApp app = JaltenorApp.get();
				JaltenorApp.token = loginTO.token;
				app.uid = loginTO.userId;
				preferenceUtil.saveLong("APPUID", JaltenorApp.get().uid);
				Intent intent = new Intent();
				intent.setClass(mContext, BindDeviceActivity.class);
				intent.putExtra("phoneNum", loginTO.phoneNum);
				intent.putExtra("passWord", pw);
				intent.putExtra("skipActivityName", mSkipActivityName);
				intent.putExtra("token", loginTO.token);
				intent.putExtra("uid", String.valueOf(loginTO.userId));
				startActivity(intent);
				setLoadingBarVisibility(View.GONE);
				return;
			} else {
				Toast.makeText(mContext, "该用户已绑定其他设备，无法登录，如需解绑请联系客服",
						Toast.LENGTH_SHORT).show();
				setLoadingBarVisibility(View.GONE);
				return;
			}
		} else {
			long now = System.currentTimeMillis();
			// With no stored time the default is now, so the first failure gives an elapsed time
			// of 0 and is counted.
			this.mLastLoginTime = preferenceUtil.getLong(name
					+ "_LAST_LOGIN_TIME", now);
			// 距上次失败不足30s时累计失败次数
			if (now - this.mLastLoginTime < 30 * 1000) {
				// Worked example: failures at 0 s, 20 s and 45 s give elapsed times of 0, 20 and
				// 25, so the counter reaches 3 and the lockout applies. A gap of 30 s or more
				// leaves the counter unchanged, and only the click handler ever resets it.
				preferenceUtil.saveInt(name + "_COUNT_LOGIN_FAIL",
						preferenceUtil.getInt(name + "_COUNT_LOGIN_FAIL", 0) + 1);
			}
			// The time is refreshed on every failure, so the five-minute window in the click
			// handler is measured from the latest failure.
			preferenceUtil.saveLong(name + "_LAST_LOGIN_TIME", now);
			Toast.makeText(mContext, loginTO.resultMsg, Toast.LENGTH_LONG)
					.show();
			setLoadingBarVisibility(View.GONE);
		}
	}

	private void initData() {
		mSkipActivityName = getIntent().getStringExtra(
				"KEY_INTENT_WHICH_ACTIVITY");

		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);

		// The remember-password flag is looked up under the last saved user name and defaults to
		// true; only the name is put back in the form, never the password.
		String username = preferenceUtil.getString("USERNAME", "");
		isChecked = preferenceUtil.getBoolean(username
				+ "_IS_SAVE_PWD", true);

		if (TextUtils.isNotEmpty(username)) {
			this.mEtInput.setText(username);
		}

		// 更改记住密码的状态
		setChecked(isChecked);
		boolean fromNotification = getIntent().getBooleanExtra(
				"fromNotification", false);
		// Only when the screen is opened from a notification while already logged in does it go
		// straight to the target and finish.
		if (JaltenorApp.get() != null && JaltenorApp.isLogin
				&& fromNotification) {
			Intent intent = new Intent();
			redirectActivity(intent);
		}
	}

	/**
	 * Maps mSkipActivityName to a target class. Null goes to HomeActivity, the known names map to
	 * fixed classes (the first two compared exactly, the rest ignoring case), and any other value
	 * is tried as a class name through Class.forName, falling back to HomeActivity.
	 */
	private void redirectActivity(Intent intent) {

		if (mSkipActivityName == null) {
			intent.setClass(mContext, HomeActivity.class);
		} else if (mSkipActivityName.equals("IMActivity")) {
			intent.setClass(mContext, IMActivity.class);
		} else if (mSkipActivityName.equals("MessageListActivity")) {
			intent.setClass(mContext, MessageListActivity.class);
		} else if (mSkipActivityName
				.equalsIgnoreCase("CARD_SELL_ACTIVITY")) {
			// The incoming flag defaults to 1 and is passed on to CardSellActivity unchanged.
			int flag = getIntent().getIntExtra("flag", 1);
			intent.setClass(mContext, CardSellActivity.class);
			intent.putExtra("flag", flag);
		} else if (mSkipActivityName
				.equalsIgnoreCase("RECHARGE_ACTIVITY")) {
			intent.setClass(mContext, RechargeActivity2.class);
			intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", mSkipActivityName);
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
			int gameId = getIntent().getIntExtra("gameId", 0);
			String title = getIntent().getStringExtra("title");
			// The game id and title are forwarded only when a positive id came in.
			if (gameId > 0) {
				intent.putExtra("gameId", gameId);
				intent.putExtra("title", title);
			}
			// 游戏选项
			intent.setClass(mContext, GameActvity.class);
		} else if (mSkipActivityName
				.equalsIgnoreCase("TRADING_OPTIONS_ACTVITY")) {
			// 交易选项
			String gameId = getIntent().getStringExtra("gameId");
			String gameName = getIntent().getStringExtra("gameName");
			// SaleUtil opens its own screen, so the intent gets no component here, and the
			// getComponent check below skips startActivity.
			SaleUtil.getInstance().toSale(mContext, gameId, gameName, true);
		} else if (mSkipActivityName
				.equalsIgnoreCase("GAME_ITEM_DETAIL_ACTVITY")) {

			String gameId = getIntent().getStringExtra("gameId");
			String title = getIntent().getStringExtra("gameName");

			intent.putExtra("gameId", gameId);
			intent.putExtra("gameName", title);

			intent.setClass(mContext, GameItemDetailActvity.class);
		} else if (mSkipActivityName
				.equalsIgnoreCase("CHINESE_NEWYEAR_ACTVITY")) {
			intent.setClass(mContext, ChineseNewYearActivity.class);
		} else {
			Class<?> clazz = null;
			try {
				clazz = Class.forName(mSkipActivityName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			if (clazz != null) {
				intent.setClass(mContext, clazz);
			} else {
				intent.setClass(mContext, HomeActivity.class);
			}
		}

		// These checks compare exactly, unlike the case-insensitive matching above;
		// "card_sell_activity", for example, still selects CardSellActivity but is started
		// directly instead of through safetyVerification.
		if ("CARD_SELL_ACTIVITY".equals(mSkipActivityName)) {
			MemberFastModifyUtil.getInstance().safetyVerification(mContext,
					"话费直充", intent, null);
		} else if ("RECHARGE_ACTIVITY"
				.equals(mSkipActivityName)) {
			MemberFastModifyUtil.getInstance().safetyVerification(mContext,
					"账户充值", intent, null);
		} else if (intent.getComponent() != null) {
			startActivity(intent);
		}
		// finish runs on every path, including those where SaleUtil or safetyVerification handles
		// the navigation.
		finish();
	}

	private void initView() {
		mRlInputUserArea = (RelativeLayout) mScrollView
				.findViewById(R.id.rlInputUserArea);
		mRlInputUserPwArea = (RelativeLayout) mScrollView
				.findViewById(R.id.rlInputUserPwArea);

		// Both input rows get the same scaled width so they line up on any screen size.
		mRlInputUserArea.getLayoutParams().width = ZoomUtil
				.getIntForScalX(455);
		mRlInputUserPwArea.getLayoutParams().width = ZoomUtil
				.getIntForScalX(455);

		// 用户名输入框
		this.mEtInput = (EditText) mScrollView
				.findViewById(R.id.etInput);
		// 密码输入框
		this.mEtPw = (EditText) mScrollView
				.findViewById(R.id.etLoginPwInput);
		// 记住密码
		this.mCheck = (ImageView) mScrollView
				.findViewById(R.id.ivRememberPw);
		this.mTvRememberPw = (TextView) mScrollView
				.findViewById(R.id.tvRememberPw);
		// 登录
		this.mLogin = (Button) mScrollView
				.findViewById(R.id.login_confirm);
		// 注册
		this.mRegister = (Button) mScrollView
				.findViewById(R.id.login_register);

		this.mTvForgetPw = (TextView) mScrollView
				.findViewById(R.id.tvForgetPw);
	}

	/**
	 * The parameter hides the field of the same name; only the drawable changes, never the stored
	 * flag.
	 */
	private void setChecked(boolean isChecked) {
		int imageResource;
		if (isChecked) {
			imageResource = R.drawable.message_checked;
		} else {
			imageResource = R.drawable.message_unchecked;
		}

		mCheck.setImageResource(imageResource);
	}

	/**
	 * The login is always recorded in DataStore, with the encoded password or an encoded empty
	 * string depending on isChecked. The user name is always saved, while the encoded password and
	 * AUTO_LOGIN_TIME are saved only when isChecked is true.
	 */
	private void saveLoginInfo(boolean isChecked, LoginTO loginTO,
			PreferenceUtil preferenceUtil) {
		String username = mEtInput.getText().toString();
		String pwd = mEtPw.getText().toString();
		// 保存登录账户信息
		if (isChecked) {
			DataStore.getInstance(this).logLogin(loginTO.userId, username,
					TextUtils.encode(pwd), loginTO.nickname,
					System.currentTimeMillis());
		} else {
			DataStore.getInstance(this).logLogin(loginTO.userId, username,
					TextUtils.encode(""), loginTO.nickname,
					System.currentTimeMillis());

		}

		preferenceUtil.saveString("USERNAME", mEtInput.getText().toString());

		if (isChecked) {
			preferenceUtil.saveBoolean(username + "_IS_SAVE_PWD", true);
			preferenceUtil
					.saveString(username + "_PASSWORD", TextUtils.encode(pwd));
			preferenceUtil
					.saveLong("AUTO_LOGIN_TIME", System.currentTimeMillis());
		} else {
			preferenceUtil.saveBoolean(username + "_IS_SAVE_PWD", false);
		}

	}

	/**
	 * super is not called and the activity does not finish, so this screen stays on the back stack
	 * under the HomeActivity it starts.
	 */
	@Override
	public void onBackPressed() {
		// 退回返回到主界面
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		startActivity(intent);

	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置当前Activity
		JaltenorApp.get().setCurrentActivity(this);

		getNavigationBarWidget().setCustomStyle("登录账号",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}
}
