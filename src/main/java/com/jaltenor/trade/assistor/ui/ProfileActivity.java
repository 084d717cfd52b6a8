/*
 * Shows the member profile from the member request, with name and phone partly masked, and links
 * to the address and ID-card screens. Views are bound once when the content is built. The member
 * is requested again on each onResume, and initData rewrites the fields from the response. Back
 * opens AccountOverviewActivity instead of closing this screen.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.MemberTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

/**
 * 我的资料界面
 */
public class ProfileActivity extends BaseActivity {
	
	private TextView tv_P_name;
	private TextView tv_P_nickname;
	private TextView tv_P_qq;
	private TextView tv_P_phoneNum;
	private TextView tv_P_email;
	private TextView tv_P_tuiguang;
	private TextView et_P_identification; 
	private TextView et_P_post;
	private ImageView iv_P_identification;
	private RelativeLayout rl_P_postArea;
	private RelativeLayout rl_P_identificationArea;
	
	private View rootView;
	private Context mContext;
	
	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext = this;
		rootView = View.inflate(mContext, R.layout.profile_activity, null);
		initView();
		// setEvent must follow initView, because it attaches listeners to layouts that initView
		// looks up.
		setEvent();
		return rootView;
	}
	
	private void setEvent() {
		rl_P_postArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this.mContext,AddressActivity.class);
				ProfileActivity.this.startActivity(intent);
			}
		});
		
		// This listener stays attached, but initData disables the layout for the in-review and
		// verified states, which stops it from opening IdCardActivity.
		rl_P_identificationArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this.mContext,IdCardActivity.class);
				ProfileActivity.this.startActivity(intent);
			}
		});
	}

	private void initView() {
		tv_P_name = (TextView) rootView.findViewById(R.id.tv_P_name);
		tv_P_nickname = (TextView) rootView.findViewById(R.id.tv_P_nickname);
		tv_P_qq = (TextView) rootView.findViewById(R.id.tv_P_qq);
		tv_P_phoneNum = (TextView) rootView.findViewById(R.id.tv_P_phoneNum);
		tv_P_email = (TextView) rootView.findViewById(R.id.tv_P_email);
		tv_P_tuiguang = (TextView) rootView.findViewById(R.id.tv_P_tuiguang);
		iv_P_identification = (ImageView) rootView.findViewById(R.id.iv_P_identification);
		et_P_identification = (TextView) rootView.findViewById(R.id.et_P_identification); 
		et_P_post = (TextView) rootView.findViewById(R.id.et_P_post);
		rl_P_postArea = (RelativeLayout) rootView.findViewById(R.id.rl_P_postArea);
		rl_P_identificationArea = (RelativeLayout) rootView.findViewById(R.id.rl_P_identificationArea);
	}
	
	@Override
	protected View getMainView() {
		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("我的资料", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		
		// Requested on every resume, so the fields are refreshed each time the screen returns to
		// the foreground.
		DetailModel<MemberTO> dm = new DetailModel<MemberTO>(
				JaltenorApp.get().getRequestQueue(), UriHelper.getMemberMyUri(),
				JaltenorApp.get().getApiContext(), null);
		
		DetailModelUtil.getData(dm, new AbstractDataCallback<MemberTO>(
				getmLoadingDialog(), this.mContext) {

			@Override
			public void onSuccess(MemberTO t) {
				initData(t);
			}
		});
		
	}

	protected void initData(MemberTO member) {
		// A null member leaves every field unchanged; fields whose checks fail below also keep
		// their earlier text.
		if (member != null) {
			// The literal string "null" counts as missing. The match is case-insensitive here and
			// case-sensitive for qq and email.
			if(TextUtils.isNotEmpty(member.realname) && !"null".equalsIgnoreCase(member.realname)){
				char[] cStr = member.realname.toCharArray();
				// Keeps the first character and replaces the rest with stars, so a three-character
				// name becomes its first character followed by **.
				for (int i = 1; i < cStr.length; i++) {
					cStr[i] = '*';
				}
				tv_P_name.setText(this.getResources().getString(R.string.P_realName)+ new String(cStr));
			}
			tv_P_nickname.setText(this.getResources().getString(R.string.P_nickName) + member.nickname);
			if(TextUtils.isNotEmpty(member.qq) && !"null".equals(member.qq))
				tv_P_qq.setText(this.getResources().getString(R.string.P_qq) + member.qq);
			// Needs at least 11 characters. It shows the first 3, seven stars, then everything
			// from index 10, so 12345678901 becomes 123*******1.
			if(TextUtils.isNotEmpty(member.phoneNum) && member.phoneNum.length() > 10)
				tv_P_phoneNum.setText(this.getResources().getString(R.string.P_phoneNum) + member.phoneNum.substring(0, 3) + "*******" + member.phoneNum.substring(10));
			if(TextUtils.isNotEmpty(member.email) && !"null".equals(member.email))
				tv_P_email.setText(this.getResources().getString(R.string.P_email)+ member.email);
			tv_P_tuiguang.setText(this.getResources().getString(R.string.P_tuiguang) + member.id);
			// Only unauth keeps the area clickable and shows the icon. process shows the in-review
			// text. Any other value, including null, gets the verified text.
			if("unauth".equals(member.authIDCardStatus)){
				iv_P_identification.setVisibility(View.VISIBLE);
				et_P_identification.setText(this.getResources().getString(R.string.P_Identification) + "未验证");
			} else if("process".equals(member.authIDCardStatus)) {
				iv_P_identification.setVisibility(View.INVISIBLE);
				et_P_identification.setText(this.getResources().getString(R.string.P_Identification) + "审核中");
				rl_P_identificationArea.setEnabled(false);
			} else {
				iv_P_identification.setVisibility(View.INVISIBLE);
				et_P_identification.setText(this.getResources().getString(R.string.P_Identification) + "已认证");
				rl_P_identificationArea.setEnabled(false);
			}
			et_P_post.setText(this.getResources().getString(R.string.P_Post) + member.address);
		}
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so back opens AccountOverviewActivity rather than finishing this
		// screen.
		Intent intent =new Intent();
		intent.setClass(this, AccountOverviewActivity.class);
		startActivity(intent);
	}
}
