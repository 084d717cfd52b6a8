/*
 * Hosts three recharge pages (phone card, AliPay, bank) in a ViewPager, with three text tabs and a
 * sliding cursor image above them. getMainViewInOnCreateMethod builds everything through initView
 * and then wires the tabs in setEvent. A tab click only changes the pager's page. The pager's
 * TabOnPageChangeListener then animates the cursor, records mCurrIndex and recolours the tabs
 * through tabAction. The intent extra "types" picks the bank page variant and the starting page,
 * and "fromHome" decides where back navigation leads.
 */
package com.jaltenor.trade.assistor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.ViewPageAdapter;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.AliPayRechargeView;
import com.jaltenor.trade.assistor.ui.widget.BankRechargeView;
import com.jaltenor.trade.assistor.ui.widget.PhoneCardRechargeView;
import com.jaltenor.trade.assistor.util.AliPayUtil;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity2 extends BaseActivity{
     private Context mContext = null;
     private View mView = null;
     private LinearLayout mPhoneCardRechargeView = null;
     private LinearLayout mAliPayRechargeView = null;
     private LinearLayout mBankRechargeView = null;
     private List<View> mListViews = null;
     private ViewPageAdapter mViewAdapter = null;
     private TextView mTabRechargePhoneCard = null;
     private TextView mTabRechargeAliPay = null;
     private TextView mTabRechargeBank = null;
     private ViewPager mViewPageBody = null;
     
     private ImageView mBarCursor = null;   // 滑动蓝色箭头
     private int mOffset = 0;  // 箭头初始偏移量
     private int mBmpWidth = 0;  // 箭头大小宽度
     private int mCurrIndex = 0;  //  当前页码
	
	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = this;
		initView();
		// setEvent must run after initView, because it uses the tab TextViews that initView looks
		// up.
		setEvent();
		return mView;
	}
	
	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The activity re-registers itself as the app's current activity on every resume.
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("充值", new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
	
	// 初始化箭头
	private void initImageView () {
		 DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 int screenW = dm.widthPixels;// 获取分辨率宽度
		 // On a 1080-pixel-wide screen each tab is 360 wide and mOffset becomes 180, half a tab
		 // width.
		 mOffset = (screenW / 3) / 2;// 计算偏移量
		 Matrix matrix = new Matrix();
		 matrix.postTranslate(mOffset, 0);
		 mBarCursor.setImageMatrix(matrix);// 设置动画初始位置
	}
	
	private void initView() {
		mView = View.inflate(getApplicationContext(), R.layout.recharge_activity2, null);
		mBarCursor = (ImageView) mView.findViewById(R.id.ivRechargeCursor);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// The cursor is sized to one tab's width, a third of the screen, before initImageView
		// shifts its image by mOffset.
		mBarCursor.getLayoutParams().width = screenW / 3;
		initImageView();
		mTabRechargePhoneCard = (TextView) mView.findViewById(R.id.TabRechargePhoneCard);
		mTabRechargeAliPay = (TextView) mView.findViewById(R.id.TabRechargeAliPay);
		mTabRechargeBank = (TextView) mView.findViewById(R.id.TabRechargeBank);
		mViewPageBody =(ViewPager) mView.findViewById(R.id.vpRecharge);
		mPhoneCardRechargeView = new PhoneCardRechargeView(mContext);
		mAliPayRechargeView = new AliPayRechargeView(mContext);
		// A "types" of 2 or 3 is passed on to BankRechargeView. Any other value, or a missing
		// extra (read here as -1), uses the one-argument constructor.
		if(getIntent().getIntExtra("types", -1)== 2){
			mBankRechargeView = new BankRechargeView(mContext,2);
		}else if(getIntent().getIntExtra("types", -1)== 3){
			mBankRechargeView = new BankRechargeView(mContext,3);
		} else {
			mBankRechargeView = new BankRechargeView(mContext);
		}
		mListViews = new ArrayList<View>();
		// The order of adding fixes the page indexes: 0 is phone card, 1 is AliPay and 2 is bank.
		// These match the indexes used in setEvent, tabAction and onPageSelected.
		mListViews.add(mPhoneCardRechargeView);
		mListViews.add(mAliPayRechargeView);
		mListViews.add(mBankRechargeView);
		mViewAdapter = new ViewPageAdapter(mListViews);
		mViewPageBody.setAdapter(mViewAdapter);
		// The listener is created after initImageView, so its offset fields capture the computed
		// mOffset rather than 0.
		mViewPageBody.setOnPageChangeListener(new TabOnPageChangeListener());
		// Here a missing "types" defaults to 0. A value of 3 is past the last index, 2, and
		// ViewPager clamps it to the last page.
		mViewPageBody.setCurrentItem(getIntent().getIntExtra("types", 0));
	}

	private void setEvent() {
		mTabRechargePhoneCard.setOnClickListener(new ScrollTabOnClickListener(0));
		mTabRechargeAliPay.setOnClickListener(new ScrollTabOnClickListener(1));
		mTabRechargeBank.setOnClickListener(new ScrollTabOnClickListener(2));
	}
	
	private void tabAction(int index) {
		// All three tabs are reset to gray first, so only the selected one ends up white. An index
		// outside 0 to 2 leaves all of them gray.
		setVisibility();
		switch(index) {
		case 0 :
			phoneCardAction();
			break;
		case 1 :
			ailPayAction();
			break;
		case 2 :
			bankAction();
			break;
		default :
			break;
		}
	}
	
	private void phoneCardAction() {
    	mTabRechargePhoneCard.setTextColor(Color.WHITE);
	}
	
	private void ailPayAction() {
		mTabRechargeAliPay.setTextColor(Color.WHITE);
	}
	
	private void bankAction() {
		mTabRechargeBank.setTextColor(Color.WHITE);
	}
	 
	 private void setVisibility() {
		 int color = getResources().getColor(R.color.gray_titlebar);
		 mTabRechargePhoneCard.setTextColor(color);
		 mTabRechargeAliPay.setTextColor(color);
		 mTabRechargeBank.setTextColor(color);
	 }
	 
	 @Override
		public void onBackPressed() {
			 // Unless the activity was started with "fromHome" set to true, back opens
			 // AccountOverviewActivity before this activity finishes.
			 if(!getIntent().getBooleanExtra("fromHome", false)){
				 Intent intent = new Intent();
				 intent.setClass(this,AccountOverviewActivity.class);
				 startActivity(intent);
			 }
		 	
			finish();
		}
	 
	 /**
	  * A click only moves the pager. The cursor and tab colours update through
	  * TabOnPageChangeListener.onPageSelected.
	  */
	 public class ScrollTabOnClickListener implements View.OnClickListener  {
		 private int index = 0;
		 public ScrollTabOnClickListener(int i) {
			 index = i;
		 }
		@Override
		public void onClick(View v) {
			mViewPageBody.setCurrentItem(index);
		}
		 
	 }
	 
	 public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {
		 	/**
		 	 * These are computed once, when the listener is built. mBmpWidth stays 0, so with
		 	 * mOffset 180 they give one = 360, two = 720 and three = 1080.
		 	 */
		 	int one = mOffset * 2 + mBmpWidth; // 页卡1 -> 页卡2 偏移量
			int two = one * 2; // 页卡1 -> 页卡3 偏移量
			int three = one * 3;
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			// Each case builds a horizontal translation from the previous page's cursor position
			// (mCurrIndex) to the new one. For example, going from page 0 to page 2 with mOffset
			// 180 animates from 180 to 720.
			switch (arg0) {
			case 0:
				if (mCurrIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				
				break;
			case 1:
				if (mCurrIndex == 0) {
					animation = new TranslateAnimation(mOffset, one, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				
				break;
			case 2:
				if (mCurrIndex == 0) {
					animation = new TranslateAnimation(mOffset, two, 0, 0);
				} else if (mCurrIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				
				break;
			}
			// mCurrIndex is updated only after the animation is chosen, because the cases above
			// read the previous page.
			mCurrIndex = arg0;
			// With fill-after the cursor stays drawn at its end point, which is where the next
			// transition's start value assumes it is.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			mBarCursor.startAnimation(animation);
			tabAction(mCurrIndex);
		}
		 
	 }
	 
	 @Override
	protected void onDestroy() {
		// Calls onAliPayDestroy on the AliPayUtil instance obtained for this context, before the
		// base class teardown runs.
		AliPayUtil.getAliPayInstance(mContext,"").onAliPayDestroy();
		super.onDestroy();
	}
}
