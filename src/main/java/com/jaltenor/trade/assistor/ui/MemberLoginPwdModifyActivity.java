/*
 * Handles the login-password change screen. It inflates the layout and wires a switch that shows
 * or masks the new password. On submit, checkPw validates both fields before the token, old
 * password and new password are posted through DetailModelUtil. A 200 result refreshes a stored
 * password only if one already exists, then opens MemberInfoActivity; any other result toasts the
 * server message. Both the title-bar back button and the hardware back key open
 * MemberInfoActivity.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.SlipButton;
import com.jaltenor.trade.assistor.ui.widget.SlipButton.OnChangedListener;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MemberLoginPwdModifyActivity extends BaseActivity {
	private View mView;
	private Context mContext;
	private EditText mEtOldPwInput;
	private EditText mEtNewPwInput;
	private SlipButton mSlipswitchNewPw;
	private Button mModifyPayPwSumbit;

	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		// mContext must be set before inflating and before initView, because both the layout and
		// every listener created there use it.
		mContext = this;
		mView = View.inflate(mContext,
				R.layout.member_loginpwd_modify_activity, null);
		initView();
		return mView;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity with the application object on each resume, before the title bar
		// is styled and its back button is routed to onBackPressed.
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("修改登录密码", new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initView() {
		mEtOldPwInput = (EditText) mView
				.findViewById(R.id.etUpDataOldPwInput);
		mEtNewPwInput = (EditText) mView
				.findViewById(R.id.etUpDataLoginPwNewInput);
		mSlipswitchNewPw = (SlipButton) mView.findViewById(R.id.slipswitchNewPw);
		mSlipswitchNewPw.SetOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				// A checked switch shows the new password as plain text; an unchecked one masks it
				// again.
				if (CheckState) {
					mEtNewPwInput.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					mEtNewPwInput.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
				// After the display mode changes, this moves the caret to the end of the text; the
				// length check skips empty text, where there is nothing to place it after.
				CharSequence text = mEtNewPwInput.getText();
				if (text instanceof Spannable) {
					if (text.length() > 0) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}
			}
		});
		mModifyPayPwSumbit = (Button) mView.findViewById(R.id.UpDataLoginPwNewSumbit);
		mModifyPayPwSumbit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkPw shows its own toast on failure, so the click just stops here.
				if (!checkPw()) {
					return;
				}
				// The request carries the app token and both passwords exactly as typed.
				Map<String, String> p = new HashMap<String, String>();
				p.put("token", JaltenorApp.token);
				p.put("oldPwd", mEtOldPwInput.getText().toString());
				p.put("pwd", mEtNewPwInput.getText().toString());

				DetailModelUtil.getData(UriHelper.getSetLoginPwdUri(), p,
						new AbstractDataCallback<JSONObject>(null, mContext) {
							// Left empty; the result is handled in onSucess4JSONObject, which
							// receives the result code and message.
							@Override
							public void onSuccess(JSONObject t) {

							}

							@Override
							public void onSucess4JSONObject(JSONObject t,
									int resultCode, String resultMsg) {
								if (resultCode == 200) {
									// a saved password (auto-login) follows the change
									PreferenceUtil prefs = PreferenceUtil.getInstance(mContext);
									// If no USERNAME is stored, username is "" and the key checked
									// below becomes "_PASSWORD".
									String username = prefs.getString("USERNAME", "");
									// Only an existing non-empty saved password is replaced, e.g.
									// username "u1" checks key "u1_PASSWORD". The new value is
									// TextUtils.encode of the new password, so a user who never
									// saved one stays without one.
									if (com.jaltenor.trade.assistor.util.TextUtils.isNotEmpty(prefs.getString(username + "_PASSWORD", "")))
										prefs.saveString(username + "_PASSWORD", com.jaltenor.trade.assistor.util.TextUtils.encode(mEtNewPwInput.getText().toString()));
									Toast.makeText(mContext, "设置成功",
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(mContext,
											MemberInfoActivity.class);
									mContext.startActivity(intent);
								} else {
									Toast.makeText(mContext, resultMsg,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		});
	}
	
	/**
	 * Checks run in order: old empty, old shorter than 4, new empty, new shorter than 4. The first
	 * failure toasts and returns false, so an old password "abc" (length 3) fails before the new
	 * field is read.
	 */
	protected boolean checkPw() {
		boolean mibool=false;
		String pw = mEtOldPwInput.getText().toString();
		if(com.jaltenor.trade.assistor.util.TextUtils.isEmpty(pw)){
			Toast.makeText(mContext, "旧密码不允许为空",
					Toast.LENGTH_SHORT).show();
			return mibool;
		} 
		if(pw.length() < 4){
			Toast.makeText(mContext, "密码位数不能小于4位",
					Toast.LENGTH_SHORT).show();
			return mibool;
		}
		
		String pw2 = mEtNewPwInput.getText().toString();

		if(com.jaltenor.trade.assistor.util.TextUtils.isEmpty(pw2)){
			Toast.makeText(mContext, "新密码不允许为空",
					Toast.LENGTH_SHORT).show();
			return mibool;
		}
		if(pw2.length() < 4){
			Toast.makeText(mContext, "密码位数不能小于4位",
					Toast.LENGTH_SHORT).show();
			return mibool;
		}
		
		mibool=true;
		return mibool;
	}

	@Override
	public void onBackPressed() {
		// Opens MemberInfoActivity without calling super.onBackPressed, so this method itself does
		// not finish the screen.
		Intent intent = new Intent(mContext, MemberInfoActivity.class);
		startActivity(intent);
	}

}
