/*
 * Collects the extra account details an action needs (an SMS check code, pay password, real name
 * and ID number) and submits them before letting the user continue. Creation reads the intent
 * extras, builds the views and then loads member info. That response, together with the per-action
 * flags from MemberFastModifyUtil, sets the isCheck fields and reveals the matching rows. The
 * submit button validates with check() against those same fields, sends only the enabled values,
 * and on code 200 finishes, starts a purchase, or opens the activity named in the "noPhoneNum"
 * extra. Requesting a code locks the send button behind a countdown that onResume recreates from
 * TimerManager.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.data.to.MemberInfoTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.SlipButton;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.BuyUtil;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.Logger;
import com.jaltenor.trade.assistor.util.MemberFastModifyUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.TimerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MemberFastModifyActivity extends BaseActivity {
	
	private EditText mEtBindPhoneInputCkCode;
	private TextView mTvBindPhoneCurNum;
	private Button mBtBindPhoneInputCkCode;
	private TextView mTvFastModifyTitle;
	private EditText mEtPayPw;
	private EditText mEtRealName;
	private EditText mEtId;
	private Button mBtFastModify;
	private String mAction;
	/**
	 * Keyed by the "action" extra; in each flag array, index 1 gates the pay password, index 2 the
	 * real name and index 3 the ID number, and index 0 is not read here.
	 */
	private Map<String, boolean[]> safeConditions;
	/**
	 * 是否需要验证支付密码
	 */
	protected boolean isCheckPayPw ;
	/**
	 * 是否需要验证真实姓名
	 */
	protected boolean isCheckRealName ;
	/**
	 * 是否需要验证证件号
	 */
	protected boolean isCheckId;
	private RelativeLayout mRlRealNameArea;
	private RelativeLayout mRlPayPwArea;
	private RelativeLayout mRlIdArea;
	private SlipButton mSlipswitchPayPw;
	/**
	 * Written by check() and read by the submit listener, so validation must run before the params
	 * are built.
	 */
	private String inputCheckCode;
	private boolean mOnlyCheckPw;
	/**
	 * When true, no check code is required or sent, and the phone-binding parts of the layout are
	 * hidden.
	 */
	private boolean autoRegisteredUser;
	private Context mContext;
	private View mRootview;
	
	
	@Override
	protected View getMainViewInOnCreateMethod() {
		mAction = getIntent().getStringExtra("action");
		mOnlyCheckPw = getIntent().getBooleanExtra("onlyCheckPw", false);
		autoRegisteredUser = getIntent().getBooleanExtra("autoRegisteredUser", false);
		mContext = this;
		// initView must run before initData because the member-info callback writes into views
		// that initView looks up.
		mRootview = View.inflate(mContext, R.layout.fast_modify_activity, null);
		initView();
		initData();
		return mRootview;
	}
	private void initView() {
		mTvFastModifyTitle = (TextView) mRootview.findViewById(R.id.tvFastModifyTitle);
		mTvBindPhoneCurNum = (TextView) mRootview.findViewById(R.id.tvBindPhoneCurNum);
		mEtBindPhoneInputCkCode = (EditText) mRootview.findViewById(R.id.etBindPhoneInputCkCode);
		mBtBindPhoneInputCkCode = (Button) mRootview.findViewById(R.id.btNoPhoneInputCkCode);
		mBtFastModify = (Button) mRootview.findViewById(R.id.btFastModify);
		mRlPayPwArea = (RelativeLayout) mRootview.findViewById(R.id.rlPayPwArea);
		mSlipswitchPayPw = (SlipButton) mRootview.findViewById(R.id.slipswitchPayPw);
		mRlRealNameArea = (RelativeLayout) mRootview.findViewById(R.id.rlRealNameArea);
		mRlIdArea = (RelativeLayout) mRootview.findViewById(R.id.rlIdArea);
		mEtPayPw = (EditText) mRootview.findViewById(R.id.etPayPw);
		mEtRealName = (EditText) mRootview.findViewById(R.id.etRealName);
		
		if (autoRegisteredUser) {
			mRootview.findViewById(R.id.rlFastModifyTitleArea).setVisibility(View.GONE);
			mRootview.findViewById(R.id.llBindPhoneArea).setVisibility(View.GONE);
			mRootview.findViewById(R.id.ivFastModifyXuxian).setVisibility(View.GONE);
			mTvBindPhoneCurNum.setVisibility(View.GONE);
		}
		
		mEtId = (EditText) mRootview.findViewById(R.id.etId);
		
		// 获取验证码
		mBtBindPhoneInputCkCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", JaltenorApp.token);
				// The shared TimerManager timer started after a successful send is the one named
				// for this same "77" type.
				params.put("type","77");
				Logger.w("参数", params.toString());
				DetailModelUtil.getData(UriHelper.getSendCheckCodeUri(), params, new AbstractDataCallback<JSONObject>(null, mContext) {

					@Override
					public void onSuccess(JSONObject result) {
						
					}
					@Override
					public void onSucess4JSONObject(JSONObject result, int resultCode, String resultMsg) {
						// Only code 200 starts the countdown; any other code leaves the button
						// enabled for another try.
						if(resultCode == 200){
							countDown();
						}
					}
					@Override
					public void onError(Throwable throwable) {
						throwable.printStackTrace();
						super.onError(throwable);
					}
				});
			}
		});
		
		mBtFastModify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check() shows a toast and returns false at the first rule that fails, so nothing
				// is sent then.
				boolean isOk = check();
				if (isOk) { 
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", JaltenorApp.token);
					if (!autoRegisteredUser) {
						params.put("checkCode", inputCheckCode);
					}
					if (isCheckPayPw) {
						params.put("payPwd", mEtPayPw.getText().toString());
					}
					if (isCheckRealName) {
						params.put("realname", mEtRealName.getText().toString());
					}
					if (isCheckId) {
						params.put("idCardNo", mEtId.getText().toString());
					}
					DetailModelUtil.getData(UriHelper.getSetInfoUri(), params, new AbstractDataCallback<JSONObject>(null, mContext) {

						@Override
						public void onSuccess(JSONObject result) {
							
						}
						@Override
						public void onSucess4JSONObject(JSONObject result, int resultCode, String resultMsg) {
							if(resultCode == 200){
								// After a 200 result, an only-password check simply closes;
								// otherwise the flow either buys the passed item or forwards all
								// original extras to the class named by "noPhoneNum".
								if (mOnlyCheckPw) {
									finish();
								}else {
									if (autoRegisteredUser && getIntent().hasExtra("ItemTO")) {
										// The quantity falls back to 1 when the caller gave no
										// "buyNum".
										int buyNum = getIntent().getIntExtra("buyNum", 1);
										ItemTO itemTO = getIntent().getParcelableExtra("ItemTO");
										BuyUtil.getInstance().toBuy(mContext, itemTO, buyNum);
									}else {
										String className = getIntent().getStringExtra("noPhoneNum");
										Intent intent = new Intent();
										intent.setClassName(mContext, className);
										intent.putExtras(getIntent());
										startActivity(intent);
									}
									finish();
								}
							}
							else{
								// Any non-200 code shows the server's message and keeps the screen
								// open for correction.
								Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
		
		mSlipswitchPayPw.SetOnChangedListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {//如果选中，显示密码
					mEtPayPw.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					mEtPayPw.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				// Swapping the transformation method can move the cursor, so it is put back at the
				// end of any non-empty text.
				CharSequence text = mEtPayPw.getText();
				if (text instanceof Spannable) {
					if (text.length() > 0) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}
			}
		});
	}

	
	/**
	 * Disables the button at once so a second tap cannot send again before the first tick, and
	 * also starts the shared type-77 timer that onResume later reads.
	 */
	private void countDown() {
		mBtBindPhoneInputCkCode.setEnabled(false);
		TimerManager.getTimer4Type77().start();
		// The displayed seconds are truncated by integer division, for example 119500 ms shows
		// 119.
		new CountDownTimer(120 * 1000, 1020) { 

			@Override
			public void onTick(long millisUntilFinished) {
				// isFirstEnable makes the grey styling apply once per countdown; onFinish sets it
				// back so the next countdown restyles.
				if (isFirstEnable) {
					mBtBindPhoneInputCkCode.setEnabled(false);
					mBtBindPhoneInputCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
					mBtBindPhoneInputCkCode.setTextColor(Color.GRAY);
					isFirstEnable = false;
				}
				mBtBindPhoneInputCkCode.setText(millisUntilFinished / 1000 + "秒后可重发");
			}

			@Override
			public void onFinish() {
				isFirstEnable = true;
				mBtBindPhoneInputCkCode.setTextSize(14);
				mBtBindPhoneInputCkCode.setText(R.string.getCheckNum);
				mBtBindPhoneInputCkCode.setEnabled(true);
				mBtBindPhoneInputCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
				mBtBindPhoneInputCkCode.setTextColor(Color.WHITE);
			}
		}.start();
	}
	/**
	 * Checks run in a fixed order (code, pay password, real name, ID), and only the fields enabled
	 * by initData are validated.
	 */
	protected boolean check() {
		boolean ok = false;
		inputCheckCode = mEtBindPhoneInputCkCode.getText().toString();
		if (!autoRegisteredUser && TextUtils.isEmpty(inputCheckCode)) {
			Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return ok;
		}
		
		if (isCheckPayPw) {
			String payPw = mEtPayPw.getText().toString();
			if(TextUtils.isEmpty(payPw)){
				Toast.makeText(mContext, "支付密码不能为空", Toast.LENGTH_SHORT).show();
				return ok;
			}
			// A pay password of 3 characters is rejected, while 4 or more pass.
			if(payPw.length() < 4){
				Toast.makeText(mContext, "支付密码不能小于4位", Toast.LENGTH_SHORT).show();
				return ok;
			}
		}
		if (isCheckRealName) {
			String realName = mEtRealName.getText().toString();
			if(TextUtils.isEmpty(realName)){
				Toast.makeText(mContext, "真实姓名不允许为空", Toast.LENGTH_SHORT).show();
				return ok;
			}
		}
		if (isCheckId) {
			String id = mEtId.getText().toString();
			if(TextUtils.isEmpty(id)){
				Toast.makeText(mContext, "身份证不能为空", Toast.LENGTH_SHORT).show();
				return ok;
			}
			// Only a length of exactly 18 passes, so 17 and 19 are both rejected.
			if(id.length() != 18){
				Toast.makeText(mContext, "身份证不能小于18位", Toast.LENGTH_SHORT).show();
				return ok;
			}
		}
		ok = true;
		return ok;
	}
	@Override
	protected View getMainView() {
		return null;
	}
	
	/**
	 * Shared by the countDown timer and the onResume timer to decide when the disabled styling
	 * must be applied.
	 */
	protected boolean isFirstEnable = true;

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume so the app tracks this screen whenever it returns to the
		// foreground.
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("完善资料", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// A non-zero value is used as the countdown length, so a pending lock is shown again after
		// leaving and returning.
		if (TimerManager.timeml4Type77 != 0) {
			new CountDownTimer(TimerManager.timeml4Type77, 1020) { 

				@Override
				public void onTick(long millisUntilFinished) {
					if (isFirstEnable) {
						mBtBindPhoneInputCkCode.setEnabled(false);
						// The smaller text size during the countdown is reset to 14 in onFinish.
						mBtBindPhoneInputCkCode.setTextSize(13);
						mBtBindPhoneInputCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
						mBtBindPhoneInputCkCode.setTextColor(Color.GRAY);
						isFirstEnable = false;
					}
					mBtBindPhoneInputCkCode.setText(millisUntilFinished / 1000 + "秒后可重发");
				}

				@Override
				public void onFinish() {
					isFirstEnable = true;
					mBtBindPhoneInputCkCode.setTextSize(14);
					mBtBindPhoneInputCkCode.setText(R.string.getCheckNum);
					mBtBindPhoneInputCkCode.setEnabled(true);
					mBtBindPhoneInputCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
					mBtBindPhoneInputCkCode.setTextColor(Color.WHITE);
				}
			}.start();
		}
	}
	private void initData() {
		// Loaded before the network call because the success callback reads this map.
		safeConditions = MemberFastModifyUtil.getInstance().getSafeConditions();
		DetailModelUtil.getData(UriHelper.getMemberUri(), null, new AbstractDataCallback<MemberInfoTO>(null, mContext) {

			@Override
			public void onSuccess(MemberInfoTO info) {
				mTvFastModifyTitle.setText("为了您的账号安全，"+mAction+"需要完善下述资料");
				// Masks the middle digits; for 13812345678 it shows the first three, seven stars,
				// then the text from index 10, giving 138*******8.
				if (info.phoneNum != null && info.phoneNum.length() >= 10) {
					mTvBindPhoneCurNum.setText("当前已绑定的手机："+info.phoneNum.substring(0,3)+"*******"+info.phoneNum.substring(10));
				}
				// An action with no entry adds no fields, leaving only the check code to fill.
				boolean[] conditions = safeConditions.get(mAction);
				if (conditions != null) {
					boolean checkPayPwCondition = conditions[1];
					// A field is required only when the action asks for it and the member does not
					// already have it; the bitwise & evaluates both operands.
					if (!info.hasPayPwd & checkPayPwCondition) {
						isCheckPayPw = true;
						mRlPayPwArea.setVisibility(View.VISIBLE);
					}
					// A real name is required only when the action flag is set and the stored name
					// is empty.
					boolean checkRealNameCondition = conditions[2] & TextUtils.isEmpty(info.realname);
					if (checkRealNameCondition) {
						isCheckRealName = true;
						mRlRealNameArea.setVisibility(View.VISIBLE);
					}
					boolean checkIdCondition = conditions[3];
					if (!info.hasIdCardNo & checkIdCondition) {
						isCheckId = true;
						mRlIdArea.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		// Finishes directly, so the navigation bar's back button and the system back key both just
		// close this screen.
		finish();
	}
}
