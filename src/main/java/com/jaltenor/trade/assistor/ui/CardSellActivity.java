/*
 * Builds a four-page ViewPager of selling views under four tab labels and a sliding cursor bar.
 * Tab clicks only move the pager, and TabOnPageChangeListener animates the cursor and calls
 * tabAction, so page selection is the one place where tab colours change. Setup runs from
 * getMainViewInOnCreateMethod, which reads the fromHome extra before initView because every page
 * view is built with that flag. A picked contact's phone number fills the first page's number
 * field, and back navigation depends on the same flag.
 */
package com.jaltenor.trade.assistor.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.ViewPageAdapter;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.CardSellView;
import com.jaltenor.trade.assistor.ui.widget.GiftSellView;
import com.jaltenor.trade.assistor.ui.widget.MobileFeeSellView;
import com.jaltenor.trade.assistor.ui.widget.QQCardSellView;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CardSellActivity extends BaseActivity{
	
	private ViewPageAdapter mViewAdapter;
	private ImageView mBarCursor;
	/**
	 * Left margin of the cursor inside its tab slot, set by initImageView; TabOnPageChangeListener
	 * also uses it to compute its cursor positions.
	 */
	private int mOffset = 0;
	private int mBmpWidth;
	/**
	 * Index of the page currently selected; onPageSelected uses it as the start point of the
	 * cursor animation before replacing it.
	 */
	private int mCurrIndex = 0;

	private TextView mTabMobileFeeSell;
	private TextView mTabCardSell;
	private TextView mTabQQCardSell;
	private TextView mTabGiftSell;
	private View mView;
	private LinearLayout mMobileFeeSellView;
	private LinearLayout mCardSellView;
	private LinearLayout mQQCardSellView;
	private LinearLayout mGiftSellView;
	
	private ViewPager mViewPageBody;
	
	private List<View> mListViews; // Tab页面列表
	
	/**
	 * 判断来源
	 */
	private boolean mFromHomeFlag;
	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		// Must be read before initView, since each page view receives this flag in its
		// constructor.
		mFromHomeFlag= getIntent().getBooleanExtra("fromHome", false);
		initView();
		setEvent();
		return mView;
	}
	@Override
	protected View getMainView() {
		return null;
	}
	
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("便民中心",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});
	}
	
	 /**
     * 初始化动画
     */
    private void initImageView() {
       
        // 获取分辨率宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Half of one tab's width, e.g. a 1080-pixel-wide screen gives 1080 / 4 / 2 = 135.
        mOffset = ((screenW / 4) /2); // 计算偏移量
 
        // 设置动画初始位置
        Matrix matrix = new Matrix();
        matrix.postTranslate(mOffset, 0);
        mBarCursor.setImageMatrix(matrix);// 设置动画初始位置
    }

	
	/**
	 * 初始化视图控件
	 */
	private void initView(){
		mView = View.inflate(getApplicationContext(), R.layout.card_sell_activity, null);
		
		mBarCursor = (ImageView) mView.findViewById(R.id.view_page_botom_bar_cursor);

		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// The cursor is one quarter of the screen wide, one slot per tab; this is set before
		// initImageView positions it.
		mBarCursor.getLayoutParams().width = screenW / 4;
		initImageView();
		
		
		mTabMobileFeeSell= (TextView) mView.findViewById(R.id.Tab_Card_Sell_Direct_Charge);
		mTabCardSell= (TextView) mView.findViewById(R.id.Tab_Card_Sell_Buy_Recharge_Cards);
		mTabQQCardSell= (TextView) mView.findViewById(R.id.Tab_Card_Sell_Buy_Q_Coins);
		mTabGiftSell= (TextView) mView.findViewById(R.id.Tab_Card_Sell_Buy_Spree);
		
		mViewPageBody = (ViewPager) mView.findViewById(R.id.linearLayoutContent);
		
		mMobileFeeSellView = new MobileFeeSellView(this,mFromHomeFlag);
		mCardSellView = new CardSellView(this,mFromHomeFlag);
		mQQCardSellView= new QQCardSellView(this,mFromHomeFlag);
		mGiftSellView= new GiftSellView(this,mFromHomeFlag);
		
		
		// 将要分页显示的View装入数组中
		mListViews = new ArrayList<View>();
		mListViews.add(mMobileFeeSellView);
		mListViews.add(mCardSellView);
		mListViews.add(mQQCardSellView);
		mListViews.add(mGiftSellView);
		
		// 填充ViewPager的数据适配器
		mViewAdapter = new ViewPageAdapter(mListViews);
		mViewPageBody.setAdapter(mViewAdapter);
		mViewPageBody.setOnPageChangeListener((new TabOnPageChangeListener()));
		// The "flag" extra is a 1-based page number, so 1 (also the default when the extra is
		// absent) opens page 0 and 4 opens the last page.
		mViewPageBody.setCurrentItem(this.getIntent().getIntExtra("flag", 1) - 1);
	}
	
	/**
	 * 触发事件
	 */
	private void setEvent(){
		// The indexes 0 to 3 match the order of the views added to mListViews.
		mTabMobileFeeSell.setOnClickListener(new ScrollTabOnClickListener(0));
		mTabCardSell.setOnClickListener(new ScrollTabOnClickListener(1));
		mTabQQCardSell.setOnClickListener(new ScrollTabOnClickListener(2));
		mTabGiftSell.setOnClickListener(new ScrollTabOnClickListener(3));
	}
	

	/**
	 * Only moves the pager to a fixed page; the page change callback then does the cursor and
	 * colour work.
	 */
	public class ScrollTabOnClickListener implements View.OnClickListener{

		private int index=0;
		
		public ScrollTabOnClickListener(int i){
			index=i;
		}
		@Override
		public void onClick(View v) {
			mViewPageBody.setCurrentItem(index);
		}
	}

	
	/**
	 * 页面改变事件
	 *
	 */
	public class TabOnPageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {
		// 2*offset+ mBmpW
		// 2*（2*offset+ mBmpW）
		// 3*（2*offset+ mBmpW）

		int one = mOffset * 2 + mBmpWidth;
		int two = one * 2;
		int three=one * 3;
		
		/**
		 * The values are computed once, when the listener is built in initView after
		 * initImageView, and give the cursor's x position for each page index 0 to 3; with a
		 * 1080-pixel screen, one is 2 × 135 plus mBmpWidth.
		 */
		int[] offset = new int[] { 0, one, two, three };

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The animation runs from the previous page's position to the new one, so mCurrIndex
			// must be updated only after this line has read it.
			Animation animation = new TranslateAnimation(offset[mCurrIndex],
					offset[arg0], 0, 0);
			mCurrIndex = arg0;
			// Keeps the cursor at its end position once the animation stops, instead of jumping
			// back.
			animation.setFillAfter(true);
			animation.setDuration(300);
			mBarCursor.startAnimation(animation);// 开启动画
			tabAction(mCurrIndex);
		}
	}
	
	/**
	 * First resets all four labels to grey, then turns the selected one white; an index outside 0
	 * to 3 leaves all four grey.
	 */
	private void tabAction(int index){
		
		setVisibility();
		switch(index){
			case 0:
				mobileAction();
				break;
			case 1:
				cardAction();
				break;
			case 2:
				qqCardAction();
				break;
			case 3:
				giftAction();
				break;
		}
		
		if (mMobileFeeSellView != null) {
			
			// Hides any soft keyboard opened by the number field of the first page whenever the
			// page changes.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((MobileFeeSellView)mMobileFeeSellView).getActivitymEditNumber().getWindowToken(), 0);
		}
		
		
	}
	
	private void mobileAction() {
		mTabMobileFeeSell.setTextColor(0xffffffff);
	}
	private void cardAction() {
		mTabCardSell.setTextColor(0xffffffff);
	}
	
	private void qqCardAction() {
		mTabQQCardSell.setTextColor(0xffffffff);
	}
	
	private void giftAction() {
		mTabGiftSell.setTextColor(0xffffffff);
	}
	
	/**
	 * 将顶部状态恢复成默认未选中状态
	 */
	private void setVisibility() {
		int color=getResources().getColor(R.color.gray_titlebar);
		mTabMobileFeeSell.setTextColor(color);
		mTabCardSell.setTextColor(color);
		mTabQQCardSell.setTextColor(color);
		mTabGiftSell.setTextColor(color);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		JaltenorApp.isVisible = true;

		// Only results with request code 1001 that carry a contact URI are handled; the contact's
		// id is used to query its phone rows.
		if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
			if (data != null) {
				try {
					// 创建内容解析者
					ContentResolver reContentResolverol = getContentResolver();
					// 获取联系人
					Uri contactData = data.getData();
					// 查询
					Cursor cursor = this.managedQuery(contactData, null, null, null, null);
					cursor.moveToFirst();
					// 获取ID
					String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					Cursor phones = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
					// Each non-empty number overwrites the field, so when a contact has several
					// numbers the last one read is shown.
					while (phones.moveToNext()) {
					String usernumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					if(TextUtils.isNotEmpty(usernumber)){
						// 去掉国际区号前缀
						if(usernumber.substring(0, 1).equals("+") && usernumber.length() > 4)
							{
							// Drops a three-character international prefix, e.g. "+8613800000000"
							// becomes "13800000000"; any spaces are then removed before the number
							// is shown.
							usernumber = usernumber.substring(3);
							}
						((MobileFeeSellView)mMobileFeeSellView).getActivitymEditNumber().setText(usernumber.replace(" ", "").toString());
					}
					}
					
					
				} catch (Exception e) {
					// Any failure while reading the contact, such as a missing permission or an
					// empty cursor, ends here with this message.
					Toast.makeText(this, "权限未获得，读取通讯录失败", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}
	@Override
    public void onBackPressed() {
		// 不是从首页进入时，返回账户总览
		if(!mFromHomeFlag){
			final Intent accountintent = new Intent();
			accountintent.setClass(CardSellActivity.this, AccountOverviewActivity.class);
			startActivity(accountintent);	
		}
		finish();
		
	}
	
	
}
