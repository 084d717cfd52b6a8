/*
 * Lets a user log in with a phone number and an SMS check code, then forwards them to the screen
 * their caller asked for. The code button validates the number and requests a code; a 200 reply
 * starts a 120-second countdown that locks the button, and a countdown still pending in
 * TimerManager is resumed when the view is built. The login button sends number, code and device
 * id; isAcceptLogin stores the token, user id and login info on success and hands off to
 * redirectActivity. That method picks a target from the host's KEY_INTENT_WHICH_ACTIVITY extra and
 * finishes the host. The context must be a BaseActivity.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.db.DataStore;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.LoginTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.BalanceHistoryActivity2;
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
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.BaiduPushUtil;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.MemberFastModifyUtil;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.SaleUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.TimerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 手机快捷登录
 *
 */
public class PhoneLoginView extends LinearLayout {

	private View mRootview;
	private Context mContext;
	/**
	 * Shared by both countdown timers: true means the next tick must restyle the button as
	 * disabled; each onFinish sets it back to true.
	 */
	protected boolean isFirstEnable = true;
	private EditText mEtLogin3CkCode;
	private Button mBtLogin3CkCode;
	private EditText mEtLogin3PhoneNum;
	/**
	 * Set only by checkCode after validation; used as the phoneNum sent when requesting a code.
	 */
	private String mPhoneNum;
	private String mCkCode;
	private Button mBtEnter;
	private long mLastLoginTime;
	/**
	 * Target screen name from the host intent, read in initData; null sends the user to
	 * HomeActivity.
	 */
	private String mSkipActivityName;
	/**
	 * Never changed in this class, so saveLoginInfo always takes its remember-password branch.
	 */
	private boolean isChecked = true;
	private String TAG = "PhoneLoginView";
	private BaseActivity mActivity;

	public PhoneLoginView(Context context) {
		super(context);
		mContext = context;
		// The cast throws ClassCastException unless the context is a BaseActivity;
		// redirectActivity, initData and the login callbacks rely on it.
		mActivity = ((BaseActivity)mContext);
		initView();
		// Runs after initView, and may already redirect and finish the host when it was opened
		// from a notification by a logged-in user.
		initData();
	}

	private void initView() {
		mRootview = View.inflate(mContext, R.layout.login_phone, PhoneLoginView.this);

		mEtLogin3CkCode = (EditText) mRootview.findViewById(R.id.etLogin3CkCode);
		mBtLogin3CkCode = (Button) mRootview.findViewById(R.id.btLogin3CkCode);
		mEtLogin3PhoneNum = (EditText) mRootview.findViewById(R.id.etLogin3PhoneNum);
		mBtEnter = (Button) mRootview.findViewById(R.id.btLogin3Enter);
		

		mBtLogin3CkCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取验证码
				if (checkCode()) {
					Map<String,String> params = new HashMap<String,String>();
					params.put("phoneNum", mPhoneNum);
					// Type "81" tags the code request; the matching countdown is TimerManager's
					// type-81 timer.
					params.put("type", "81");
					DetailModelUtil.getData(UriHelper.getSendCheckCodeUri(),params,new AbstractDataCallback<JSONObject>(null, mContext) {

						@Override
						public void onSuccess(JSONObject t) {
							
						}

						@Override
						public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
							// Only a 200 reply locks the button; other codes show the server
							// message and the user can retry at once.
							if (resultCode == 200) {
								countDown();
							} else {
								Toast.makeText(mContext, resultMsg,
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onError(Throwable throwable) {
							// Network errors are only printed, so the user gets no message and the
							// button stays enabled.
							throwable.printStackTrace();
						}
						
					});
				}
			}
		});

