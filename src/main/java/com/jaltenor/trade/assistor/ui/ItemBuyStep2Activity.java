/*
 * Handles a purchase whose balance and coupons fall short of the item value by paying the rest
 * through Alipay. All purchase data arrives as string extras from the coupon step. The ItemBuyView
 * in "Money_Not_Enough" mode shows the coupon value, balance and item value, and it runs mRunnable
 * when the user proceeds. That call fetches an order id from the server, pay computes the
 * remaining amount, and both are handed to AliPayUtil with an intent for the check-code or final
 * step.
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
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.ItemBuyView;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.AliPayUtil;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 道具购买selectAli支付
 * 
 */
public class ItemBuyStep2Activity extends BaseActivity {

	private Context mContext;
	private ScrollView mScrollView;
	private LinearLayout mDynamicParamLayout;
	private LinearLayout mDynamicChildLayout;

	private ItemTO mItemTo;
	private String mPhoneNum;
	private String mCouponId;
	private String mCouponQuantity;
	private String mQuantity;
	private String mAvailBalance;
	private String mItemQuantityValue;
	private String mCouponValue;
	
	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = this;
		mScrollView = (ScrollView) View.inflate(getApplicationContext(), R.layout.item_buy_activity_layout, null);
		mDynamicParamLayout = (LinearLayout) mScrollView.findViewById(R.id.dynamic_model_view_layout);
		mDynamicParamLayout.setVisibility(View.GONE);
		mDynamicChildLayout = (LinearLayout) mScrollView.findViewById(R.id.dynamic_child_layout);

		mItemTo = getIntent().getParcelableExtra("KEY_ITEM_TO");
		// KEY_COUPON_VALUE holds the coupon price times quantity, already computed by
		// ItemBuyStep1Activity, not a unit price.
		mCouponValue = getIntent().getStringExtra("KEY_COUPON_VALUE");
		mAvailBalance = getIntent().getStringExtra("KEY_AVAIL_BALANCE");
		mPhoneNum = getIntent().getStringExtra("KEY_PHONENUM");
		mQuantity = getIntent().getStringExtra("KEY_QUANTITY");
		mItemQuantityValue = getIntent().getStringExtra("KEY_ITEM_VALUE");
		mCouponId = getIntent().getStringExtra("KEY_COUPON_ID");
		mCouponQuantity = getIntent().getStringExtra("KEY_COUPON_QUANTITY");
		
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
		getNavigationBarWidget().setCustomStyle("金额不足", new View.OnClickListener() {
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
		ItemBuyView mChildView = new ItemBuyView(mContext, mRunnable, mItemTo, "Money_Not_Enough");
		// Passes the three amounts the view displays; the amount still to pay is computed later in
		// pay.
		mChildView.setDate(mCouponValue, mAvailBalance, mItemQuantityValue);
		mDynamicChildLayout.addView(mChildView);
	}

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			toAliPay();
		}
	};

	/**
	 * 向服务端拿取out_trade_no
	 */
	private void toAliPay() {
		// No parameter map is passed with this request.
		DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(), UriHelper.getToAliPayUri(), JaltenorApp.get().getApiContext(), null);
		DetailModelUtil.getData(model, new AbstractDataCallback<JSONObject>(null, mContext) {
			@Override
			public void onSuccess(JSONObject t) {
			}

			@Override
			public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
				// Only result code 200 goes on; any other code shows a toast and leaves the user
				// on this screen.
				if (resultCode != 200) {
					Toast.makeText(mContext, "信息获取失败", Toast.LENGTH_SHORT).show();
				} else {
					// A missing orderId becomes an empty string. Like an empty amount, it skips
					// payment without any message.
					String orderId = t.optString("orderId", "");
					String monery = pay();
					if (TextUtils.isNotEmpty(monery) && TextUtils.isNotEmpty(orderId)) {
						AliPayUtil mAliPayUtil = AliPayUtil.getAliPayInstance(mContext, orderId);
						Intent intent = new Intent();
						Double _mItemQuantityValue = Double.valueOf(mItemQuantityValue);
						// NEEDCHECKCODE is read from this activity's own intent and defaults to
						// true; it picks Step3 or Step4 as the destination after payment.
						if(getIntent().getBooleanExtra("NEEDCHECKCODE", true)){
							intent.setClass(mContext, ItemBuyStep3Activity.class);
						}else{
							intent.setClass(mContext, ItemBuyStep4Activity.class);
						}
						// 传递购买信息
						intent.putExtra("KEY_ITEM_TO", mItemTo);
						intent.putExtra("KEY_AVAIL_BALANCE", mAvailBalance);
						intent.putExtra("KEY_PHONENUM", mPhoneNum);
						intent.putExtra("KEY_QUANTITY", mQuantity);
						intent.putExtra("KEY_ITEM_VALUE", mItemQuantityValue);
						intent.putExtra("KEY_COUPON_ID", mCouponId);
						intent.putExtra("KEY_COUPON_VALUE", mCouponValue);
						intent.putExtra("KEY_COUPON_QUANTITY", mCouponQuantity);
						// The prepared intent is handed to AliPayUtil along with the amount
						// instead of being started here.
						mAliPayUtil.pay(monery, intent, true);
					}
				}
			}
		});
	}
	
	/**
	 * 计算扣除代金券和余额后还需支付的金额
	 */
	private String pay() {
		// A missing coupon value or balance counts as zero. The defaults are written back into the
		// fields, so the extras put afterwards in toAliPay carry "0.00".
		if (TextUtils.isEmpty(mCouponValue)) {
			mCouponValue = "0.00";
		}
		if (TextUtils.isEmpty(mAvailBalance)) {
			mAvailBalance = "0.00";
		}
		float _mItemQuantityValue = Float.valueOf(mItemQuantityValue);
		float _mCouponValue = Float.valueOf(mCouponValue);
		float _mAvailBalance = Float.valueOf(mAvailBalance);
		// Example: value 50.00, coupons 10.00 and balance 15.50 give 24.50, which the two-decimal
		// format turns into "24.50". The math is done in float, so the format step also rounds
		// away small binary errors.
		float pay = _mItemQuantityValue - _mCouponValue - _mAvailBalance;
		DecimalFormat fmt = new DecimalFormat("0.00");
		String fmtStr = fmt.format(pay);
		return fmtStr;
	}
}
