/*
 * Lets a member with a bound phone set an ID card number. One button asks the server for a check
 * code and, on a 200 result, starts a 120-second countdown that locks the button. The other button
 * validates the code and the ID with check(), then submits both with the session token. The masked
 * phone text arrives as the "safeNum" extra and is shown as it is. Both countDown() and onResume()
 * run the button countdown and share isFirstEnable, so the disabled look is applied once per run.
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
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.TimerManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * DES:查询,修改预留身份证
 * 
 */
public class MemberIdCardModifyActivity extends BaseActivity {
	private View mRootview;
	private Context mContext;
	private TextView mTvCurNum;
	private EditText mEtCkCode;
	private Button mBtCkCode;
	private EditText mEtIdCard;
	private Button mBtEnter;
	/**
	 * True while no countdown has styled the button. The first onTick of either timer sets it
	 * false and onFinish sets it back, so the grey disabled styling is applied only once per
	 * countdown.
	 */
	protected boolean isFirstEnable =true;

	@Override
	protected View getMainViewInOnCreateMethod() {
		// mContext must be set before inflating and before initView, whose listeners and callbacks
		// all use it.
		mContext = this;
		mRootview = View.inflate(mContext,
				R.layout.member_idcard_modify_activity, null);
		initView();
		return mRootview;
	}

	private void initView() {
		mTvCurNum = (TextView) mRootview
				.findViewById(R.id.tvMemberIdCardCurNum);

		Intent intent = getIntent();
		// Shown without change; MemberInfoActivity passes text such as a prefix plus 123*******1.
		mTvCurNum.setText(intent.getStringExtra("safeNum"));

		mEtCkCode = (EditText) mRootview
				.findViewById(R.id.etMemberIdCardCkCode);
		mBtCkCode = (Button) mRootview
				.findViewById(R.id.btMemberIdCardCkCode);
		mEtIdCard = (EditText) mRootview.findViewById(R.id.etMemberIdCard);
		mBtEnter = (Button) mRootview.findViewById(R.id.btMemberIdCardEnter);
		mBtCkCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取验证码
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", JaltenorApp.token);
				params.put("type", "76");
				// The empty onSuccess leaves all handling to onSucess4JSONObject. Only a 200
				// result code starts the countdown, and this override does nothing for other
				// codes, so the button stays enabled for another try.
				DetailModelUtil.getData(UriHelper.getSendCheckCodeUri(),
						params, new AbstractDataCallback<JSONObject>(null,
								mContext) {
							@Override
							public void onSuccess(JSONObject result) {
							}
							@Override
							public void onSucess4JSONObject(JSONObject obj,
									int resultCode, String resultMsg) {
								if(resultCode==200){
									countDown();
								}
							}
						});
			}
		});

		mBtEnter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Nothing is sent unless check() passes; each failed rule has already shown its
				// own toast.
				if (check()) {
					// 设置身份证号
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", JaltenorApp.token);
					params.put("idCardNo", mEtIdCard.getText()
							.toString());
					params.put("checkCode", mEtCkCode
							.getText().toString());
					DetailModelUtil.getData(UriHelper.getSetIdCardNoUri(),
							params, new AbstractDataCallback<JSONObject>(null,
									mContext) {
								@Override
								public void onSuccess(JSONObject result) {
								}

								@Override
								public void onSucess4JSONObject(
										JSONObject obj, int resultCode,
										String resultMsg) {
									// On 200 the member is taken back to MemberInfoActivity. Any
									// other code shows the server's message and leaves the inputs
									// as they are for correction.
									if(resultCode==200){
										Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(mContext,
												MemberInfoActivity.class);
										startActivity(intent);
									}else{
										Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT).show();
									}
								}

							});
				}

			}

		});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: empty code, empty ID, ID under 18
	 * characters, then the pattern.
	 */
	protected boolean check() {
		boolean flag = false;
		// 验证码
		String ckCode = mEtCkCode.getText().toString();
		if (TextUtils.isEmpty(ckCode)) {
			Toast.makeText(mContext, "验证码不能为空",Toast.LENGTH_SHORT).show();
			return flag;
		}
		// 身份证号
		String idCard = mEtIdCard.getText().toString();
		if (TextUtils.isEmpty(idCard)) {
			Toast.makeText(mContext, "身份证号不能为空",Toast.LENGTH_SHORT).show();
			return flag;
		}
		if (idCard.length() < 18) {
			Toast.makeText(mContext, "身份证号不能小于18位",Toast.LENGTH_SHORT).show();
			return flag;
		}
		// Six, four, two, two and three digits, then a digit or X/x, make exactly 18 characters. A
		// 19-character input passes the length check but fails here. For example,
		// 123456789012345678 passes and 12345678901234567a fails.
		String regex_id_card = "^(\\d{6})(\\d{4})(\\d{2})(\\d{2})(\\d{3})([0-9]|X|x)$";
		if (!Pattern.matches(regex_id_card, idCard)) {
			Toast.makeText(mContext, "身份证号不合法",Toast.LENGTH_SHORT).show();
			return flag;
		}
		flag = true;
		return flag;
	}
	
	
	/**
	 * 倒计时
	 */
	private void countDown(){
		// Disabled at once, before the first tick, so a second tap cannot request another code.
		mBtCkCode.setEnabled(false);
		TimerManager.getTimer4Type76().start();
		// Runs 120 seconds. The label shows whole seconds by integer division, so 119500 ms left
		// shows 119.
		new CountDownTimer(120000, 1020){
			@Override
			public void onTick(long millisUntilFinished) {
				if(isFirstEnable){
					mBtCkCode.setEnabled(false);
					mBtCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
					mBtCkCode.setTextColor(Color.GRAY);
					isFirstEnable = false;
				}
				
				mBtCkCode.setText((millisUntilFinished/1000)+"秒后可重发");
			}
			
			@Override
			public void onFinish() {
				isFirstEnable = true;
				mBtCkCode.setTextSize(14);
				mBtCkCode.setText(R.string.getCheckNum);
				mBtCkCode.setEnabled(true);
				mBtCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
				mBtCkCode.setTextColor(Color.WHITE);
			}
		}.start();
	}
	
	@Override
	protected View getMainView() {
		return null;	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle(
				"添加身份证号", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onBackPressed();
					}
				});
		// A nonzero remaining time in TimerManager starts the lock again when this screen resumes.
		// It uses the same styling as countDown() plus text size 13, which onFinish sets back to
		// 14.
		if (TimerManager.timeml4Type76 != 0) {
			new CountDownTimer(TimerManager.timeml4Type76,
					1020) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (isFirstEnable) {
						mBtCkCode.setEnabled(false);
						mBtCkCode.setTextSize(13);
						mBtCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
						mBtCkCode.setTextColor(Color.GRAY);
						isFirstEnable = false;
					}
					mBtCkCode.setText((millisUntilFinished / 1000)+ "秒后可重发");
				}

				@Override
				public void onFinish() {
					isFirstEnable = true;
					mBtCkCode.setTextSize(14);
					mBtCkCode.setText(R.string.getCheckNum);
					mBtCkCode.setEnabled(true);
					mBtCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
					mBtCkCode.setTextColor(Color.WHITE);
				}
			}.start();
		}
	}
	/**
	 * Back always opens MemberInfoActivity and does not call super, so the default back handling
	 * is skipped.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(mContext,
				MemberInfoActivity.class);
		startActivity(intent);
	}

}
