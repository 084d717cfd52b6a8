/*
 * Lets a buyer log in with a phone number and an SMS check code, then goes straight on to buying
 * the item passed in the launching intent. The check-code button checks the number, posts it with
 * type 81, and on result code 200 starts a 120-second resend countdown. The enter button checks
 * the code, sends the phone login request and hands the returned LoginTO to isAcceptLogin. On
 * success the token, uid and login flags are stored on JaltenorApp and in preferences, BuyUtil
 * starts the purchase with the intent's ItemTO and buyNum, and the activity finishes. The prompt
 * link instead opens LoginActivity3 for the same item.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.db.DataStore;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.data.to.LoginTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.BuyUtil;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.MemberFastModifyUtil;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.SaleUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.TimerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuickBuyActivity extends BaseActivity {
	/**
	 * Read from preferences only in the failed-login branch of isAcceptLogin.
	 */
	private long mLastLoginTime;
	private EditText mEtQuickBuyCkCode;
	private EditText mEtQuickBuyPhoneNum;
	private Button mBtQuickBuyCkCode;
	private Button mBtEnter;
	private TextView mQuickBuyPrompt;
	/**
	 * Shared by both countdown timers: the first tick styles the button once and clears this flag,
	 * and onFinish sets it back so the next countdown restyles the button.
	 */
	protected boolean isFirstEnable = true;
	private Context mContext;
	private View mRootview;
	private BaseActivity mActivity;
	/**
	 * Never reassigned in this class, so saveLoginInfo always takes its save-password branch.
	 */
	private boolean isChecked = true;
	private String mPhoneNum;
	private String mCkCode;
	private String mSkipActivityName;

	@Override
	protected View getMainViewInOnCreateMethod() {
		// mContext and mActivity must be set before inflating and calling initView, because the
		// listeners created there use them.
		super.getMainViewInOnCreateMethod();
		mContext = this;
		this.mActivity = this;
		mRootview = View.inflate(mContext, R.layout.quick_buy_activity, null);
		initView();
		return mRootview;
	}

	private void initView() {
		mEtQuickBuyCkCode = (EditText) mRootview
				.findViewById(R.id.etQuickBuyCkCode);
		mBtQuickBuyCkCode = (Button) mRootview
				.findViewById(R.id.btQuickBuyCkCode);
		mEtQuickBuyPhoneNum = (EditText) mRootview
				.findViewById(R.id.etQuickBuyPhoneNum);
		mBtEnter = (Button) mRootview.findViewById(R.id.btQuickBuyEnter);
		mQuickBuyPrompt = (TextView) mRootview
				.findViewById(R.id.rlQuickBuyPrompt);
		mBtQuickBuyCkCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkCode also stores mPhoneNum on success, and the request below reads it, so
				// this check has to run first.
				if (!checkCode()) {
					return;
				}
				Map<String, String> p = new HashMap<String, String>();
				p.put("phoneNum", mPhoneNum);
				p.put("type", "81");
				DetailModelUtil
						.getData(
								UriHelper.getSendCheckCodeUri(),
								p,
								new AbstractDataCallback<JSONObject>(null,
										mContext) {

									// Left empty because the outcome is handled in
									// onSucess4JSONObject, which also receives the result code and
									// message.
									@Override
									public void onSuccess(JSONObject t) {
									}

									@Override
									public void onSucess4JSONObject(
											JSONObject t, int resultCode,
											String resultMsg) {
										// Only 200 starts the countdown; any other code shows the
										// server message and leaves the button enabled for another
										// try.
										if (resultCode == 200) {
											countDown();
										} else {
											Toast.makeText(mContext, resultMsg,
													Toast.LENGTH_LONG).show();
										}
									}
								});
			}
		});
		mBtEnter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!check()) {
					return;
				}
				// Blocks repeat taps while the login request is in flight; both onSuccess and
				// onError make the button clickable again.
				mBtEnter.setClickable(false);
				Map<String, String> map = new HashMap<String, String>();
				// Read straight from the field rather than from mPhoneNum, so the 11-character
				// check in checkCode is not applied to this value.
				map.put("phoneNum", mEtQuickBuyPhoneNum.getText().toString());
				map.put("checkCode", mCkCode);
				map.put("onlyLogin", "false");
				map.put("deviceId", JaltenorApp.get().getApiContext().getImei());
				Log.d("jls", JaltenorApp.get().getApiContext().getImei());
				DetailModel<LoginTO> detail = new DetailModel<LoginTO>(JaltenorApp.get()
						.getRequestQueue(), UriHelper.getLoginByPhoneUri(),
						JaltenorApp.get().getApiContext(), map);
				DetailModelUtil
						.getData(
								detail,
								new AbstractDataCallback<LoginTO>(null,
										mContext) {

									@Override
									public void onSuccess(final LoginTO to) {
										// Any exception from isAcceptLogin, including one from the
										// purchase step, hides the loading bar here instead of
										// leaving it spinning.
										try {
											isAcceptLogin(to);
										} catch (Exception e) {
											mActivity
													.setLoadingBarVisibility(View.GONE);
											e.printStackTrace();
											// If the exception came after isAcceptLogin had set
											// isLogin, the login itself worked, so the failure
											// toast is not shown.
											if (!JaltenorApp.isLogin) {
												Toast.makeText(mContext,
														"对不起，未知原因登录失败",
														Toast.LENGTH_LONG).show();
											}

										}
										// Runs whether or not isAcceptLogin threw.
										mBtEnter.setClickable(true);
									};

									@Override
									public void onError(Throwable throwable) {
										super.onError(throwable);
										if (!JaltenorApp.isLogin) {
											Toast.makeText(mContext,
													"对不起，未知原因登录失败",
													Toast.LENGTH_LONG).show();
										}
										mBtEnter.setClickable(true);
										mActivity
												.setLoadingBarVisibility(View.GONE);
									};

								});
			}
		});
		mQuickBuyPrompt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LoginActivity3.class);
				// Needs the launching intent to carry an ItemTO parcelable under "ItemTO".
				ItemTO itemTO = getIntent().getParcelableExtra("ItemTO");
				// The id and title are joined with "" so the next screen receives them as string
				// extras.
				intent.putExtra("gameId", "" + itemTO.id);
				intent.putExtra("gameName", "" + itemTO.title);
				intent.putExtra("KEY_INTENT_WHICH_ACTIVITY",
						"GAME_ITEM_DETAIL_ACTVITY");
				startActivity(intent);
				finish();
			}
		});
		// Resume a resend countdown that is still running from an earlier screen
		if (TimerManager.timeml4Type81 != 0) {
			// Ticks about every 1020 ms, and the label shows the whole seconds left; for example,
			// 45300 ms remaining shows 45.
			new CountDownTimer(TimerManager.timeml4Type81, 1020) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Unlike countDown, this styling also shrinks the text to size 13; onFinish
					// restores size 14.
					if (isFirstEnable) {
						mBtQuickBuyCkCode.setEnabled(false);
						mBtQuickBuyCkCode.setTextSize(13);
						mBtQuickBuyCkCode
								.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
						mBtQuickBuyCkCode.setTextColor(Color.GRAY);
						isFirstEnable = false;
					}
					mBtQuickBuyCkCode.setText(millisUntilFinished / 1000
							+ "秒后可重发");
				}

				@Override
				public void onFinish() {
					isFirstEnable = true;
					mBtQuickBuyCkCode.setTextSize(14);
					mBtQuickBuyCkCode.setText(R.string.getCheckNum);
					mBtQuickBuyCkCode.setEnabled(true);
					mBtQuickBuyCkCode
							.setBackgroundResource(R.drawable.select_btn_red_bottom);

					mBtQuickBuyCkCode.setTextColor(Color.WHITE);
				}
			}.start();
		}
	}

	/**
	 * Rejects an empty number or one shorter than 11 characters. Longer input and non-digit input
	 * are accepted. mPhoneNum changes only on success, so after a failed check it keeps the
	 * earlier value.
	 */
	protected boolean checkCode() {
		boolean flag = false;
		String newPw = mEtQuickBuyPhoneNum.getText().toString();
		if (TextUtils.isEmpty(newPw)) {
			Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (newPw.length() < 11) {
			Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
			mPhoneNum = newPw;
		}
		return flag;
	}

	/**
	 * Disables the button right away, before the first tick, and also starts TimerManager's
	 * type-81 timer. The resume block in initView reads TimerManager.timeml4Type81 when the screen
	 * is created again.
	 */
	private void countDown() {
		mBtQuickBuyCkCode.setEnabled(false);
		TimerManager.getTimer4Type81().start();
		// 120000 ms is a two-minute countdown. Because of integer division, the first label
		// usually reads 119 rather than 120.
		new CountDownTimer(120000, 1020) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (isFirstEnable) {
					mBtQuickBuyCkCode.setEnabled(false);
					mBtQuickBuyCkCode
							.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
					mBtQuickBuyCkCode.setTextColor(Color.GRAY);
					isFirstEnable = false;
				}
				mBtQuickBuyCkCode.setText(millisUntilFinished / 1000 + "秒后可重发");
			}

			@Override
			public void onFinish() {
				isFirstEnable = true;
				mBtQuickBuyCkCode.setTextSize(14);
				mBtQuickBuyCkCode.setText(R.string.getCheckNum);
				mBtQuickBuyCkCode.setEnabled(true);
				mBtQuickBuyCkCode
						.setBackgroundResource(R.drawable.select_btn_red_bottom);

				mBtQuickBuyCkCode.setTextColor(Color.WHITE);
			}
		}.start();
	}

	/**
	 * Only checks that the code is not empty; on success it stores the code in mCkCode for the
	 * login request.
	 */
	protected boolean check() {
		boolean flag = false;
		String newPw = mEtQuickBuyCkCode.getText().toString();
		if (TextUtils.isEmpty(newPw)) {
			Toast.makeText(mContext, "请输入校验码", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
			mCkCode = newPw;
		}
		return flag;
	}

	/**
	 * On resultCode 200, stores the session and starts the purchase before calling finish. Any
	 * other code records the failure and shows the server's message while keeping the screen open.
	 */
	private void isAcceptLogin(LoginTO to) {
		String userName = to.username;
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mActivity);
		if (to.resultCode == 200) {
			// Stored under the fixed key returned by getRatingAddedKey.
			preferenceUtil.saveString(getRatingAddedKey(), to.token);
			JaltenorApp app = JaltenorApp.get();
			app.token = to.token;
			app.uid = to.userId;
			preferenceUtil.saveLong("APPUID", app.uid);
			saveLoginInfo(isChecked, to, preferenceUtil);
			JaltenorApp.isLogin = true;
			JaltenorApp.nickname = to.nickname;
			JaltenorApp.isInitPhoneMember = to.isInitPhoneMember;
			// The new-message check starts only after token and uid are set on the app object.
			app.startCheckNewMsg();
			// Defaults to buying one item when the intent has no buyNum.
			int buyNum = getIntent().getIntExtra("buyNum", 1);
			ItemTO itemTO= getIntent().getParcelableExtra("ItemTO");
			BuyUtil.getInstance().toBuy(mContext, itemTO, buyNum);
			mActivity.setLoadingBarVisibility(View.GONE);
			finish();
		} else {
			// When there is no stored time, it defaults to now, so the gap is 0 and the failure is
			// counted. For example, failures 10 s apart are counted, but a failure 40 s after the
			// stored time is not counted and does not move the stored time forward.
			long now = System.currentTimeMillis();
			mLastLoginTime = preferenceUtil.getLong(userName
					+ "_LAST_LOGIN_TIME", now);
			if (now - mLastLoginTime < 30 * 1000) {
				// The stored count is the unprefixed COUNT_LOGIN_FAIL value plus one, written
				// under the per-user key.
				preferenceUtil.saveInt(userName + "_COUNT_LOGIN_FAIL",
						preferenceUtil.getInt("COUNT_LOGIN_FAIL", 0) + 1);
				preferenceUtil.saveLong(userName + "_LAST_LOGIN_TIME", now);

				preferenceUtil.saveInt(userName + "_COUNT_LOGIN_FAIL",
						preferenceUtil.getInt("COUNT_LOGIN_FAIL", 0) + 1);
				preferenceUtil.saveLong(userName + "_LAST_LOGIN_TIME", now);
			}
			Toast.makeText(mContext, to.resultMsg, Toast.LENGTH_LONG).show();
			mActivity.setLoadingBarVisibility(View.GONE);
		}
	}

	/**
	 * Always returns the fixed preference key "TOKEN".
	 */
	private String getRatingAddedKey() {

		return "TOKEN";
	}

	@SuppressWarnings("unused")
	private void redirectActivity(Intent intent) {

		if (this.mSkipActivityName == null) {
			intent.setClass(mContext, HomeActivity.class);
		} else if (mSkipActivityName.equals("IMActivity")) {
			intent.setClass(mContext, IMActivity.class);
		} else if (mSkipActivityName.equals("MessageListActivity")) {
			intent.setClass(mContext, MessageListActivity.class);
		} else if (mSkipActivityName.equalsIgnoreCase("CARD_SELL_ACTIVITY")) {
			int flag = mActivity.getIntent().getIntExtra("flag", 1);
			intent.setClass(mContext, CardSellActivity.class);
			intent.putExtra("flag", flag);
		} else if (mSkipActivityName.equalsIgnoreCase("RECHARGE_ACTIVITY")) {
			intent.setClass(mContext, RechargeActivity2.class);
			intent.putExtra("KEY_INTENT_WHICH_ACTIVITY", mSkipActivityName);
		} else if (mSkipActivityName.equalsIgnoreCase("MEMBER_FAVOR_ACTIVITY")) {
			intent.setClass(mContext, MemberFavorActivity.class);
		} else if (mSkipActivityName
				.equalsIgnoreCase("MEMBER_BARGAIN_ACTIVITY")) {
			intent.setClass(mContext, MemberBargainActivity.class);
		} else if (mSkipActivityName.equalsIgnoreCase("MEMBER_COUPON__ACTIVITY")) {
			intent.setClass(mContext, MemberCouponActvity.class);
		} else if (mSkipActivityName.equalsIgnoreCase("GAME_ITEM_ACTVITY")) {
			int gameId = mActivity.getIntent().getIntExtra("gameId", 0);
			String title = mActivity.getIntent().getStringExtra("title");
			if (gameId > 0) {
				intent.putExtra("gameId", gameId);
				intent.putExtra("title", title);
			}
			intent.setClass(mContext, GameActvity.class);
		} else if (mSkipActivityName
				.equalsIgnoreCase("TRADING_OPTIONS_ACTVITY")) {
			String gameId = mActivity.getIntent().getStringExtra("gameId");
			String gameName = mActivity.getIntent().getStringExtra("gameName");
			SaleUtil.getInstance().toSale(mContext, gameId, gameName, true);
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

		if ("CARD_SELL_ACTIVITY".equals(mSkipActivityName)) {
			MemberFastModifyUtil.getInstance().safetyVerification(mContext,
					"话费直充", intent, null);
		} else if ("RECHARGE_ACTIVITY".equals(mSkipActivityName)) {
			MemberFastModifyUtil.getInstance().safetyVerification(mContext,
					"账户充值", intent, null);
		} else {
			mActivity.startActivity(intent);
		}
		mActivity.finish();
	}

	/**
	 * Writes a login record to DataStore, with the encoded password or an encoded empty string,
	 * and then the preference entries that describe the saved-password state for that username.
	 */
	private void saveLoginInfo(boolean isChecked, LoginTO to,
			PreferenceUtil preferenceUtil) {
		String userName = to.username;
		String passWord = to.password;
		if (isChecked) {
			DataStore.getInstance(mActivity).logLogin(to.userId, userName,
					TextUtils.encode(passWord), to.nickname,
					System.currentTimeMillis());
		} else {
			DataStore.getInstance(mActivity).logLogin(to.userId, userName,
					TextUtils.encode(""), to.nickname,
					System.currentTimeMillis());
		}
		// USERNAME is overwritten on every successful login, whichever branch runs.
		preferenceUtil.saveString("USERNAME", userName);
		if (isChecked) {
			preferenceUtil.saveBoolean(userName + "_IS_SAVE_PWD", true);
			preferenceUtil.saveString(userName + "_PASSWORD", TextUtils.encode(passWord));
			// AUTO_LOGIN_TIME is written only in the save-password branch; otherwise only the
			// per-user flag is set to false.
			preferenceUtil.saveLong("AUTO_LOGIN_TIME",
					System.currentTimeMillis());
		} else {
			preferenceUtil.saveBoolean(userName + "_IS_SAVE_PWD", false);
		}
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers itself as the current activity and rebuilds the title bar on every resume; the
		// bar's back button goes through onBackPressed.
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle(
				"商品购买"+" ",
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
