/*
 * Shows the member's phone binding state and sends them to the matching next screen. On creation
 * it inflates the layout and requests the member data. The title and button are looked up and
 * filled only when that request succeeds, so both stay null until then. An empty phone number
 * offers binding through MemberBindNoPhoneActivity. Otherwise a masked number is shown and the
 * button opens MemberBindPhoneUpDataActivity. Back navigation, from the system key or the
 * navigation bar, opens AccountOverviewActivity.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.to.MemberInfoTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

public class MemberBindPhoneActivity extends BaseActivity {

	private Context mContext;
	private RelativeLayout mRootview;
	private TextView mBindPhoneTitle;
	private Button mBindPhoneSubmit;
	
	
	@Override
	protected View getMainViewInOnCreateMethod() {
		mContext=this;
		mRootview= (RelativeLayout) View.inflate(mContext, R.layout.bind_phone_activity, null);
		DetailModelUtil.getData(UriHelper.getMemberUri(), null, new AbstractDataCallback<MemberInfoTO>(null, mContext) {
			@Override
			public void onSuccess(MemberInfoTO memberInfoTO) {
				// Views are bound here rather than right after inflating, so any code that touches
				// mBindPhoneTitle or mBindPhoneSubmit before this callback fires sees null.
				initView();
				if(TextUtils.isEmpty(memberInfoTO.phoneNum))
				{
					mBindPhoneTitle.setText("当前没有绑定手机");
					mBindPhoneSubmit.setText("绑定");
					mBindPhoneSubmit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(mContext,MemberBindNoPhoneActivity.class);
							startActivity(intent);
							
						}
					});
				}else
				{
					// Keeps the first three characters and everything from index 10 on; an
					// 11-character number such as 13812345678 becomes 138*******8.
					mBindPhoneTitle.setText("当前已绑定的手机："+memberInfoTO.phoneNum.substring(0,3)+"*******"+memberInfoTO.phoneNum.substring(10)+"，如您更换了号码请：");
					mBindPhoneSubmit.setText("换绑手机");
					mBindPhoneSubmit.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(mContext,MemberBindPhoneUpDataActivity.class);
							startActivity(intent);
							
						}
					});
				}
			}
		});
		return mRootview;
	}
	
	private void initView() {
		mBindPhoneTitle = (TextView) mRootview.findViewById(R.id.bindPhoneTitle);
		mBindPhoneSubmit = (Button) mRootview.findViewById(R.id.bindPhoneSubmit);
	}

	@Override
	protected View getMainView() {
		
		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("设置手机",new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
	/**
	 * Does not call super, so the default back handling is replaced by opening the account
	 * overview, the same target as the navigation bar's back action.
	 */
	public void onBackPressed() 
	{
		Intent intent=new Intent(mContext,AccountOverviewActivity.class);
		startActivity(intent);
	};
}
