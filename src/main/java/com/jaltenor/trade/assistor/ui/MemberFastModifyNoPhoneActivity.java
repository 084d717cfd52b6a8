/*
 * Lets a user who has no phone number on file request an SMS-style check code for a number, submit
 * that code to bind the phone, and then move on to the screen the caller asked for.
 * getMainViewInOnCreateMethod reads the "action" extra, inflates the layout and lets initView wire
 * both buttons. The code button validates the number through checkInputNum and, on result 200,
 * calls countDown to lock itself for 120 seconds. onResume restarts a lock from
 * TimerManager.timeml4Type70 when it is non-zero. Both countdowns share isFirstEnable, so the
 * greyed style is applied once per run and restored in onFinish.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.to.BindResultTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.Logger;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.TimerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 没有手机号码的用户通过此界面绑定手机号，然后跳转到后续界面
 * */
public class MemberFastModifyNoPhoneActivity extends BaseActivity {
	private Button mBtNoPhoneInputCkCode;
	private EditText mEtNoPhoneInput, mEtNoPhoneInputCkCode;
	private Context mContext;
	/**
	 * Text from the "action" extra, inserted into the notice sentence at the end of initView.
	 */
	private String mAction;
	private Button btNophoneNext;
	private TextView mTvFastModifyNoPhoneNotice;
	/**
	 * Set back to true by each onFinish, so the next countdown's first tick greys the button
	 * again; cleared on that first tick so styling is not redone every second.
	 */
	private boolean isFirstEnable = true;
	private View mRootview;

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		mAction = this.getIntent().getStringExtra("action");
		mRootview = View.inflate(mContext,
				R.layout.fast_modify_nophone_activity, null);
		initView();
		return mRootview;
	}

	private void initView() {
		mEtNoPhoneInput = (EditText) mRootview
				.findViewById(R.id.etNoPhoneInputNum);
		mTvFastModifyNoPhoneNotice = (TextView) mRootview
				.findViewById(R.id.tvFastModifyNoPhoneNotice);
		mEtNoPhoneInputCkCode = (EditText) mRootview
				.findViewById(R.id.etNoPhoneInputCkCode);

		mBtNoPhoneInputCkCode = (Button) mRootview
				.findViewById(R.id.btNoPhoneInputCkCode);
		btNophoneNext = (Button) mRootview.findViewById(R.id.btNophoneNext);

		mBtNoPhoneInputCkCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkInputNum has already shown a toast when it returns null, so an empty result
				// just ends the click.
				String mInputNum = checkInputNum();
				if (TextUtils.isNotEmpty(mInputNum)) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", JaltenorApp.token);
					params.put("type", "71");
					params.put("phoneNum", mInputNum);
					DetailModelUtil.getData(UriHelper.getSendCheckCodeUri(),
							params,
							new AbstractDataCallback<JSONObject>(null, mContext) {

								@Override
								public void onSuccess(JSONObject t) {
								}

								@Override
								public void onSucess4JSONObject(JSONObject t,
										int resultcode, String resultmsg) {

									// The countdown starts only on result 200; any other code
									// leaves the button enabled so the user can retry at once.
									if (resultcode == 200) {
										countDown();
									}
								}
							});
				}
			}
		});

		btNophoneNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is checked again even though only the token and check code are sent
				// below, so a blank or short number still blocks the step.
				final String mInputNum = checkInputNum();
				if (!TextUtils.isEmpty(mInputNum)) {
					String mInputCkCode = checkCheckCode();
					if (!TextUtils.isEmpty(mInputCkCode)) {
						// 提交验证码绑定手机号
						Map<String, String> params = new HashMap<String, String>();
						params.put("token", JaltenorApp.token);
						params.put("checkCode", mInputCkCode);
						DetailModelUtil.getData(UriHelper.getBindPhoneUri(),
								params,
								new AbstractDataCallback<BindResultTO>(null,
										mContext) {

									@Override
									public void onSuccess(BindResultTO t) {
										// Any code other than 200 stays on this screen and shows
										// the server's resultMsg.
										if (t.resultCode == 200) {
											String className = getIntent()
													.getStringExtra(
															"noPhoneNum");
											Logger.w("noPhoneNum", className);
											// isOnlyNoPhone true: open the class named by the
											// "noPhoneNum" extra unless onlyCheckPw is also true,
											// then close; false: always continue to
											// MemberFastModifyActivity.
											if (getIntent()
													.getBooleanExtra(
															"isOnlyNoPhone",
															false)) {
												if (!getIntent()
														.getBooleanExtra(
																"onlyCheckPw",
																false)) {
													Intent intent = new Intent();
													intent.setClassName(
															mContext,
															className);
													// All incoming extras are copied, so the next screen
													// sees the same flags and "action" this one
													// received.
													intent.putExtras(getIntent());
													startActivity(intent);
												}
												finish();
											} else {
												Intent intent = new Intent(
														mContext,
														MemberFastModifyActivity.class);
												intent.putExtras(getIntent());
												startActivity(intent);
												finish();
											}
										} else {
											Toast.makeText(mContext,
													t.resultMsg,
													Toast.LENGTH_SHORT).show();
										}
									}

								});
					}
				}

			}
		});

		mTvFastModifyNoPhoneNotice.setText("为了您的账号安全，" + mAction
				+ "需要完善下述资料");

	}

	/**
	 * Returns null after a toast when the code field is empty, which the next button treats as a
	 * stop.
	 */
	private String checkCheckCode() {
		String checkCode = mEtNoPhoneInputCkCode.getText().toString();
		if (TextUtils.isEmpty(checkCode)) {
			Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return null;
		}
		return checkCode;
	}

	private void countDown() {
		mBtNoPhoneInputCkCode.setEnabled(false);
		// The shared TimerManager timer is started alongside the local CountDownTimer below.
		TimerManager.getTimer4Type70().start();
		// Runs for 120000 ms with a tick every 1020 ms, and the label shows whole seconds by
		// truncation: a tick at about 118980 ms left shows "118秒后可重发".
		new CountDownTimer(1000 * 120, 1020) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (isFirstEnable) {
					mBtNoPhoneInputCkCode.setEnabled(false);
					mBtNoPhoneInputCkCode
							.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
					mBtNoPhoneInputCkCode.setTextColor(Color.GRAY);
					isFirstEnable = false;

				}
				mBtNoPhoneInputCkCode
						.setText((millisUntilFinished / 1000) + "秒后可重发");
			}

			@Override
			public void onFinish() {
				isFirstEnable = true;
				// Restores size 14, which undoes the size 13 that the onResume countdown sets.
				mBtNoPhoneInputCkCode.setTextSize(14);
				mBtNoPhoneInputCkCode.setText(R.string.getCheckNum);
				mBtNoPhoneInputCkCode.setEnabled(true);
				mBtNoPhoneInputCkCode
						.setBackgroundResource(R.drawable.select_btn_red_bottom);
				mBtNoPhoneInputCkCode.setTextColor(Color.WHITE);

			}
		}.start();
	}

	private String checkInputNum() {
		String mPhoneNum = mEtNoPhoneInput.getText().toString();
		if (TextUtils.isEmpty(mPhoneNum)) {
			Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return null;
		} else if (mPhoneNum.length() < 11) {
			Toast.makeText(mContext, "手机号码位数不正确", Toast.LENGTH_SHORT).show();
			return null;
		}

		return mPhoneNum;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("完善资料",
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onBackPressed();

					}
				});
		// A non-zero value is used as the remaining milliseconds, so coming back to this screen
		// keeps the code button locked for the rest of that time.
		if (TimerManager.timeml4Type70 != 0L) {

			new CountDownTimer(TimerManager.timeml4Type70, 1020) {

				@Override
				public void onTick(long millisUntilFinished) {
					if (isFirstEnable) {
						mBtNoPhoneInputCkCode.setEnabled(false);
						// 设置大小
						mBtNoPhoneInputCkCode.setTextSize(13);
						mBtNoPhoneInputCkCode
								.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
						mBtNoPhoneInputCkCode.setTextColor(Color.GRAY);
						isFirstEnable = false;

					}
					mBtNoPhoneInputCkCode
							.setText((millisUntilFinished / 1000) + "秒后可重发");
				}

				@Override
				public void onFinish() {
					isFirstEnable = true;
					mBtNoPhoneInputCkCode.setTextSize(14);
					mBtNoPhoneInputCkCode.setText(R.string.getCheckNum);
					mBtNoPhoneInputCkCode.setEnabled(true);
					mBtNoPhoneInputCkCode
							.setBackgroundResource(R.drawable.select_btn_red_bottom);
					mBtNoPhoneInputCkCode.setTextColor(Color.WHITE);

				}
			}.start();
		}
	}

	@Override
	public void onBackPressed() {
		// Back only closes this screen, with no other navigation.
		finish();
	}

}
