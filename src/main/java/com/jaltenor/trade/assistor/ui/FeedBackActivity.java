/*
 * Collects free-text feedback and submits it with the user token to the feedback service. The
 * button handler calls checkText, which shows a prompt and blocks empty input, then feedback sends
 * the request. On a 200 result it thanks the user and opens the account overview; otherwise it
 * shows the server message.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

	private EditText mEtFeedBack;

	private Button mBtFeedBack;

	private Context mContext;

	private View mRootView;

	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = this;
		mRootView = View.inflate(mContext, R.layout.feedback_activity,
				null);
		initView();
		return mRootView;
	}
	

	private void initView() {
		mEtFeedBack = (EditText)mRootView
				.findViewById(R.id.etFeedBack);
		mBtFeedBack = (Button)mRootView.findViewById(R.id.btFeedBack);

		mBtFeedBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mEtFeedBack.getText().toString();
				if(checkText(content)) {
					feedback(content);
				}
				
			}
			
		});
	}
	
	
	protected void feedback(String content) {
		Map<String, String> parms = new HashMap<String, String>();
		// The request carries the user token and the typed text as form parameters.
		parms.put("token",UriHelper.getToken());
		parms.put("content", content);
		DetailModelUtil.getData(UriHelper.getFeedBackUri(), parms,
				new AbstractDataCallback<JSONObject>(null, mContext) {
					@Override
					public void onSucess4JSONObject(JSONObject t,int resultCode,String resultMsg) {
						// Only a result code of 200 counts as success; any other code shows the
						// message returned with it.
						if(resultCode == 200){
							Toast.makeText(mContext, "提交成功，非常感谢您的反馈", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent ();
							intent.setClass(mContext, AccountOverviewActivity.class);
							startActivity(intent);
						}else{
							Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT).show();
						}
						
					}

					@Override
					public void onError(Throwable throwable) {
						super.onError(throwable);
						throwable.printStackTrace();
					}

					@Override
					public void onSuccess(JSONObject t) {
					}
				});

		
	}

	protected boolean checkText(String text) {
		boolean flag =false;
		// Empty input shows a prompt and returns false, so no request is sent.
		if(TextUtils.isEmpty(text)) {
			Toast.makeText(mContext, "请输入您需要反馈的问题", Toast.LENGTH_SHORT).show();
		}else {
			flag = true;
		}
		
		return flag;
	}


	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("问题反馈 ",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
	}
	@Override
    public void onBackPressed() {
		// Back opens the home screen.
		Intent intent = new Intent ();
		intent.setClass(mContext, HomeActivity.class);
		startActivity(intent);
	}
	
}
