/*
 * Drives the first registration screen: the user enters a phone number, requests an SMS check
 * code, then submits that code for verification before moving on to RegisterActivity. Requesting a
 * code sends the request, starts a 120-second countdown that disables the request button and, on a
 * 200 reply, stores the number in preferences. Submitting reads that stored number rather than the
 * text field. onResume restarts a countdown from TimerManager.timeml when it is non-zero. Both
 * countdowns share isFirstEnable so the button is restyled once per run.
 */
package com.jaltenor.trade.assistor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.Logger;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.TimerManager;
import com.jaltenor.trade.assistor.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep1Activity extends BaseActivity {

	
	private Context mContext;
	private EditText mCheckCodeEditText;
	private TextView mCheckCodeButton;
	private EditText mPhoneNumEditText;
	private Button mToNextSubmit;
	private TextView mNoticeTextView;
	View view;
	/**
	 * Shared by the click-handler timer and the onResume timer. The first tick of a countdown
	 * restyles the button and sets this false; onFinish sets it true again, so the disabled look
	 * is applied once per countdown.
	 */
	protected boolean isFirstEnable = true;// 获取验证码按钮是否第一次进入倒计时状态

	// 存储成功获取验证码的手机号码,提交校验码时使用该号码
	private PreferenceUtil preferenceUtil;
	/**
	 * Holds the last phone number whose code request returned 200. The submit handler reads it,
	 * and it is reset to an empty string when the verification reply cannot be parsed.
	 */
	private final String phoneNumberKey = "registPhoneNumLast";
	
	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		view = View.inflate(getApplicationContext(), R.layout.register_step1_activity, null);
		preferenceUtil = PreferenceUtil.getInstance(mContext);
		// initView must run before setEvent, because setEvent attaches listeners to the view
		// fields that initView assigns.
		initView(view);
		setEvent();
		return view;
	}
	
	@Override
	protected View getMainView() {
		return null;
	}
	
	private void setEvent(){
		mCheckCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phoneNumber = mPhoneNumEditText.getText().toString();
				// Rejects empty input and anything shorter than 11 characters; longer strings, or
				// ones that are not digits, pass this check.
				if(TextUtils.isEmpty(phoneNumber) || 	phoneNumber.length()<11){
					Toast.makeText(mContext, "手机号输入不正确", Toast.LENGTH_LONG).show();
					return;
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("phoneNum", phoneNumber);
				// The request type is sent as the string "70".
				map.put("type", String.valueOf(70));
				Logger.w("BaseActivity", "参数" + map.toString());
				final DetailModel<JSONObject> sendSMSRegistRequest = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(), 
						UriHelper.getSendCheckCodeUri(), JaltenorApp.get().getApiContext(), map);
				sendSMSRegistRequest.addChangedListener(new ChangedListener() {
					@Override
					public void onError(Throwable t) {
						Toast.makeText(mContext, "对不起，请求短信验证码失败", Toast.LENGTH_LONG).show();
						setLoadingBarVisibility(View.GONE);
					}
					@Override
					public void onChanged() {
						try {
							JSONObject data = (JSONObject) sendSMSRegistRequest.getData();
							int resultCode = data.optInt("resultCode");
							// Any resultCode other than 200 shows the failure toast, including 0
							// when the field is absent, since optInt defaults to 0. Only a 200
							// saves the number for the submit step.
							if (resultCode != 200) {
								Toast.makeText(mContext, "对不起，请求短信验证码失败", Toast.LENGTH_LONG).show();
							}else{
								preferenceUtil.saveString(phoneNumberKey, phoneNumber);
							}
						} catch (Exception e) {
							// A null or non-JSONObject result lands here, hiding the loading bar
							// and showing the same failure toast.
							setLoadingBarVisibility(View.GONE);
							Toast.makeText(mContext, "对不起，请求短信验证码失败", Toast.LENGTH_LONG).show();
						}
					}
				});
				sendSMSRegistRequest.startLoad();
				// The button is disabled and the countdown started right after the request is
				// sent, without waiting for the reply, so a failed request still locks the button
				// for the full period.
				mCheckCodeButton.setEnabled(false);
				TimerManager.getTimer().start();
				// Counts down 120000 ms with a tick every 1020 ms. The label shows whole seconds
				// by integer division, so 119980 ms shows 119.
				new CountDownTimer(120000, 1020) {
					public void onTick(long millisUntilFinished) {// 计时过程显示
						if(isFirstEnable){
							mCheckCodeButton.setEnabled(false);
							mCheckCodeButton.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
							mCheckCodeButton.setTextColor(Color.GRAY);
							isFirstEnable = false;
						}
						mCheckCodeButton.setText("" + millisUntilFinished/1000 + "秒后可重发");
					}
					
					// Restores the default label, size 14 text, enabled state, red background and
					// white text, and resets isFirstEnable so the next countdown restyles the
					// button.
					public void onFinish() {// 计时完毕时触发
						isFirstEnable = true;
						mCheckCodeButton.setTextSize(14);
						mCheckCodeButton.setText(R.string.getCheckNum);
						mCheckCodeButton.setEnabled(true);
						mCheckCodeButton.setBackgroundResource(R.drawable.select_btn_red_bottom);
						mCheckCodeButton.setTextColor(Color.WHITE);
					}
				}.start();
			}
		});
		mToNextSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String smsCode = mCheckCodeEditText.getText().toString();
				// Uses the stored number, not the field, so editing the field after requesting a
				// code does not change which number is verified. The value is an empty string if
				// no request has succeeded.
				final String phoneNum = preferenceUtil.getString(phoneNumberKey, "");
				if(TextUtils.isEmpty(smsCode)){
					Toast.makeText(mContext, "请输入校验码", Toast.LENGTH_SHORT).show();
				}else{
					Map<String, String> map = new HashMap<String, String>();
					map.put("checkCode", smsCode);
					map.put("phoneNum",phoneNum);
					Logger.w("BaseActivity", map.toString());
					DetailModel<JSONObject> sendSMSRegistRequest = new DetailModel<JSONObject>
							 (JaltenorApp.get().getRequestQueue(), UriHelper.checkRegistSmsCheckCode(), JaltenorApp.get().getApiContext(), map);
					DetailModelUtil.getData(sendSMSRegistRequest, new AbstractDataCallback<JSONObject>(null, mContext){
						@Override
						public void onSuccess(JSONObject t) {
						}
						@Override
						public void onSucess4JSONObject(JSONObject t,int resultCode, String resultMsg) {
							closeSoftKeyBoard();
							try {
								// Proceeds only when resultCode is 200 and isExist is true.
								// Short-circuiting skips getBoolean on other codes; when reached,
								// getBoolean throws JSONException if isExist is missing or not a
								// boolean.
								if (resultCode == 200&&t.getBoolean("isExist")) {
									Intent intent = new Intent(mContext, RegisterActivity.class);
									intent.putExtra("smsCheckCode", smsCode);
									intent.putExtra("phoneNum", phoneNum);
									startActivity(intent);
								} else {
									String msg = resultMsg;
									// Falls back to a fixed "invalid code" message when the server
									// sends an empty one.
									if (TextUtils.isEmpty(msg)) {
										msg = "校验码无效";
									}
									Toast.makeText(mContext, msg, Toast. LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A parse failure hides the loading bar, toasts, and clears the
								// stored number, so later submits send an empty phoneNum until
								// another code request succeeds.
								setLoadingBarVisibility(View.GONE);
								Toast.makeText(mContext, "校验码无效", Toast.LENGTH_LONG).show();
								preferenceUtil.saveString(phoneNumberKey, "");
							}
						}
					});

				}
			}
		});
		mNoticeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click anywhere on the notice opens the terms page through
				// Utils.startBrowserWithLoginInfo.
				Utils.startBrowserWithLoginInfo("http://res.store.example/app_static/contract.html", "", false);
			}
		});
	}

	private void initView(View view) {
		mCheckCodeEditText = (EditText)view.findViewById(R.id.checkCodeEditText);
		mCheckCodeButton = (TextView)view.findViewById(R.id.checkCodeButton);
		mPhoneNumEditText = (EditText)view.findViewById(R.id.phoneNumEditText);
		mToNextSubmit = (Button)view.findViewById(R.id.nextButton);
		mNoticeTextView = (TextView)view.findViewById(R.id.noticeTextView);
			
		String nameString = "星辰服务条款";
		String notice = "注册即表示你同意" + nameString +"。星辰不会以任何形式泄露您的手机号和相关信息";
		SpannableString noticeSpanString = new SpannableString(notice);
		// The span covers the terms name inside the notice. The name follows an 8-character
		// prefix, so start is 8 and end is 8 plus the name's 6 characters, giving 14.
		int start = notice.indexOf(nameString);
		int end = notice.indexOf(nameString) + nameString.length();
		URLSpan urlSpan = new URLSpan("http://res.store.example/app_static/contract.html");
		noticeSpanString.setSpan(urlSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mNoticeTextView.setText(noticeSpanString);
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("用户注册", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		/**
		 * 时间控件
		 */
		if (TimerManager.timeml != 0) {
			// Resumes a countdown for TimerManager.timeml milliseconds with the same 1020 ms tick.
			// Unlike the click-handler timer, its first tick also sets the text size to 13.
			new CountDownTimer(TimerManager.timeml, 1020) {
				public void onTick(long millisUntilFinished) {// 计时过程显示
					if (isFirstEnable) {
						mCheckCodeButton.setEnabled(false);
						mCheckCodeButton.setTextSize(13);
						mCheckCodeButton.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
						mCheckCodeButton.setTextColor(Color.GRAY);
						isFirstEnable = false;
					}
					mCheckCodeButton.setText("" + millisUntilFinished / 1000
							+ "秒后可重发");
				}

				public void onFinish() {// 计时完毕时触发
					isFirstEnable=true;
					mCheckCodeButton.setTextSize(14);
					mCheckCodeButton.setText(R.string.getCheckNum);
					mCheckCodeButton.setEnabled(true);
					mCheckCodeButton.setBackgroundResource(R.drawable.select_btn_red_bottom);
					mCheckCodeButton.setTextColor(Color.WHITE);
				}
			}.start();
		}

	}
	
	private void closeSoftKeyBoard() {
		// 同时关闭输入法
		InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus is null when no view holds focus, and then nothing is hidden.
		// HIDE_NOT_ALWAYS leaves a keyboard open if it was shown explicitly.
		if (((Activity) mContext).getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	
	

}
