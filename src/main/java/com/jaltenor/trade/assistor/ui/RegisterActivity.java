/*
 * Drives a sign-up screen. It inflates a scroll view with user name, login password and pay
 * password fields, and checks the user name against the server as it is typed. On submit it
 * validates all three fields locally, then posts them with the device id and with the SMS code and
 * phone number handed in by the launching intent. Each edit rebuilds the name-check model, and all
 * of these models share registerNickNameListener, whose attachment is tracked by a flag. A
 * successful result is written to preferences, the local store and static app state before the
 * home screen opens.
 */
package com.jaltenor.trade.assistor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dorrevik.android.base.DLog;
import com.dorrevik.android.base.R;
import com.dorrevik.android.base.data.model.ChangedListener;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.db.DataStore;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.RegistResultTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.SlipButton;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {
	/**
	 * Set to the activity itself, which is why closeSoftKeyBoard can cast it back to Activity.
	 */
	private Context mContext;
	private String mDeviceId;
	/**
	 * Filled from the smsCheckCode and phoneNum extras of the launching intent; a missing extra
	 * leaves null, which is then put into the registration request unchanged.
	 */
	private String mVerificationCode;
	private String mPhoneNumber;

	private Button mRegisterNow;
	private AutoCompleteTextView mRegisterUserName;
	private AutoCompleteTextView mRegisterUserPassword;
	private AutoCompleteTextView mRregisterPayPassword;
	
	/**
	 * Root of the inflated layout; it is returned as the screen's content and used to look up
	 * every field.
	 */
	private ScrollView mScrollView;

	// 注册协议
	private boolean mIsRegisterClause = true;
	// 是否有输入框焦点监听  当后台已返回了数据 第二次没有输入不再显示
	private boolean mFocusChangeListenerFlag;
	// 判断用户名是否存在的model 如果已存在model有不应该再操作了
	private DetailModel<JSONObject> mRegisterNickNameModel;
	
	// 是否已经有完成model 防止出现多次添加  当一个UI有多个层次进行操作
	private boolean mRNNModelHasListenerFlag;

    @Override
    protected View getMainViewInOnCreateMethod() {
    	super.getMainViewInOnCreateMethod();
    	mDeviceId = JaltenorApp.get().getApiContext().getImei();
        mContext = this;
        Intent intent = getIntent();
        mVerificationCode = intent.getStringExtra("smsCheckCode");
        mPhoneNumber = intent.getStringExtra("phoneNum");
        // initView must run before setEvent, because setEvent attaches listeners to the views that
        // initView looks up.
        initView();
        setEvent();
        return mScrollView;
    }
    
    @Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
        // Title and back action are re-applied on every resume, so they are set even when the
        // activity returns from the background.
        getNavigationBarWidget().setCustomStyle("用户注册", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
		        onBackPressed();
			}
		});
        closeSoftKeyBoard();
	}
	
	private void initView() {
		mScrollView = (ScrollView)View.inflate(getApplicationContext(), R.layout.register_activity, null);
		mRegisterUserName = (AutoCompleteTextView) mScrollView.findViewById(R.id.register_user_name);
		mRegisterUserPassword = (AutoCompleteTextView) mScrollView.findViewById(R.id.register_user_password);
		mRregisterPayPassword = (AutoCompleteTextView) mScrollView.findViewById(R.id.register_user_pay_password);
		mRegisterNow = (Button) mScrollView.findViewById(R.id.register_confirm);
		SlipButton slipswitch_register_user_password = (SlipButton)mScrollView.findViewById(R.id.slipswitch_register_user_password);
		slipswitch_register_user_password.SetOnChangedListener(new SlipButton.OnChangedListener() {
			public void OnChanged(boolean CheckState) {
				// A checked switch shows the password as plain text; unchecked masks it again.
				if (CheckState) {
					mRegisterUserPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					mRegisterUserPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// After the transformation is swapped, the cursor is put after the last character;
				// the length check skips this for empty text.
				CharSequence text = mRegisterUserPassword.getText();
				if (text instanceof Spannable) {
					if(text.length()>0){
						Spannable spanText = (Spannable)text; 
						Selection.setSelection(spanText, text.length()); 
					} 
				} 
			}
		});
		SlipButton slipswitch_register_user_pay_password = (SlipButton)mScrollView.findViewById(R.id.slipswitch_register_user_pay_password);
		slipswitch_register_user_pay_password.SetOnChangedListener(new SlipButton.OnChangedListener() {
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					mRregisterPayPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					mRregisterPayPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				CharSequence text = mRregisterPayPassword.getText();
				if (text instanceof Spannable) {
					if(text.length()>0){
						Spannable spanText = (Spannable)text; 
						Selection.setSelection(spanText, text.length()); 
					} 
				} 
			}
		});
	}
	
	private void setEvent() {
        mRegisterUserName.addTextChangedListener(new TextWatcher() {
			// For one edit, onTextChanged runs before afterTextChanged, so the listener is
			// detached from the old model here before afterTextChanged builds a new one. Clearing
			// the attach flag lets the new model receive the listener. Clearing the focus flag
			// keeps name-taken toasts silent while typing, and the colour resets to black.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mFocusChangeListenerFlag = false;
		        mRegisterUserName.setTextColor(Color.BLACK);
		        if(mRNNModelHasListenerFlag && mRegisterNickNameModel != null) {
		        	mRegisterNickNameModel.removeChangedListener(registerNickNameListener);
		        	mRNNModelHasListenerFlag = false;
		        }
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			public void afterTextChanged(Editable s) {
				// A fresh existence check is issued for each non-empty edit, e.g. typing "ab"
				// sends one request for "a" and one for "ab"; clearing the field leaves the
				// previous model in place.
				if(TextUtils.isNotEmpty(s.toString())) {
			        Map<String, String> map = new HashMap<String, String>();
			        map.put("nickname", s.toString());
			        mRegisterNickNameModel = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(), 
			        														UriHelper.getRegisterNameIsExistUri(), 
			        														JaltenorApp.get().getApiContext(), 
			        														map);
			        if(!mRNNModelHasListenerFlag) {
			        	mRegisterNickNameModel.addChangedListener(registerNickNameListener);
			        	mRNNModelHasListenerFlag = true;
			        }
		        	mRegisterNickNameModel.startLoad();
				}
			}
		});
        
        // Any focus change lets later results show a toast; losing focus reloads the latest model
        // so the final name is checked again.
        mRegisterUserName.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				mFocusChangeListenerFlag = true;
				if (!hasFocus) {
					if(mRegisterNickNameModel != null) {
						mRegisterNickNameModel.addChangedListener(registerNickNameListener);
						mRegisterNickNameModel.startLoad();
					}
				} 
			}
        });
        
        mRegisterUserPassword.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				
			}
        });
        
        mRegisterNow.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
			
				// Rules run in order, and the first failure shows a toast and returns before any
				// network call.
				String name = mRegisterUserName.getText().toString();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
					return;
				} else if(name.length() < 2){    // 验证用户名长度不少于2位
					Toast.makeText(mContext, "登录名长度2-10位", Toast.LENGTH_SHORT).show();
					return;
				}else{                         // 验证用户名字符是否是字母、数字或者汉字
					Pattern pattern = Pattern.compile("[a-zA-Z0-9\u4e00-\u9fa5]+");
					Matcher matcher = pattern.matcher(name);
					if (!matcher.matches()) {
						Toast.makeText(RegisterActivity.this, "请输入正确用户名 ", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				String password = mRegisterUserPassword.getText().toString();
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				} else if(password.length() < 4) {     // 验证密码长度不少于4位
					Toast.makeText(mContext, "密码长度为4-20", Toast.LENGTH_SHORT).show();
					return;
				} else {                             // 验证密码字符是否是数字或者字母
					Pattern pattern = Pattern.compile("[a-zA-Z0-9]+");
					Matcher matcher = pattern.matcher(password);
					if (!matcher.matches()) {
						Toast.makeText(RegisterActivity.this, "请输入正确密码 ", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				// 支付密码验证
				String payPassword = mRregisterPayPassword.getText().toString();
				if (TextUtils.isEmpty(payPassword)) {
					Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				} else if(payPassword.length() < 4) {           // 验证支付密码长度不少于4位
					Toast.makeText(mContext, "密码长度为4-20", Toast.LENGTH_SHORT).show();
					return;
				} else {                                       // 验证支付密码字符是否是数字或者字母
					Pattern pattern = Pattern.compile("[a-zA-Z0-9]+");
					Matcher matcher = pattern.matcher(payPassword);
					if (!matcher.matches()) {
						Toast.makeText(RegisterActivity.this, "请输入正确支付密码 ", Toast.LENGTH_SHORT).show();
						return;
					} else if (payPassword.equals(password)) {
						Toast.makeText(RegisterActivity.this, "支付密码与登录密码不能相同", Toast.LENGTH_SHORT).show();
						return;
					}
				}
					
				if(!mIsRegisterClause) {
					Toast.makeText(mContext, "请勾选魔游游服务条款", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Connectivity is checked only after all local rules pass, and before the loading
				// bar is shown.
				if(!Utils.isNetworkConnected(RegisterActivity.this)){
					Toast.makeText(RegisterActivity.this, "网络不给力啊，检查一下网络连接吧 ", Toast.LENGTH_SHORT).show();
					return;
				}
				setLoadingBarVisibility(View.VISIBLE);
				
				Toast.makeText(RegisterActivity.this, "注册中，请稍候  ", Toast.LENGTH_SHORT).show();
				// Request fields sent to the register URI; recommendUid is always sent empty.
				Map<String, String> map = new HashMap<String, String>();
				map.put("password", password);
				map.put("payPassword", payPassword);
				map.put("name", name);
				map.put("deviceId", mDeviceId);
				map.put("checkCode", mVerificationCode);
				map.put("phoneNum", mPhoneNumber);
				map.put("recommendUid", "");
				final DetailModel<RegistResultTO> registerModel = new DetailModel<RegistResultTO>(JaltenorApp.get().getRequestQueue(), 
																								UriHelper.getRegisterUri(), 
																								JaltenorApp.get().getApiContext(), 
																								map);
			
				// Each click gets its own model, declared final so this listener can read its
				// data.
				registerModel.addChangedListener(new ChangedListener() {
					public void onChanged() {
						RegistResultTO to = registerModel.getData();

						String message;
						// Only resultCode 200 stores the login; in both cases a non-empty
						// resultMsg from the server replaces the default message.
						if (200 == to.resultCode) {
							message = "注册成功";
							saveLoginResult(to);
						} else {
							message = "注册失败";
						}
						if(TextUtils.isNotEmpty(to.resultMsg)) {
							message=to.resultMsg;
						}
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
						setLoadingBarVisibility(View.GONE);
					}
					
					@Override
					public void onError(Throwable ex) {
						// The loading bar is hidden on both the success and the error path, so it
						// never stays visible after a response.
						DLog.e("registerModel.onError ", ex.getMessage(),ex);
						setLoadingBarVisibility(View.GONE);
					}
				});
				registerModel.startLoad();
			}
		});
	}

	/**
	 * Shared by every name-check model. It reads mRegisterNickNameModel when called, so it always
	 * inspects the latest model's data.
	 */
	ChangedListener registerNickNameListener = new ChangedListener() {
		public void onChanged() {
			try {
				JSONObject js = mRegisterNickNameModel.getData();
				// A missing resultCode becomes -1 and counts as not taken. The name turns red only
				// for code 200 with isExist true, and it toasts only if a focus change happened
				// since the last edit.
				int code = js.optInt("resultCode", -1);
				boolean isExist = js.optBoolean("isExist");
				if (code == 200 && isExist) {
					mRegisterUserName.setTextColor(Color.RED);
					if(mFocusChangeListenerFlag) {
						Toast.makeText(RegisterActivity.this, "该用户名已被注册  ", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onError(Throwable ex) {
			DLog.e("registerModel.onError ", ex.getMessage(),ex);
		}
	};
	
	/**
	 * Order matters: app.uid is assigned before saveLong reads it back for the APPUID key.
	 */
	private void saveLoginResult(RegistResultTO to) {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);
		preferenceUtil.saveString("TOKEN", to.token);

		JaltenorApp app = JaltenorApp.get();
		JaltenorApp.token = to.token;
		app.uid = to.userId;
		preferenceUtil.saveLong("APPUID", app.uid);
		JaltenorApp.isLogin = true;

		JaltenorApp.nickname = to.nickname;

		app.startCheckNewMsg();
		// User name and password are read from the fields when the result arrives, not from the
		// request map.
		String userName = mRegisterUserName.getText().toString();
		String Password = mRegisterUserPassword.getText().toString();

		// The password is stored only in its TextUtils.encode form, both here and in preferences
		// below.
		DataStore.getInstance(this).logLogin(to.userId, userName, TextUtils.encode(Password), to.nickname, System.currentTimeMillis());

		preferenceUtil.saveString("USERNAME", userName);
		// Keys are prefixed with the user name, so each account keeps its own saved-password flag
		// and value.
		preferenceUtil.saveBoolean(userName+ "_IS_SAVE_PWD", true);
		preferenceUtil.saveString(userName+ "_PASSWORD", TextUtils.encode(Password));
		preferenceUtil.remove("skip");
		Intent intent = new Intent();
		intent.setClass(mContext, HomeActivity.class);
		// The home screen is started only from this success path.
		startActivity(intent);
		if (TextUtils.isEmpty(preferenceUtil.getString("GesturePw", ""))) {
		}
	}

	/**
	 * Opens the URL stream on the calling thread and decodes it; on IOException it logs and
	 * returns null, and "image.gif" is only the source name given to createFromStream.
	 */
	private Drawable loadImageFromNetwork(String imageUrl) {
		Drawable drawable = null;
		try {
			drawable = Drawable.createFromStream(new URL(imageUrl)
					.openStream(), "image.gif");
		} catch (IOException e) {
			DLog.e("registerModel.onError ", e.getMessage(),e);
		}
		return drawable;
	}
	
    protected void onPause() {
    	super.onPause();
    	
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    }

    /**
     * Hides the keyboard only when a view has focus, since the window token comes from that
     * focused view.
     */
    private void closeSoftKeyBoard(){
    	InputMethodManager inputManager =  
         (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 	
		if ( ((Activity)mContext).getCurrentFocus()!= null ){
			  inputManager.hideSoftInputFromWindow(((Activity)mContext).getCurrentFocus()
			          .getWindowToken(),
			          InputMethodManager.HIDE_NOT_ALWAYS);
		} 
	}

}
