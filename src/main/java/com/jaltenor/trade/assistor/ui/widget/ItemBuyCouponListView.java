/*
 * Wraps a ListView of coupons for one item. When built with an ItemTO, initData creates a
 * BaseListLoader for that item's order-coupon URI on the app-wide request queue and hands it to
 * ItemBuyCouponAdapter. It then starts loading and attaches the adapter. The public getters read
 * the chosen coupon and price back from that adapter.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.ItemBuyCouponAdapter;
import com.jaltenor.trade.assistor.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.data.to.CouponListItemTO;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.net.UriHelper;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class ItemBuyCouponListView extends LinearLayout{

	private Context mContext;
    private View mView;
    private ListView mListView;
    private ItemBuyCouponAdapter mAdapter;
    // Loader feeding mAdapter; it is created only when an item is given.
    private BaseListLoader<CouponListItemTO> mBaseListLoader;
    private Object mObject;
	
	public ItemBuyCouponListView(Context context) {
		super(context);
		init(context);
	}
	
	// object must be an ItemTO. When it is null, initData loads no coupons.
	public ItemBuyCouponListView(Context context, Object object) {
		super(context);
		mObject = object;
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		mView = View.inflate(mContext, R.layout.item_buy_coupon_listview_layout, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(params);
		addView(mView);
		
		initView();
		initData();
	}
	
	private void initView(){
		mListView = (ListView)mView.findViewById(R.id.view_listview);
	}
	
	private void initData(){
		// The one-argument constructor leaves mObject null, so no coupons are loaded
		// there.
		ItemTO item = (ItemTO) mObject;
		if (item == null) {
			return;
		}
		// The item id is turned into a string for the URI, and the same loader instance is passed
		// to the adapter, so what the loader fetches is what the list shows.
		mBaseListLoader = new BaseListLoader<CouponListItemTO>(JaltenorApp
				.get().getRequestQueue(), UriHelper.getOrderCouponUri(""+item.id), true);
		mAdapter = new ItemBuyCouponAdapter(mContext, mBaseListLoader);
		mAdapter.setListView(mListView);
		mBaseListLoader.startLoadItems();
		mListView.setAdapter(mAdapter);
	}
    
	// Call these getters only on a view built with a non-null ItemTO, because mAdapter is created
	// only then.
	public String getPrice(){
		return mAdapter.getPrice();
	}
	
	public String getCouponId(){
		return mAdapter.getCouponId();
	}
	public String getCouponQuantity(){
		return mAdapter.getCouponQuantity();
	}
	public String getCouponCount(){
		return mAdapter.getCouponCount();
	}
}
