/*
 * Lets a member change the pay password by entering the old and new ones. The submit button runs
 * checkPw, and only if it passes posts token, oldPwd and pwd to the set-by-old-password URI. A 200
 * result shows a toast and opens MemberInfoActivity; any other result shows the server's message.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.MemberInfoActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 根据原密码设置密码 视图
 * 
 */
public class MemberPayPwdOldPwdView extends LinearLayout {

	private View mView;
	private EditText mEtOldPwInput;
	private EditText mEtNewPwInput;
	private Button mModifyPayPwSumbit;
	private Context mContext;

	public MemberPayPwdOldPwdView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	private void initView() {
		// Passing this as the root attaches the form to this view.
		mView = View.inflate(mContext, R.layout.member_paypwd_oldpw, this);
		mEtOldPwInput = (EditText) mView.findViewById(R.id.etOldPwInput);
		mEtNewPwInput = (EditText) mView.findViewById(R.id.etNewPwInput);
		mModifyPayPwSumbit = (Button) mView.findViewById(R.id.modifyPayPwSumbit);
		mModifyPayPwSumbit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent unless both fields pass checkPw.
				if (checkPw()) {
					Map<String, String> map = new HashMap<String, String>();
					// The token comes from a static field on the application class, not from
					// UriHelper.getToken.
					map.put("token", JaltenorApp.token);
					map.put("oldPwd", mEtOldPwInput.getText().toString());
					map.put("pwd", mEtNewPwInput.getText().toString());
					DetailModelUtil.getData(UriHelper.getSetPayPwdbyOldPwdUri(),
							map, new AbstractDataCallback<JSONObject>(null,
									mContext) {
								@Override
								public void onSuccess(JSONObject t) {
								}

								@Override
								public void onSucess4JSONObject(JSONObject t,
										int resultCode, String msg) {
									// On success MemberInfoActivity is started; this view does not
									// close itself.
									if (resultCode == 200) {
										Toast.makeText(mContext, "设置成功",
												Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(mContext,
												MemberInfoActivity.class);
										mContext.startActivity(intent);

									} else {
										// On failure the server message is shown as it is, even if
										// empty.
										Toast.makeText(mContext, msg,
												Toast.LENGTH_SHORT).show();
									}
								}

							});

				}
			}
		});
	}

	/**
	 * 检查旧密码和新密码是否有效，无效时弹出提示
	 */
	protected boolean checkPw() {
		// result stays false until all four checks pass. Each check returns at its first failure
		// with its own toast, so only one toast appears. For example, an old password "123"
		// (length 3) fails before the new one is read.
		boolean result = false;
		String oldPw = mEtOldPwInput.getText().toString();
		if (TextUtils.isEmpty(oldPw)) {
			Toast.makeText(mContext, "旧密码不允许为空", Toast.LENGTH_SHORT).show();
			return result;
		}
		// The same minimum of 4 characters applies to both passwords, with no upper limit and no
		// check that they differ.
		if (oldPw.length() < 4) {
			Toast.makeText(mContext, "密码位数不能小于4位", Toast.LENGTH_SHORT).show();
			return result;
		}
		String newPw = mEtNewPwInput.getText().toString();
		if (TextUtils.isEmpty(newPw)) {
			Toast.makeText(mContext, "新密码不允许为空", Toast.LENGTH_SHORT).show();
			return result;
		}
		if (newPw.length() < 4) {
			Toast.makeText(mContext, "密码位数不能小于4位", Toast.LENGTH_SHORT).show();
			return result;
		}

		result = true;
		return result;
	}

}
