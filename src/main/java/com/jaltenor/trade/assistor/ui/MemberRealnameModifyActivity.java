/*
 * Sets the member's real name, confirmed by an SMS check code. The screen shows the safeNum extra
 * as the current account. The code button posts the token with type "75"; on a 200 result it
 * disables itself and runs a 120-second countdown while TimerManager's type-75 timer starts. When
 * TimerManager.timeml4Type75 is non-zero, onResume starts another countdown for that many
 * milliseconds. Both countdowns share isFirstEnable so the greyed styling is applied on the first
 * tick only. Submit validates with check, posts the name and code, and on 200 toasts success and
 * opens MemberInfoActivity.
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

import org.json.JSONObject;

public class MemberRealnameModifyActivity extends BaseActivity{

	private Context mContext;
	private View mRootview;
	/**
	 * It stays true until a countdown's first tick applies the disabled style, and each onFinish
	 * sets it back to true for the next run.
	 */
	protected boolean isFirstEnable = true;
	private TextView mTvCurNum;
	private EditText mEtCkCode;
	private Button mBtCkCode;
	private EditText mEtRealname;
	private Button mBtEnter;
	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext=this;
		mRootview = View.inflate(mContext, R.layout.member_realname_modify_activity, null);
		initView();
		return mRootview;
	}
	
	private void initView() {
		//当前帐号
		mTvCurNum = (TextView) mRootview.findViewById(R.id.tvMemberRealnameCurNum);
		mTvCurNum.setText(getIntent().getStringExtra("safeNum"));
		mEtCkCode = (EditText) mRootview.findViewById(R.id.etMemberRealnameCkCode);//输入验证码
		mBtCkCode = (Button) mRootview.findViewById(R.id.btMemberRealnameCkCode);//获取验证号
		mEtRealname = (EditText) mRootview.findViewById(R.id.etMemberRealname);//输入姓名
		mBtEnter = (Button) mRootview.findViewById(R.id.btMemberRealnameEnter);//提交信息
		/***************监听设置**********************/
		mBtCkCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> p = new HashMap<String, String>();
				p.put("token", JaltenorApp.token);
				// No input check is made before sending; repeated requests are blocked only by
				// disabling the button during a countdown.
				p.put("type", "75");
				DetailModelUtil.getData(UriHelper.getSendCheckCodeUri(),p, new AbstractDataCallback<JSONObject>(null,mContext) {
					@Override
					public void onSuccess(JSONObject t) {
					}
					
					@Override
					public void onSucess4JSONObject(JSONObject t,int resultCode,String resultMsg) {
						// The countdown starts only on a 200 result; other results show nothing
						// here.
						if(resultCode == 200){
							countDown();
						}
					}
				});
				
			}
		});
		mBtEnter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!check()){
					return;
				}
				Map<String, String> p = new HashMap<String, String>();
				p.put("token", JaltenorApp.token);
				p.put("realname", mEtRealname.getText().toString() );
				p.put("checkCode", mEtCkCode.getText().toString());
				DetailModelUtil.getData(UriHelper.getSetRealnameUri(), p,
						new AbstractDataCallback<JSONObject>(null, mContext) {

							@Override
							public void onSuccess(JSONObject t) {

							}

							@Override
							public void onSucess4JSONObject(JSONObject t,
									int resultCode, String resultMsg) {
								if(resultCode==200){
									Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT)
											.show();
									Intent intent =new Intent(mContext, MemberInfoActivity.class);
									startActivity(intent);
								}else{
									Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT)
									.show();
								}
							}
						});
			}
		});
		
	}

	/**
	 * Only emptiness is checked, code first and then name; the first empty field toasts and
	 * returns false.
	 */
	protected boolean check() {
		boolean rightInput=false;
		if(TextUtils.isEmpty(mEtCkCode.getText().toString())){
			Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return rightInput;
		}
		if(TextUtils.isEmpty(mEtRealname.getText().toString())){
			Toast.makeText(mContext, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return rightInput;
		}
		rightInput=true;
		return rightInput;
	}

	/**
	 * function:获取验证号的后倒计时
	 */
	private void countDown() {
		// Disabled at once, before the first tick restyles the button.
		mBtCkCode.setEnabled(false);
		TimerManager.getTimer4Type75().start();
		// Ticks every 1020 ms for 120 s; the label shows whole seconds by integer division, e.g.
		// 119500 ms remaining shows "119秒后可重发".
		new CountDownTimer(120 * 1000, 1020) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (isFirstEnable) {
					mBtCkCode.setEnabled(false);
					mBtCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
					mBtCkCode.setTextColor(Color.GRAY);
					isFirstEnable = false;
				}
				mBtCkCode.setText(millisUntilFinished / 1000 + "秒后可重发");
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
		getNavigationBarWidget().setCustomStyle("添加真实姓名", new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// A non-zero remaining time starts a second countdown on each resume, using the same tick
		// interval and restore logic as countDown.
		if (TimerManager.timeml4Type75 != 0) {
			new CountDownTimer(TimerManager.timeml4Type75, 1020) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (isFirstEnable) {
						mBtCkCode.setEnabled(false);
						// Unlike countDown, this path also shrinks the text to 13 while counting;
						// onFinish restores 14.
						mBtCkCode.setTextSize(13);
						mBtCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
						mBtCkCode.setTextColor(Color.GRAY);
						isFirstEnable = false;
					}
					mBtCkCode.setText(millisUntilFinished / 1000 + "秒后可重发");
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
	
	@Override
	public void onBackPressed() {
		// Opens MemberInfoActivity without calling super.onBackPressed; the title-bar back button
		// routes here as well.
		Intent intent = new Intent(mContext,MemberInfoActivity.class);
		startActivity(intent);
	}

}