		mBtEnter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!check()){
					return;
				}
				closeSoftKeyBoard();
				Toast.makeText(mContext, "登录中，请稍候  ", Toast.LENGTH_SHORT).show();
			    // Blocks repeat taps while the request is in flight; both onSuccess and onError
			    // make it clickable again.
			    mBtEnter.setClickable(false);				
				Map<String, String> map = new HashMap<String, String>();				
				// The number is read from the field again rather than from mPhoneNum, so
				// checkCode's length rule is not applied to it here.
				map.put("phoneNum", mEtLogin3PhoneNum.getText().toString());
				map.put("checkCode", mCkCode);
				map.put("onlyLogin", "true");
				map.put("deviceId", JaltenorApp.get().getApiContext().getImei());
				Log.d("jls", JaltenorApp.get().getApiContext().getImei());
				DetailModel<LoginTO> detailModel = new DetailModel<LoginTO>(
						JaltenorApp.get().getRequestQueue(), UriHelper.getLoginByPhoneUri(),
						JaltenorApp.get().getApiContext(), map);
				
				DetailModelUtil.getData(detailModel,
						new AbstractDataCallback<LoginTO>(null, mContext) {

							@Override
							public void onSuccess(LoginTO to) {
								// Any exception from the success handling hides the loading bar
								// and, unless the app already counts as logged in, shows a generic
								// failure message.
								try{
									isAcceptLogin(to);
								}catch(Exception e){
									mActivity.setLoadingBarVisibility(View.GONE);
									e.printStackTrace();
									if (!JaltenorApp.isLogin) {
										Toast.makeText(mContext, "对不起，未知原因登录失败", Toast.LENGTH_LONG).show();
									}
								}
								mBtEnter.setClickable(true);
							}

							@Override
							public void onError(Throwable error) {
								super.onError(error);
								if (!JaltenorApp.isLogin) {
									Toast.makeText(mContext, "对不起，未知原因登录失败", Toast.LENGTH_LONG).show();
								}
								mBtEnter.setClickable(true);
								mActivity.setLoadingBarVisibility(View.GONE);
							}

						});				
			}
		});
		// When TimerManager still holds a nonzero type-81 time, a countdown of that many
		// milliseconds locks the button, so a rebuilt view keeps the resend delay.
		if(TimerManager.timeml4Type81 != 0){
			// Ticks every 1020 ms; the label uses millisUntilFinished / 1000, which truncates, so
			// 59,980 ms shows 59.
			CountDownTimer timer = new CountDownTimer(TimerManager.timeml4Type81, 1020) {

				@Override
				public void onTick(long millisUntilFinished) {
					if (isFirstEnable) {
						mBtLogin3CkCode.setEnabled(false);
						// This path also shrinks the text to size 13 for the countdown; onFinish
						// restores 14.
						mBtLogin3CkCode.setTextSize(13);
						mBtLogin3CkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
						mBtLogin3CkCode.setTextColor(Color.GRAY);
						isFirstEnable = false;
					}
					mBtLogin3CkCode.setText(millisUntilFinished / 1000 + "秒后可重发");
				}

				@Override
				public void onFinish() {
					isFirstEnable = true;
					mBtLogin3CkCode.setTextSize(14);
					mBtLogin3CkCode.setText(R.string.getCheckNum);
					mBtLogin3CkCode.setEnabled(true);
					mBtLogin3CkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
					mBtLogin3CkCode.setTextColor(Color.WHITE);
				}
			};
			timer.start();
		}
	}

	/**
	 * Checks only emptiness and a minimum of 11 characters, with no digit check: a 10-character
	 * entry is rejected, a 12-character one accepted.
	 */
	protected boolean checkCode() {
		boolean is = false;
		String newPw = mEtLogin3PhoneNum.getText().toString();
		if (TextUtils.isEmpty(newPw)) {
			Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (newPw.length() < 11) {
			Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			mPhoneNum = newPw;
			is = true;
		}
		return is;
	}

	/**
	 * Starts both the shared TimerManager type-81 timer and a local 120,000 ms timer; only the
	 * local one updates this view's button.
	 */
	private void countDown() {
		mBtLogin3CkCode.setEnabled(false);
		TimerManager.getTimer4Type81().start();
		// Unlike the resume path, the first tick here keeps the text size, though onFinish still
		// sets it to 14.
		CountDownTimer timer = new CountDownTimer(120000, 1020) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (isFirstEnable) {
					mBtLogin3CkCode.setEnabled(false);
					mBtLogin3CkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
					mBtLogin3CkCode.setTextColor(Color.GRAY);
					isFirstEnable = false;
				}
				mBtLogin3CkCode.setText(millisUntilFinished / 1000 + "秒后可重发");
			}

			@Override
			public void onFinish() {
				isFirstEnable = true;
				mBtLogin3CkCode.setTextSize(14);
				mBtLogin3CkCode.setText(R.string.getCheckNum);
				mBtLogin3CkCode.setEnabled(true);
				mBtLogin3CkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
				mBtLogin3CkCode.setTextColor(Color.WHITE);
			}
		};
		timer.start();
	}
	/**
	 * Only requires a non-empty code; its length and format are not checked here.
	 */
	protected boolean check() {
		boolean is = false;
		String newPw = mEtLogin3CkCode.getText().toString();
		if (TextUtils.isEmpty(newPw)) {
			Toast.makeText(mContext, "请输入校验码", Toast.LENGTH_SHORT).show();
		} else {
			mCkCode = newPw;
			is = true;
		}
		return is;
	}
	/**
	 * On success the order is: push binding, token saved under TOKEN and in the app, uid saved,
	 * login info stored, then isLogin and the profile fields are set before message checking
	 * starts and the redirect runs.
	 */
	private void isAcceptLogin(LoginTO to) {
		String userName = to.username;
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mActivity);
		if (to.resultCode == 200) {
			new BaiduPushUtil(mContext).addBaiduCloudUser(String.valueOf(to.userId),JaltenorApp.baiduPush_userId,JaltenorApp.baiduPush_channelId, mContext.getPackageName());
			preferenceUtil.saveString(getRatingAddedKey(), to.token);
			JaltenorApp app = JaltenorApp.get();
			app.token = to.token;
			app.uid = to.userId;
			preferenceUtil.saveLong("APPUID", app.uid);
			Toast.makeText(mContext, "登录成功  ", Toast.LENGTH_LONG).show();
			saveLoginInfo(isChecked, to, preferenceUtil);
			app.isLogin = true;
			app.nickname = to.nickname;
			app.isInitPhoneMember = to.isInitPhoneMember;
			app.startCheckNewMsg();
			// 重定向页面
			Intent intent = new Intent();
			redirectActivity(intent);
			mActivity.setLoadingBarVisibility(View.GONE);
		} else {
			// The last login time defaults to now, so a first failure gives a gap of 0 and is
			// recorded; a stored time 10 s old (10000 < 30000) is refreshed, while one 40 s old
			// leaves both keys untouched.
			long currentTime = System.currentTimeMillis();
			mLastLoginTime = preferenceUtil.getLong(userName + "_LAST_LOGIN_TIME", currentTime);
			long timeSpace = currentTime - mLastLoginTime;
			if (timeSpace < 30000) {
				preferenceUtil.saveInt(userName + "_COUNT_LOGIN_FAIL",
						preferenceUtil.getInt("COUNT_LOGIN_FAIL", 0) + 1);
				preferenceUtil.saveLong(userName + "_LAST_LOGIN_TIME", currentTime);
				preferenceUtil.saveInt(userName + "_COUNT_LOGIN_FAIL",
						preferenceUtil.getInt("COUNT_LOGIN_FAIL", 0) + 1);
				preferenceUtil.saveLong(userName + "_LAST_LOGIN_TIME", currentTime);
			}
			// The server message is shown for any non-200 code and the view stays on screen.
			Toast.makeText(mContext, to.resultMsg, Toast.LENGTH_LONG).show();
			
			mActivity.setLoadingBarVisibility(View.GONE);
		}

	}
	/**
	 * Fixed preference key under which the login token is kept.
	 */
	private String getRatingAddedKey() {
		return "TOKEN";
	}
	/**
	 * Names are matched in order, some exactly and some ignoring case; a name that matches none is
	 * tried as a fully qualified class name, with HomeActivity as the fallback when loading fails.
	 */
	private void redirectActivity(Intent intent) {
		if (mSkipActivityName == null) {

			intent.setClass(mContext, HomeActivity.class);
		} else if (mSkipActivityName.equals("IMActivity")) {
			intent.setClass(mContext, IMActivity.class);
		} else if (mSkipActivityName.equals("MessageListActivity")) {
			intent.setClass(mContext, MessageListActivity.class);
		} else if (mSkipActivityName.equals("BalanceHistoryActivity2")) {
			intent.setClass(mContext, BalanceHistoryActivity2.class);
		} else if (mSkipActivityName.equalsIgnoreCase("MEMBER_FAVOR_ACTIVITY")) {
			// 我的收藏
			intent.setClass(mContext, MemberFavorActivity.class);
		} else if (mSkipActivityName.equalsIgnoreCase("MEMBER_BARGAIN_ACTIVITY")) {
			// 我的购买
			intent.setClass(mContext, MemberBargainActivity.class);
		} else if (mSkipActivityName.equalsIgnoreCase("MEMBER_COUPON__ACTIVITY")) {
			// 优惠券
			intent.setClass(mContext, MemberCouponActvity.class);
		} else if (mSkipActivityName.equalsIgnoreCase("GAME_ITEM_ACTVITY")) {
			// 游戏专区
			int gameId = mActivity.getIntent().getIntExtra("gameId", 0);
			// The game id above is read as an int and copied with the title only when it is
			// positive.
			String title = mActivity.getIntent().getStringExtra("title");
			if (gameId > 0) {
				intent.putExtra("gameId", gameId);
				intent.putExtra("title", title);
			}
			intent.setClass(mContext, GameActvity.class);
		} else if (mSkipActivityName.equalsIgnoreCase("TRADING_OPTIONS_ACTVITY")) {
			// 交易选项页
			String gameId = mActivity.getIntent().getStringExtra("gameId");
			// This branch reads gameId as a String extra, unlike the int read in the game-zone
			// branch.
			String gameName = mActivity.getIntent().getStringExtra("gameName");
			SaleUtil.getInstance().toSale(mContext, gameId, gameName, true);
			return; // toSale opens the options screen and closes this one
		} else if (mSkipActivityName.equalsIgnoreCase("GAME_ITEM_DETAIL_ACTVITY")) {
			// 游戏详情页面
			String gameId = mActivity.getIntent().getStringExtra("gameId");
			String gameName = mActivity.getIntent().getStringExtra("gameName");
			intent.putExtra("gameId", gameId);
			intent.putExtra("gameName", gameName);
			intent.setClass(mContext, GameItemDetailActvity.class);
		} else if (mSkipActivityName.equalsIgnoreCase("CHINESE_NEWYEAR_ACTVITY")) {
			intent.setClass(mContext, ChineseNewYearActivity.class);
		} else if (mSkipActivityName.equals("RECHARGE_ACTIVITY")) {
			intent.setClass(mContext, RechargeActivity2.class);
		} else {
			Class<?> cls = null;
			try {
				cls = Class.forName(mSkipActivityName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			if (cls != null) {
				intent.setClass(mContext, cls);
			} else {
				intent.setClass(mContext, HomeActivity.class);
			}

		}
		// CARD_SELL_ACTIVITY starts nothing, so only the host is finished; RECHARGE_ACTIVITY
		// passes the prepared intent through MemberFastModifyUtil's safety verification instead of
		// starting it directly.
		if(!"CARD_SELL_ACTIVITY".equals(mSkipActivityName)){
			if("RECHARGE_ACTIVITY".equals(mSkipActivityName)){
				MemberFastModifyUtil.getInstance().safetyVerification(mContext, "账户充值", intent, null);
			}else{
				mActivity.startActivity(intent);
			}
		}
		// The host closes on every path except the trading-options branch, which returns earlier.
		mActivity.finish();
	}
	private void initData(){
		mSkipActivityName = mActivity.getIntent().getStringExtra("KEY_INTENT_WHICH_ACTIVITY");
		boolean isFromNotification = mActivity.getIntent().getBooleanExtra("fromNotification", false);
		// Checks that the app object exists before reading isLogin; only a logged-in launch from a
		// notification skips the form.
		if (JaltenorApp.get() != null && JaltenorApp.get().isLogin && isFromNotification) {

			Intent intent = new Intent();
			redirectActivity(intent);
		}
	}

	/**
	 * 保存登录数据
	 * 
	 * @param isChecked
	 * @param to
	 * @param preferenceUtil
	 */
	private void saveLoginInfo(boolean isChecked, LoginTO to, PreferenceUtil preferenceUtil) {
		// With isChecked true the encoded password is logged; otherwise an encoded empty string is
		// logged.
		String userName = to.username;
		String passWord = to.password;
		// 保存账户信息
		if (isChecked) {
			DataStore.getInstance(mActivity).logLogin(to.userId, userName, TextUtils.encode(passWord), to.nickname,
					System.currentTimeMillis());
		} else {
			DataStore.getInstance(mActivity).logLogin(to.userId, userName, TextUtils.encode(""), to.nickname,
					System.currentTimeMillis());
		}

		// The username is remembered whichever branch ran.
		preferenceUtil.saveString("USERNAME", userName);

		// 保存配置信息
		if (isChecked) {
			preferenceUtil.saveBoolean(userName + "_IS_SAVE_PWD", true);
			preferenceUtil.saveString(userName + "_PASSWORD", TextUtils.encode(passWord));
			// AUTO_LOGIN_TIME is stamped only when the password is kept.
			preferenceUtil.saveLong("AUTO_LOGIN_TIME",  System.currentTimeMillis());
		} else {
			preferenceUtil.saveBoolean(userName + "_IS_SAVE_PWD", false);
		}
	}
	/**
	 * Uses the app's current activity rather than mContext, so a current activity must be set
	 * whenever the login button is tapped.
	 */
	private void closeSoftKeyBoard() {
		InputMethodManager inputManager = (InputMethodManager) JaltenorApp.get().getCurrentActivity().
				getSystemService(Context.INPUT_METHOD_SERVICE);
		if (JaltenorApp.get().getCurrentActivity().getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(JaltenorApp.get().getCurrentActivity().getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
