/*
 * Lets the user pick a coupon for an item purchase and routes to the next purchase step. The item,
 * phone number, balance, quantity and item value arrive as intent extras, are kept as strings and
 * are passed on unchanged. The coupon list view supplies the chosen coupon's id, price, count and
 * quantity. When the ItemBuyView next button is tapped, dealTo compares the coupon value plus the
 * balance with the item value, and from that picks the payment step, the check-code step or the
 * final step.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.ItemBuyCouponListView;
import com.jaltenor.trade.assistor.ui.widget.ItemBuyView;
import com.jaltenor.trade.assistor.util.TextUtils;

/**
 * 道具购买选择代金券面板
 * 
 */
public class ItemBuyStep1Activity extends BaseActivity {

	private Context mContext;
	private ScrollView mScrollView;
	private LinearLayout mDynamicParamLayout;
	private LinearLayout mDynamicChildLayout;
	private ItemTO mItemTo;
	private String mPhoneNum;
	private String mQuantity;
	private String mAvailBalance;
	private ItemBuyView mChildView;
	private ItemBuyCouponListView mCouponListView;
	// 购买选中优惠券的相关信息
	private String mCouponId;
	private String mCouponPrice;
	private String mCouponQuantity;
	private String mItemQuantityValue;

	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = this;
		mScrollView = (ScrollView) View.inflate(getApplicationContext(), R.layout.item_buy_activity_layout, null);
		mDynamicParamLayout = (LinearLayout) mScrollView.findViewById(R.id.dynamic_model_view_layout);
		// The dynamic parameter area of the shared layout is not used on this screen.
		mDynamicParamLayout.setVisibility(View.GONE);
		mDynamicChildLayout = (LinearLayout) mScrollView.findViewById(R.id.dynamic_child_layout);
		// 道具和手机号
		mItemTo = getIntent().getParcelableExtra("KEY_ITEM_TO");
		mPhoneNum = getIntent().getStringExtra("KEY_PHONENUM");
		// 余额、数量和道具金额
		mAvailBalance = getIntent().getStringExtra("KEY_AVAIL_BALANCE");
		mQuantity = getIntent().getStringExtra("KEY_QUANTITY");
		mItemQuantityValue = getIntent().getStringExtra("KEY_ITEM_VALUE");
		// The extras must be read before init runs, because the coupon list and the ItemBuyView
		// are built from mItemTo.
		init();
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
		getNavigationBarWidget().setCustomStyle("代金券使用", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	private void init() {
		dynamicChildInitView();
	}

	private void dynamicChildInitView() {
		mCouponListView = new ItemBuyCouponListView(mContext, mItemTo);
		mDynamicChildLayout.addView(mCouponListView);
		// No Runnable is passed here; navigation comes from the listener set on its next button.
		mChildView = new ItemBuyView(mContext, null, mItemTo, "Default");
		mDynamicChildLayout.addView(mChildView);
		mChildView.getNextBtn().setOnClickListener(mBtnOnclick);
	}

	private View.OnClickListener mBtnOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dealTo();
		}
	};

	/**
	 * 选中代金券后下一步判断跳转到哪里
	 */
	private void dealTo() {
		Intent intent = new Intent();
		mCouponId = mCouponListView.getCouponId();
		mCouponPrice = mCouponListView.getPrice();
		mCouponQuantity = mCouponListView.getCouponQuantity();
		// The coupon price stays zero when the list reports an empty price, so a purchase without
		// a coupon compares the balance alone with the item value.
		Double mCouponDouble = 0.00;
		Double mCouponQuntity_ = 0.00;
		if (TextUtils.isNotEmpty(mCouponPrice)) {
			mCouponDouble = Double.valueOf(mCouponListView.getPrice());
		}
		// 选择代金券大于1的 需选择代金券数量 不能为0
		if (Integer.parseInt(mCouponListView.getCouponCount()) > 1 && mCouponQuantity.equals("0")) {
			Toast.makeText(mContext, "请选择使用代金券数量", Toast.LENGTH_SHORT).show();
		} else {
			mCouponQuntity_ = Double.valueOf(mCouponQuantity);
			try {
				Double mAvailDouble = Double.valueOf(mAvailBalance);
				Double mItemQuantityValueDouble = Double.valueOf(mItemQuantityValue);
				// 余额加代金券不足以支付时转到支付界面
				if ((mCouponDouble * mCouponQuntity_) + mAvailDouble < mItemQuantityValueDouble) {
					intent.setClass(this, ItemBuyStep2Activity.class);
				} else if (getIntent().getBooleanExtra("NEEDCHECKCODE", true)) {
					intent.setClass(this, ItemBuyStep3Activity.class);
				} else {
					intent.setClass(this, ItemBuyStep4Activity.class);
				}
				intent.putExtra("KEY_ITEM_TO", mItemTo);
				intent.putExtra("KEY_AVAIL_BALANCE", mAvailBalance);
				intent.putExtra("KEY_PHONENUM", mPhoneNum);
				intent.putExtra("KEY_QUANTITY", mQuantity);
				intent.putExtra("KEY_ITEM_VALUE", mItemQuantityValue);
				intent.putExtra("KEY_COUPON_ID", mCouponId);
				// The coupon total is sent as Double text, so 5 × 2 becomes "10.0"; Step2 later
				// subtracts it from the item value.
				intent.putExtra("KEY_COUPON_VALUE", mCouponDouble * mCouponQuntity_ + "");
				intent.putExtra("KEY_COUPON_QUANTITY", mCouponQuantity);
				intent.putExtra("NEEDCHECKCODE", getIntent().getBooleanExtra("NEEDCHECKCODE", true));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
