/*
 * Lists the member's coupons in a ListView backed by a BaseListLoader. init inflates the layout,
 * builds the loader for the coupon URI and hands it to a MemberCouponAdapter that is also given
 * the list view. Loading starts in onResume, so it runs again each time the screen returns to the
 * front. Back navigation opens the account overview instead of the default handling.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.MemberCouponAdapter;
import com.jaltenor.trade.assistor.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.data.to.CouponListItemTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;

public class MemberCouponActvity extends BaseActivity {
	
	private Context mContext;
	private View mView;
	private BaseListLoader<CouponListItemTO> mBaseListLoader;

	@Override
	protected View getMainViewInOnCreateMethod() {
		// init must run here before onResume, which calls startLoadItems on the loader that init
		// creates.
		init();
		return mView;
	}

	@Override
	protected View getMainView() {
		return null;
	}
	
	private void init() 
	{
		mContext=this;
		mView=View.inflate(mContext, R.layout.member_activity, null);
		mBaseListLoader = new BaseListLoader<CouponListItemTO>(JaltenorApp.get()
				.getRequestQueue(), UriHelper.getMemberCouponUri(20, 0), true);
		ListView  listView= (ListView) mView.findViewById(R.id.member_item_listview);
		MemberCouponAdapter adapter=new MemberCouponAdapter(mContext, mBaseListLoader);
		adapter.setListView(listView);
		listView.setAdapter(adapter);	
	}
	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("我的代金券", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		mBaseListLoader.startLoadItems();
	}	
	
	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		intent.setClass(this, AccountOverviewActivity.class);
		startActivity(intent);
	};

}
