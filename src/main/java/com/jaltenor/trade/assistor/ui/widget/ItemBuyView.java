/*
 * Shows the item being bought, plus one of two footers: a single next button, or a breakdown of
 * price, coupon, balance and the amount still due. The constructor stores the click action, item
 * and mode, then inflates the layout and binds the header from the ItemTO. It picks the footer by
 * comparing mType with DEFAULT. Both footer buttons run the same Runnable, and tapping the header
 * opens the item's detail screen. setDate fills the breakdown afterwards from string amounts that
 * the caller supplies.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.ui.GameItemDetailActvity;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.text.DecimalFormat;

@SuppressWarnings("unused")
public class ItemBuyView extends LinearLayout{

	/**
	 * Mode value that shows mNextBtn; any other mType, such as MONEY_NOT_ENOUGH, shows the
	 * insufficient-balance layout instead.
	 */
	public static final String DEFAULT = "Default";
	public static final String MONEY_NOT_ENOUGH = "Money_Not_Enough";
	private Context mContext;
	private View mView;
	
	//余额充足界面
	private Button mNextBtn;
	
	//余额不足界面
	private LinearLayout mInsufficientBalanceLayout;
	private TextView mCommodityPrompt;
	private TextView mCommodityPrice;
	private TextView mCouponBalance;
	private TextView mAvailableBalance;
	private TextView mNeedBalance;
	private Button mNextBalanceBtn;
	
	//商品信息Layout
	private RelativeLayout mCommodityInfoLayout;
	private ImageView mBuyItemIcon;
	private TextView mBuyItemTitle;
	private TextView mBuyItemPrice;
	
	private Object mObject;
	/**
	 * Must be non-null, because initView calls equals on it.
	 */
	private String mType;
	/**
	 * Run by either footer button; when it is null, both buttons do nothing.
	 */
	private Runnable mRunnable;
	
	/**
	 * mType is DEFAULT here.
	 */
	public ItemBuyView(Context context) {
		super(context);
		mType = DEFAULT;
		init(context);
	}
	
	/**
	 * object must be an ItemTO or null; null leaves the header title, price and icon unbound.
	 */
	public ItemBuyView(Context context,Runnable runnable,Object object,String type) {
		super(context);
		mRunnable = runnable;
		mObject = object;
		mType = type;
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		
		mView = View.inflate(mContext, R.layout.item_buy_child_view_layout, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(params);
		addView(mView);
		// initView runs before setEvent because setEvent attaches listeners to the views that
		// initView finds.
		initView();
		setEvent();
	}
	

	
	private void initView(){
		mCommodityInfoLayout = (RelativeLayout)mView.findViewById(R.id.buy_title_linearlayout);
		mBuyItemIcon = (ImageView)mView.findViewById(R.id.buy_title_icon);
		mBuyItemTitle = (TextView)mView.findViewById(R.id.buy_title_textview);
		mBuyItemPrice = (TextView)mView.findViewById(R.id.buy_price_textview);
		
		// Both footers are looked up whatever the mode, so setEvent can wire both buttons and
		// setDate can fill the breakdown even while it is hidden.
		initDefaultLayout();
		initInsufficientBalanceLayout();
		
		if(mType.equals(DEFAULT)){
			mNextBtn.setVisibility(View.VISIBLE);
			mInsufficientBalanceLayout.setVisibility(View.GONE);
		}else{
			mNextBtn.setVisibility(View.GONE);
			mInsufficientBalanceLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void initDefaultLayout(){
		mNextBtn = (Button)mView.findViewById(R.id.next_btn);
	}
	
	private void initInsufficientBalanceLayout(){
		mInsufficientBalanceLayout = (LinearLayout)mView.findViewById(R.id.next_layout_insufficient_balance);
		mCommodityPrompt = (TextView)mView.findViewById(R.id.next_layout_insufficient_balance_prompt);
		mCommodityPrice = (TextView)mView.findViewById(R.id.next_commodity_price);
		mCouponBalance = (TextView)mView.findViewById(R.id.next_coupon_balance);
		mAvailableBalance = (TextView)mView.findViewById(R.id.next_available_balance);
		mNeedBalance = (TextView)mView.findViewById(R.id.next_need_balance);
		mNextBalanceBtn = (Button)mView.findViewById(R.id.next_balance_btn);
		
		initInsufficientBalanceDate();
	}
	
	/**
	 * Although it is reached from the insufficient-balance setup, it fills the header title, price
	 * and icon from the ItemTO in both modes.
	 */
	private void initInsufficientBalanceDate(){
		if(mObject != null){
			ItemTO itemTo = (ItemTO)mObject;
			mBuyItemTitle.setText(itemTo.title);
			mBuyItemPrice.setText("￥"+itemTo.price);
			DetailBinderFactory.bindIconNoRoundCorner(
					mBuyItemIcon,
					itemTo.gameLogo, null);
		}
	}
	
	private void setEvent(){
		mCommodityInfoLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Reads gameId and title from mObject, so tapping the header works only on a view
				// built with an ItemTO.
				ItemTO itemTo = (ItemTO)mObject;
				Intent intent = new Intent(mContext, GameItemDetailActvity.class);
				intent.putExtra("ItemTO", itemTo);
				intent.putExtra("gameId", itemTo.gameId);
				intent.putExtra("title", itemTo.title);
				mContext.startActivity(intent);
			}
		});
		
		mNextBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mRunnable != null){
					mRunnable.run();
				}
			}
		});
		
		mNextBalanceBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mRunnable != null){
					mRunnable.run();
				}
			}
		});
	}
	
	public Button getNextBtn(){
		return mNextBtn;
	}
	
	/**
	 * Amounts are decimal strings. An empty coupon or balance counts as 0.00, but
	 * itemQuantityValue has no default and must parse as a float. Example: item 100, coupon 20 and
	 * balance 30 give 100 − 20 − 30 = 50, shown as ￥50.00; if coupon plus balance exceed the
	 * price, the result is negative.
	 */
	public void setDate(String couponValue, String availBalance, String itemQuantityValue) {
		String promptStart = mContext.getResources().getString(R.string.Insufficient_Balance_Prompt1);
        String promptEnd = mContext.getResources().getString(R.string.Insufficient_Balance_Prompt2);
        
        if(TextUtils.isEmpty(couponValue)){
        	couponValue = "0.00";
        }
        if(TextUtils.isEmpty(availBalance)){
        	availBalance = "0.00";
        }
		
		// The subtraction is done in float, and DecimalFormat with two fixed decimals rounds the
		// result only for display.
		float needBalance = Float.valueOf(itemQuantityValue)
				- Float.valueOf(couponValue) - Float.valueOf(availBalance);
        
        String needBalanceS = new DecimalFormat("0.00").format(needBalance);
        String promptPrice = "￥" + needBalanceS;
        String stylePrice = "<font color=\"#fb7d67\">" + promptPrice + "</font><br>";
        // The prompt is HTML: the start string, a line break, the colored amount due, another
        // break, then the end string.
        mCommodityPrompt.setText(Html.fromHtml(promptStart + "<br/>还需支付:"+ stylePrice + promptEnd));
        
		mCommodityPrice.setText("￥"+new DecimalFormat("0.00").format(Float.valueOf(itemQuantityValue)));
		mCouponBalance.setText("￥"+new DecimalFormat("0.00").format(Float.valueOf(couponValue)));
		mAvailableBalance.setText("￥"+new DecimalFormat("0.00").format(Float.valueOf(availBalance)));
		mNeedBalance.setText("￥"+needBalanceS);
	}
}
