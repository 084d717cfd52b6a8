package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.data.to.OrderTO;
import com.jaltenor.trade.assistor.util.TextUtils;

/**
 * Inflates order_top_view_layout and fills the order summary header from an OrderTO passed as an
 * Object. The header covers the game icon, order id, status text and colour, item title, price
 * with an optional fee, creation date, an optional coupon row and optional arbitration rows.
 * initView must look up the views before initDate fills them, and a null object leaves the layout
 * as it was inflated.
 */
public class OrderTopView extends LinearLayout {
	private Context mContext;
	private View mView;
	private Object mObject;

	private ImageView mCommodityIcon; // 商品图像
	private TextView mCommodityOrderId, mCommodityOrderState, mCommodityName,
			mCommodityPrice, mCommodityDate, mCommodityCoupoon; // 订单信息
	private LinearLayout mArbitrationLayout, mmCommodityCoupoonLayout;
	private TextView mArbitrationReason, mArbitrationResult; // 仲裁原因和结果

	public OrderTopView(Context context) {
		super(context);
		init(context);
	}

	public OrderTopView(Context context, Object object) {
		super(context);
		mObject = object;
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mView = View.inflate(mContext, R.layout.order_top_view_layout, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mView.setLayoutParams(params);
		addView(mView);

		initView();
		initDate();
	}

	private void initView() {
		initDefaultLayout();
		initArbitrationLayout();
	}

	private void initDefaultLayout() {
		mCommodityIcon = (ImageView) mView
				.findViewById(R.id.child_view_order_icon);
		mCommodityOrderId = (TextView) mView
				.findViewById(R.id.child_view_order_id);
		mCommodityOrderState = (TextView) mView
				.findViewById(R.id.child_view_order_state);
		mCommodityName = (TextView) mView
				.findViewById(R.id.child_view_order_shop_name);
		mCommodityPrice = (TextView) mView
				.findViewById(R.id.child_view_order_shop_price);
		mCommodityDate = (TextView) mView
				.findViewById(R.id.child_view_order_shop_time);
		mCommodityCoupoon = (TextView) mView
				.findViewById(R.id.child_view_order_shop_coupon);
		mmCommodityCoupoonLayout = (LinearLayout) mView
				.findViewById(R.id.child_view_order_shop_coupon_layout);
	}

	private void initArbitrationLayout() {
		mArbitrationLayout = (LinearLayout) mView
				.findViewById(R.id.child_view_arbitration_layout);
		mArbitrationReason = (TextView) mView
				.findViewById(R.id.child_view_arbitration_reason);
		mArbitrationResult = (TextView) mView
				.findViewById(R.id.child_view_arbitration_result);
	}

	private void initDate() {
		if (mObject != null) {
			OrderTO orderTo = (OrderTO) mObject;

			// Status 4 shows in green text and every other status in pink.
			int orderStatus = Integer.parseInt(orderTo.orderStatus.id);
			//订单状态字体颜色
			if (4 == orderStatus) {
				// 绿色
				mCommodityOrderState.setTextColor(mContext.getResources().getColor(R.color.green_text)); 
			} else {
				// 其它状态
				mCommodityOrderState.setTextColor(mContext.getResources().getColor(R.color.color_pink_text));
			}
			
			//商品ICON
			DetailBinderFactory.bindIconNoRoundCorner(mCommodityIcon, orderTo.gameIcon, null);
			
			mCommodityOrderId.setText(orderTo.orderId + "");
			mCommodityOrderState
					.setText(orderTo.orderStatus.description);
			mCommodityName.setText(orderTo.itemTitle);
			
			// The fee is appended after a space when present. For example, a price that prints as
			// 12.5 with fee "x" becomes "￥12.5 x" before it is passed to TextUtils.ToDBC.
			String pricePomport = orderTo.itemPrice +"";
			
			if(TextUtils.isNotEmpty(orderTo.itemFee)){
				pricePomport+=" "+orderTo.itemFee;
			}
			
			mCommodityPrice.setText(TextUtils
					.ToDBC("￥" + pricePomport));
			
			mCommodityDate.setText(orderTo.createdDate+"");
			
			// The coupon amount is always set, but its row is shown only when couponPrice is
			// non-zero.
			mCommodityCoupoon.setText(orderTo.couponPrice + "元");
			//没有优惠券不显示
			if(orderTo.couponPrice!=0){
				mmCommodityCoupoonLayout.setVisibility(View.VISIBLE);
			}else{
				mmCommodityCoupoonLayout.setVisibility(View.GONE);
			}

		
			
			// The arbitration rows show when either field is non-empty. A missing field is
			// replaced with "无", and that value is written back into the OrderTO, so the caller's
			// object changes.
			if (TextUtils.isNotEmpty(orderTo.arbitrateDesc)
					|| TextUtils.isNotEmpty(orderTo.arbitrateResult)) { // 有仲裁
				
				//如果当前只有一个字段不为空,则另一个字段显示无
				if(TextUtils.isEmpty(orderTo.arbitrateDesc)){
					orderTo.arbitrateDesc="无";
				}
				if(TextUtils.isEmpty(orderTo.arbitrateResult)){
					orderTo.arbitrateResult="无";
				}
				
				mArbitrationReason.setText(orderTo.arbitrateDesc);
				mArbitrationResult.setText(orderTo.arbitrateResult);
				mArbitrationLayout.setVisibility(View.VISIBLE);
			} else {
				mArbitrationLayout.setVisibility(View.GONE);
			}
		}
	}
}
