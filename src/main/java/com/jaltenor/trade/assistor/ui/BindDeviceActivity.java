/*
 * Verifies a device binding by SMS code and then logs the user in. The phone number, password, uid
 * and an optional target screen name arrive as Intent extras, and the title shows the number with
 * its middle characters masked. The get-code button sends an SMS request and locks itself behind a
 * 120-second countdown; onResume starts another countdown from TimerManager.timeml when that value
 * is nonzero. Both countdowns share isFirstEnable, so the greyed style is applied once per run.
 * Submitting sends the code with the device IMEI, uid and password, and a resultCode of 200 leads
 * to isAcceptLogin, which stores the token, updates the app's login state and opens the target
 * screen.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.LoginTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.BaiduPushUtil;
import com.jaltenor.trade.assistor.util.Logger;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.TimerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定验证设备页面逻辑
 */
public class BindDeviceActivity extends BaseActivity {

	/**
	 * True until the first tick of a countdown restyles the button; onFinish sets it back so the
	 * next countdown restyles again.
	 */
	protected boolean isFirstEnable = true;

	private Context mContext;
	private String phoneNum;//手机号
	private String passWord;//密码
	private String uid;
	private TextView getCkNum, tvPhoneNum;
	private Button submit;
	View view;
	private EditText inputCkCode;
	/**
	 * Chooses the screen opened after a successful binding; see isAcceptLogin.
	 */
	private String skipActivityName;

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
        phoneNum=getIntent().getStringExtra("phoneNum");
        passWord=getIntent().getStringExtra("passWord");
        uid=getIntent().getStringExtra("uid");
        //跳转到哪个界面的标识 
        skipActivityName=getIntent().getStringExtra("skipActivityName");
    
