/*
 * Moves the member's binding from the current phone to a new number using two SMS verification
 * codes. The first button requests a code with type 79 and only the token. The second button
 * validates the typed new number and requests a code for it. Each successful request (result code
 * 200) disables its button and starts a two-minute countdown that rewrites the button label and
 * restores the button at the end. The enter button checks both code fields, then sends both codes
 * to the bind endpoint. On resume, countdowns are rebuilt from remaining times read from
 * TimerManager.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.to.BindResultTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.TimerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MemberBindPhoneUpDataActivity extends BaseActivity {

	private Context mContext;
	private View mRootview;
	private EditText mEtCkCode;
	private Button mBtCkCode;
	private EditText mEtNewNumPhoneInput;
	private EditText mEtNewPhoneInPutCkCode;
	private Button mBtNewPhoneInPutCkCode;
	private Button btEnter;
	/**
	 * True means the next tick of an old-phone countdown must apply the disabled styling; the
	 * first tick clears it and onFinish sets it again, so the next countdown restyles the button.
	 */
	protected boolean isFirstEnable = true;
	/**
	 * Same role as isFirstEnable, but for the new-phone button's countdowns.
	 */
	protected boolean isFirstEnable_new = true;;
	
	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext=this;
		mRootview= View.inflate(mContext, R.layout.bind_phone_oldnum_activity, null);
		initView();
		return mRootview;
	}

	private void initView() 
	{
		mEtCkCode = (EditText) mRootview.findViewById(R.id.etMemberPhoneUpDataCkCode);
		mBtCkCode = (Button) mRootview.findViewById(R.id.btMemberPhoneUpDataCode);
		mBtCkCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params=new HashMap<String, String>();
				params.put("token", JaltenorApp.token);
				params.put("type", "79");
				// No phone number is sent for the old-phone code, unlike the new-phone request
				// below; any result code other than 200 leaves the button enabled.
				DetailModelUtil.getData(UriHelper.getSendCheckCodeUri(), params, new AbstractDataCallback<JSONObject>(null, mContext) {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						
					}
					
					public void onSucess4JSONObject(JSONObject jsonObject,
							int resultCode, String resultMsg) 
					{
						if(resultCode==200)
						{
							countDown();
						}
					}
				});
			}
		});
		
		mEtNewNumPhoneInput = (EditText) mRootview.findViewById(R.id.etMemberPhoneUpDataInputNum);
		mEtNewPhoneInPutCkCode = (EditText) mRootview.findViewById(R.id.etMemberPhoneUpDataNewCode);
		mBtNewPhoneInPutCkCode = (Button) mRootview.findViewById(R.id.btMemberPhoneUpDataNewCkNum);
		btEnter = (Button) mRootview.findViewById(R.id.btMemberPhoneUpDataEnter);
		
		//获取新手机验证码
		mBtNewPhoneInPutCkCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkInputNum returns null after a toast when the number is empty or too short;
				// the request is sent only when isNotEmpty accepts the result.
				String inputString = checkInputNum();
				if(TextUtils.isNotEmpty(inputString))
				{
					Map<String, String> params=new HashMap<String, String>();
					params.put("token", JaltenorApp.token);
					params.put("type", "79");
					params.put("phoneNum", inputString);
					DetailModelUtil.getData(UriHelper.getSendCheckCodeUri(), params, new AbstractDataCallback<JSONObject>(null, mContext) {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							
						}
						
						public void onSucess4JSONObject(JSONObject jsonObject,
								int resultCode, String resultMsg) 
						{
							if(resultCode==200)
							{
								countDownNewPhone();
							}
						};
					});
				}
			}
		});
		
		//设置按钮的点击事件
		btEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both code fields must be non-empty; checkAll shows the toast for the first empty
				// one and nothing is sent.
				if(checkAll())
				{
					Map<String, String> params=new HashMap<String, String>();
					params.put("token", JaltenorApp.token);
					// The bind request carries only the token and the two codes, not the typed new
					// number.
					params.put("checkCode", mEtNewPhoneInPutCkCode.getText().toString());
					params.put("oldCheckCode", mEtCkCode.getText().toString());
					DetailModelUtil.getData(UriHelper.getBindPhoneUri(), params, new AbstractDataCallback<BindResultTO>(null, mContext) {
						@Override
						public void onSuccess(BindResultTO bindResultTO) {
							// The returned result code picks the path: 200 leaves for the account
							// overview, and anything else toasts the returned resultMsg and stays
							// on this screen.
							if(bindResultTO.resultCode==200)
							{
								Intent intent=new Intent(mContext,AccountOverviewActivity.class);
								startActivity(intent);
								
							}else
							{
								Toast.makeText(mContext,  bindResultTO.resultMsg, Toast.LENGTH_SHORT).show();
							}
						}
					});
					
				}
				
			}
		});
		
		
	}

	/**
	 * Validates only the old-phone code field; checkAll is what covers both fields for the enter
	 * button.
	 */
	protected boolean check() 
	{      
		boolean isOk = false;
		String checkCode = mEtCkCode.getText().toString();
		if (TextUtils.isEmpty(checkCode)) 
		{
			Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			isOk = true;
		}
		return isOk;
	}
	private void countDown() 
	{
		/* 将按钮变成不可点击 */
		mBtCkCode.setEnabled(false);
		// TimerManager's type-79 timer starts alongside the local one, and onResume later reads
		// TimerManager.timeml4Type79 to rebuild this button's countdown.
		TimerManager.getTimer4Type79().start();
		// Runs 120000 ms (2 minutes) with ticks every 1020 ms; a tick with 119500 ms left shows
		// 119秒后可重发 because the integer division truncates.
		CountDownTimer timer = new CountDownTimer(1000 * 60 * 2, 1020) {
			@Override
			public void onTick(long millisUntilFinished) 
			{
				if (isFirstEnable) 
				{
					/* 将按钮变成不可点击 */
					mBtCkCode.setEnabled(false);
					mBtCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
					mBtCkCode.setTextColor(Color.GRAY);
					isFirstEnable = false;
				}
				
				/* 设置Button显示内容 */
				mBtCkCode.setText((millisUntilFinished / 1000) + "秒后可重发");
			}

			// Restores the clickable look and label; setTextSize(14) also undoes the size 13 set
			// by the resumed countdown in onResume.
			@Override
			public void onFinish() 
			{
				/* 设置Button显示内容 */
				isFirstEnable = true;
				mBtCkCode.setTextSize(14);
				mBtCkCode.setText(R.string.getCheckNum);
				/* 将按钮变成可点击 */
				mBtCkCode.setEnabled(true);
				mBtCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
				mBtCkCode.setTextColor(Color.WHITE);
				
			}
		};
		timer.start();
	}
	
	
	
	/**
	 * Same countdown as countDown, but it uses the new-phone button, its own TimerManager timer
	 * and isFirstEnable_new, so the two countdowns run independently.
	 */
	private void countDownNewPhone() 
	{
		/* 将按钮变成不可点击 */
		mBtNewPhoneInPutCkCode.setEnabled(false);
		TimerManager.getTimer4Type79_New().start();
		CountDownTimer timer = new CountDownTimer(1000 * 60 * 2, 1020) {
			@Override
			public void onTick(long millisUntilFinished) 
			{
				if (isFirstEnable_new) 
				{
					/* 将按钮变成不可点击 */
					mBtNewPhoneInPutCkCode.setEnabled(false);
					mBtNewPhoneInPutCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
					mBtNewPhoneInPutCkCode.setTextColor(Color.GRAY);
					isFirstEnable_new = false;
				}
				
				/* 设置Button显示内容 */
				mBtNewPhoneInPutCkCode.setText((millisUntilFinished / 1000) + "秒后可重发");
			}

			@Override
			public void onFinish() 
			{
				/* 设置Button显示内容 */
				isFirstEnable_new = true;
				mBtNewPhoneInPutCkCode.setTextSize(14);
				mBtNewPhoneInPutCkCode.setText(R.string.getCheckNum);
				/* 将按钮变成可点击 */
				mBtNewPhoneInPutCkCode.setEnabled(true);
				mBtNewPhoneInPutCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
				mBtNewPhoneInPutCkCode.setTextColor(Color.WHITE);
				
			}
		};
		timer.start();
	}
	
	
	@Override
	protected View getMainView() {
		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("绑定手机",new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// A nonzero TimerManager.timeml4Type79 becomes the duration in milliseconds of a fresh
		// old-phone countdown, e.g. 45000 gives 45 seconds; zero leaves both buttons as they are.
		if(TimerManager.timeml4Type79!=0)
		{
			CountDownTimer timer = new CountDownTimer(TimerManager.timeml4Type79, 1020) {
				@Override
				public void onTick(long millisUntilFinished) 
				{
					if (isFirstEnable) 
					{
						/* 将按钮变成不可点击 */
						mBtCkCode.setEnabled(false);
						// Text shrinks to 13 only in these resumed countdowns; onFinish sets it
						// back to 14.
						mBtCkCode.setTextSize(13);
						mBtCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
						mBtCkCode.setTextColor(Color.GRAY);
						isFirstEnable = false;
					}
					
					/* 设置Button显示内容 */
					mBtCkCode.setText((millisUntilFinished / 1000) + "秒后可重发");
				}
	
				@Override
				public void onFinish() 
				{
					/* 设置Button显示内容 */
					isFirstEnable = true;
					mBtCkCode.setTextSize(14);
					mBtCkCode.setText(R.string.getCheckNum);
					/* 将按钮变成可点击 */
					mBtCkCode.setEnabled(true);
					mBtCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
					mBtCkCode.setTextColor(Color.WHITE);
					
				}
			};
			timer.start();
			// The new-phone countdown is rebuilt only inside this branch, so it is restored only
			// when the old-phone remaining time is nonzero as well.
			if(TimerManager.timeml4Type79_new!=0)
			{
				CountDownTimer timer_new = new CountDownTimer(TimerManager.timeml4Type79_new, 1020) {
					@Override
					public void onTick(long millisUntilFinished) 
					{
						if (isFirstEnable_new) 
						{
							/* 将按钮变成不可点击 */
							mBtNewPhoneInPutCkCode.setEnabled(false);
							mBtNewPhoneInPutCkCode.setTextSize(13);
							mBtNewPhoneInPutCkCode.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
							mBtNewPhoneInPutCkCode.setTextColor(Color.GRAY);
							isFirstEnable_new = false;
						}
						
						/* 设置Button显示内容 */
						mBtNewPhoneInPutCkCode.setText((millisUntilFinished / 1000) + "秒后可重发");
					}
		
					@Override
					public void onFinish() 
					{
						/* 设置Button显示内容 */
						isFirstEnable_new = true;
						mBtNewPhoneInPutCkCode.setTextSize(14);
						mBtNewPhoneInPutCkCode.setText(R.string.getCheckNum);
						/* 将按钮变成可点击 */
						mBtNewPhoneInPutCkCode.setEnabled(true);
						mBtNewPhoneInPutCkCode.setBackgroundResource(R.drawable.select_btn_red_bottom);
						mBtNewPhoneInPutCkCode.setTextColor(Color.WHITE);
						
					}
				};
				timer_new.start();
			}
			
		}
	}
	
	/**
	 * Returns the typed number, or null after a toast when it is empty or shorter than 11
	 * characters; a 10-character entry yields null, while longer input passes unchanged.
	 */
	private String checkInputNum()
	{
		String phoneNum=mEtNewNumPhoneInput.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) 
		{
			Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			phoneNum=null;
		} else if (phoneNum.length()<11)
		{
			Toast.makeText(mContext, "手机号码位数不正确", Toast.LENGTH_SHORT).show();
			phoneNum=null;
		}
		return phoneNum;
	}
	
	/**
	 * Checks the old-phone code first and stops at the first empty field, so at most one toast
	 * shows; returns true only when both fields are non-empty.
	 */
	private boolean checkAll()
	{	
		boolean isOk=false;
		String  oldCheckCode=mEtCkCode.getText().toString();
		if(TextUtils.isEmpty(oldCheckCode))
		{
			Toast.makeText(mContext, "旧手机验证码不能为空", Toast.LENGTH_SHORT).show();
		}else
		{

			String  newCheckCode=mEtNewPhoneInPutCkCode.getText().toString();
			if(TextUtils.isEmpty(newCheckCode))
			{
				Toast.makeText(mContext, "新机验证码不能为空", Toast.LENGTH_SHORT).show();
			}else
			{
				isOk=true;
			}
		}
		return isOk;
		
	}
	/**
	 * Replaces the default back handling by opening the account overview, the same screen reached
	 * after a successful bind.
	 */
	public void onBackPressed() {
		Intent intent=new Intent(mContext,AccountOverviewActivity.class);
		startActivity(intent);
	}

	
}
