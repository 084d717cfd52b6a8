/*
 * Starts a password reset by checking the phone number with TextUtils.isMobile and posting it to
 * the find-password address. On a 200 reply it opens ResetPasswordStep2Activity with the number as
 * "phoneNum"; otherwise it toasts the server's message. A prompt below the form turns its HTML
 * link into a custom span that opens a fixed web page for other recovery methods. Back, from the
 * device or the navigation bar, goes to HomeActivity instead.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPasswordStep1Activity extends BaseActivity {
	
	private EditText mEtResetPwPhone;
	private View mBtResetPwEnter;
	private TextView mTvResetPwPrompt;
	private Context mContext;
	private View mRootView;
	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = this;	
		mRootView = View.inflate(mContext, R.layout.reset_password_step1_activity, null);
		initView();
		return mRootView;
	}

	private void initView() {
		mEtResetPwPhone = (EditText)mRootView.findViewById(R.id.etResetPwPhone);
		mBtResetPwEnter = (Button)mRootView.findViewById(R.id.btResetPwEnter);
		mBtResetPwEnter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = mEtResetPwPhone.getText().toString();
				// Numbers that fail the check never reach the network; a toast asks for a correct
				// number instead.
				if(TextUtils.isMobile(content)){
					Map<String, String> parms = new HashMap<String, String>();
					parms.put("phoneNum", mEtResetPwPhone.getText().toString());
					DetailModelUtil.getData(UriHelper.getToFindPasswordUri(),parms, new AbstractDataCallback<JSONObject>(null, mContext) {
						@Override
						public void onSuccess(JSONObject t) {
						}
						@Override
						public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
							if(resultCode == 200){
								Intent intent = new Intent(mContext, ResetPasswordStep2Activity.class);
								// Reads the field again when the reply arrives, so the number
								// passed on is whatever the field holds at that moment.
								intent.putExtra("phoneNum", mEtResetPwPhone.getText().toString());
								startActivity(intent);
							}else{
								// Non-200 replies show resultMsg exactly as received.
								Toast.makeText(mContext, resultMsg, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}else{
					Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mTvResetPwPrompt = (TextView)mRootView.findViewById(R.id.tvResetPwPrompt);
		mTvResetPwPrompt.setClickable(false);
		//touch text set link and jump
		String htmlLinkText = "<font color='" + "#5b5b5b" + "'>若无法通过该方式重置密码，请登录</font><a href='http://www.trade.example/xhtml/mcs.jx?act=gofindpwd&stage=first'>trade.example</a>"
				       + "<font color='" + "#5b5b5b" + "'>，使用其他验证方式找回密码。</font>";
		       // Html.fromHtml turns the font tags into styled spans and the anchor into a
		       // URLSpan. LinkMovementMethod is what lets taps reach a span's onClick.
		       mTvResetPwPrompt.setText(Html.fromHtml(htmlLinkText));
		       mTvResetPwPrompt.setMovementMethod(LinkMovementMethod.getInstance());
		       CharSequence text = mTvResetPwPrompt.getText();
		       if (text instanceof Spannable) {
		           int end = text.length();
		           Spannable sp = (Spannable) mTvResetPwPrompt.getText();
		           URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
		           // Copies the text, strips every span from the copy, then re-adds a MyURLSpan
		           // over each original URLSpan's range. Link taps then go through MyURLSpan
		           // instead of the default URL handling.
		           SpannableStringBuilder style = new SpannableStringBuilder(text);
		           style.clearSpans();// should clear old spans
		           for (URLSpan url : urls) {
		               MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
		               style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		           }
		           mTvResetPwPrompt.setText(style);
		       }
	}

	/**
	 * Toasts and returns false for empty text; returns true otherwise.
	 */
	protected boolean checkText(String text) {
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected View getMainView() {
		return null;
	}
	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);          
	 	getNavigationBarWidget().setCustomStyle("重置密码", new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			onBackPressed();
			}
		});		
	}
	
	@Override
	public void onBackPressed() {
		// Starts HomeActivity without calling super.onBackPressed, so both the device Back key and
		// the navigation bar's back button, which calls this, lead home.
		Intent intent = new Intent();  
        intent.setClass(mContext, HomeActivity.class);  
        startActivity(intent); 
	}
	
	/**
	 * A clickable span whose onClick sends an ACTION_VIEW intent for a fixed address. The URL
	 * passed to the constructor is kept in mUrl.
	 */
	private class MyURLSpan extends ClickableSpan {
	       private String mUrl;
	       MyURLSpan(String url) {
	            mUrl = url;
	        }
	       @Override
	        public void onClick(View widget) {
	    	   Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.trade.example/xhtml/mcs.jx?act=gofindpwd&stage=first")); 
	    	   startActivity(intent); 
	        }
	    }
}