		view = View.inflate(getApplicationContext(),
				R.layout.bind_device_activity, null);
		// initView runs before setEvent, because setEvent uses the views that initView looks up.
		initView(view); // 初始化界面
		setEvent();
		return view;
	}
    /**
     * 返回隐藏中间数字的手机号，用*代替
     * @return
     */
	private String getPwStyleNum(){
		// Keeps the first three characters and the last one and masks the rest; for example,
		// "12345678901" becomes "123*******1". A number of four characters or fewer comes back
		// unchanged, because the loop starts at index 3.
		char[] cArray=phoneNum.toCharArray();
		for (int i = 3,j=cArray.length-1; i < j; i++) {
			cArray[i]='*';
		}
		return String.valueOf(cArray);
	}
	
	private void setEvent() {
		getCkNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//请求短信验证码
				Map<String, String> map = new HashMap<String, String>();
		 	    //会员ID
			    map.put("uid",uid);
				map.put("phoneNum", phoneNum);
				map.put("type", String.valueOf(73)); //短信的类型
				Logger.w("BaseActivity","参数"+map.toString());
				final DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get()
						.getRequestQueue(),UriHelper.getSendCheckCodeUri(), JaltenorApp.get()
						.getApiContext(), map);
				model.addChangedListener(new ChangedListener() {
					@Override
					public void onError(Throwable ex) {
						Toast.makeText(mContext,"对不起，请求短信验证码失败",
								Toast.LENGTH_LONG).show(); 
						setLoadingBarVisibility(View.GONE);
				   }

				   @Override
				   public void onChanged() {
					try {
					  JSONObject json=model.getData();
					  int code=json.optInt("resultCode");
					  // A 200 result needs no further action, because the countdown started below
					  // is already running.
					  if (code == 200) {
					  } else {
						  Toast.makeText(mContext,
									"对不起，请求短信验证码失败", Toast.LENGTH_LONG)
									.show();
					  }
				  } catch (Exception e) {
					setLoadingBarVisibility(View.GONE);
					Toast.makeText(mContext, "对不起，请求短信验证码失败",
							Toast.LENGTH_LONG).show();
				 }
			    }
				});
				// The button is disabled and the countdown starts right after the request is sent,
				// without waiting for the response, so the button stays locked for 120 seconds
				// whatever the result.
				model.startLoad();
				getCkNum.setEnabled(false);
				//120秒的timer时间
                TimerManager.getTimer().start();
				// Ticks about every second for 120 s and shows whole seconds left, so 119500 ms
				// shows "119秒后可重发"; onFinish restores the original text, size and style and
				// re-enables the button.
				CountDownTimer countDownTimer = new CountDownTimer(120000, 1020) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (isFirstEnable) {
							getCkNum.setEnabled(false);
							getCkNum.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
							getCkNum.setTextColor(Color.GRAY);
							isFirstEnable = false;
						}
						getCkNum.setText(millisUntilFinished / 1000 + "秒后可重发");
					}

					@Override
					public void onFinish() {
						isFirstEnable = true;
						getCkNum.setTextSize(14);
						getCkNum.setText(R.string.getCheckNum);
						getCkNum.setEnabled(true);
						getCkNum.setBackgroundResource(R.drawable.select_btn_red_bottom);
						getCkNum.setTextColor(Color.WHITE);
					}

				};
				countDownTimer.start();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//绑定手机验证功能
		    	String smsCode=inputCkCode.getText().toString();
		    	// An empty code stops here with a prompt, and no request is sent.
		    	if(TextUtils.isEmpty(smsCode)){
					Toast.makeText(mContext, "请输入校验码",
							Toast.LENGTH_SHORT).show();
				}else{
				Map<String, String> map = new HashMap<String, String>();
				map.put("checkCode", smsCode);
				//imei
				map.put("deviceId",JaltenorApp.get().getApiContext().getImei());
				//会员ID
				map.put("uid", uid);
				Logger.w("BaseActivity",map.toString());
				//登录的密码
			    map.put("pwd", passWord);
				// Sends checkCode, deviceId (the IMEI from the API context), uid and pwd to the
				// bind-device URI; the reply is parsed into a LoginTO.
				final DetailModel<LoginTO> model = new DetailModel<LoginTO>(JaltenorApp
						.get().getRequestQueue(),UriHelper.getBindDeviceId(), JaltenorApp.get()
						.getApiContext(), map);
				model.addChangedListener(new ChangedListener() {
					@Override
					public void onError(Throwable ex) {
						Toast.makeText(mContext, "校验码无效",
								Toast.LENGTH_LONG).show(); 
						setLoadingBarVisibility(View.GONE);
					}
					@Override
					public void onChanged() {
						try {
							LoginTO to=model.getData();
							// Any exception while reading the result, including a null LoginTO,
							// lands in the catch block and is shown as an invalid code.
							if (to.resultCode == 200) {
								Toast.makeText(mContext, "短信验证中，请稍候  ",Toast.LENGTH_SHORT).show();
								isAcceptLogin(to);
							} else {
								Toast.makeText(mContext, "校验码无效",Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							setLoadingBarVisibility(View.GONE);
							Toast.makeText(mContext, "校验码无效",Toast.LENGTH_LONG).show();
					}
					}
				});
				model.startLoad();
		   }
			}
		});
	}
	 /**
     * 保存token的key
     * @return
     */
    private String getRatingAddedKey() {
    	// The key under which isAcceptLogin stores the token in preferences.
    	String key="TOKEN";
		return key;
    }
    

	
	/**
	 * 处理绑定验证结果，成功则保存登录信息并跳转
	 * @param to
	 */
	private void isAcceptLogin(LoginTO to) {
	       PreferenceUtil preferenceUtil= PreferenceUtil.getInstance(this);
	       // Repeats the 200 check made by the caller, so this method also handles a failed result
	       // on its own.
	       if (to.resultCode == 200) { // 服务器验证成功
			
                //百度推送注册加入的别名
				//取得应用服务器返回的loginInfo
				new BaiduPushUtil(mContext).addBaiduCloudUser(String.valueOf(to.userId), JaltenorApp.baiduPush_userId, JaltenorApp.baiduPush_channelId, mContext.getPackageName());
				//将获得的Token存在PreFereence中
		        preferenceUtil.saveString(getRatingAddedKey(),to.token);
		        // The token and uid are kept both in preferences (keys "TOKEN" and "APPUID") and
		        // in JaltenorApp's fields, and isLogin is set before startCheckNewMsg is called.
		        JaltenorApp app=JaltenorApp.get();
				JaltenorApp.token=to.token;
				app.uid=to.userId;
				preferenceUtil.saveLong("APPUID",app.uid);
				Toast.makeText(mContext, "验证成功  ",Toast.LENGTH_SHORT).show();
				JaltenorApp.isLogin=true;
				JaltenorApp.nickname=to.nickname;
				JaltenorApp.isInitPhoneMember=to.isInitPhoneMember;
                app.startCheckNewMsg();
                Intent intent=new Intent();
                Logger.w("BaseActivity","绑定的手机号"+to.phoneNum);
			    // The null check comes first so that equals is never called on null; a null or
			    // unrecognised name opens HomeActivity.
			    if (skipActivityName == null) {
					intent.setClass(mContext,HomeActivity.class);
				} else if (skipActivityName.equals("IMActivity")) {
					intent.setClass(mContext,IMActivity.class);
				} else if (skipActivityName.equals("MessageListActivity")) {
					intent.setClass(mContext,MessageListActivity.class);
				} else {
					intent.setClass(mContext,HomeActivity.class);
				}
                startActivity(intent);
		        setLoadingBarVisibility(View.GONE);
				
			} else {
				Toast.makeText(mContext, "验证失败",Toast.LENGTH_SHORT).show();
				setLoadingBarVisibility(View.GONE);
			
			}

	}

	/**
	 * 初始化界面
	 * 
	 * @param view
	 */
	private void initView(View view) {
		inputCkCode = (EditText) view
				.findViewById(R.id.et_BD_inputCkCode);
		getCkNum = (TextView) view
				.findViewById(R.id.tv_BD_getCkNum);
		tvPhoneNum=(TextView) view.findViewById(R.id.tv_BD_Title);
		submit=(Button) view.findViewById(R.id.bt_BD_Submit);
		String pwPhoneNum=getPwStyleNum();
	    tvPhoneNum.setText(getResources().getString(R.string.bindDeviceTitle)+"  "+pwPhoneNum);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		//短信验证
		getNavigationBarWidget().setCustomStyle("短信验证", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// Starts the lock countdown for TimerManager.timeml milliseconds whenever that value is
		// nonzero; unlike the countdown in setEvent, its first tick also shrinks the text to size
		// 13.
		if (TimerManager.timeml !=0) {
			CountDownTimer countDownTimer=new CountDownTimer(TimerManager.timeml, 1020) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (isFirstEnable) {
						getCkNum.setEnabled(false);
						getCkNum.setTextSize(13);
						getCkNum.setBackgroundResource(R.drawable.btn_findpwd_login_pressed);
						getCkNum.setTextColor(Color.GRAY);
						isFirstEnable = false;
					}
					getCkNum.setText(millisUntilFinished / 1000 + "秒后可重发");
				}

				@Override
				public void onFinish() {
					isFirstEnable = true;
					getCkNum.setTextSize(14);
					getCkNum.setText(R.string.getCheckNum);
					getCkNum.setEnabled(true);
					getCkNum.setBackgroundResource(R.drawable.select_btn_red_bottom);
					getCkNum.setTextColor(Color.WHITE);
				}

			};
			countDownTimer.start();
		}
		
	}

}
