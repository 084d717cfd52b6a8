/*
 * Shows the user's fund details as a two-page ViewPager. Page 0 lists the available-balance
 * history and page 1 the unavailable-balance history, and each page is a ListView fed by its own
 * BaseListLoader through a HistoryAdapter. The header amounts come from the launching Intent, or
 * from stored push parameters when the user is logged in and both extras are empty. Clicking a
 * tab's title or amount switches pages, and every page change slides the cursor image and
 * recolours the headers through TabOnPageChangeListener and tabAction. onResume picks the starting
 * page from the "tab" extra, and the back key goes to the home screen or the account overview,
 * depending on the push-start flag.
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
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.HistoryAdapter;
import com.jaltenor.trade.assistor.adapter.ViewPageAdapter;
import com.jaltenor.trade.assistor.data.model.BaseListLoader;
import com.jaltenor.trade.assistor.data.to.BalanceDetialTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.AlipayAddWithDrawView;
import com.jaltenor.trade.assistor.ui.widget.BankAddWithDrawView;
import com.jaltenor.trade.assistor.util.BaiduUtils;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BalanceHistoryActivity2 extends BaseActivity {

	private Context mContext;
	private View mView;
	private TextView mTabAvailable, mTabUnAvailable;                      //tab的title的栏
	private TextView mTabAvailableMonery, mTabUnAvailableMonery;                      //tab的title的栏
	private TextView mTabAlipayAddwithDrawBar, mTabBankAddwithDrawBar;
	private ImageView mBarCursor;                    //tab的移动"光标"
	/**
	 * A quarter of the screen width, set in initImageView; on a 1080-pixel screen it is 270, and
	 * it is also the start point of the cursor's slide to page 1.
	 */
	private int mOffset = 0;                      //偏移量
	/**
	 * No code in this class assigns it, so it is 0 when TabOnPageChangeListener computes its step
	 * size.
	 */
	private int mBmpWidth;                        //移动的pagerTab图片的宽度
	/**
	 * Index of the page the cursor last moved to; onPageSelected reads it to choose where the
	 * animation starts, then overwrites it.
	 */
	private int mCurrIndex = 0;                    //当前的页卡编号
	private AlipayAddWithDrawView mAlipayAddWithDrawView;
	private BankAddWithDrawView mBankAddWithDrawView;
	private List<View> mListViews;
	private ViewPager mViewPageBody;
	private ViewPageAdapter mViewAdapter;
	private boolean hasWithdraw;                           //是否有提现记录
	private boolean hasTodayWithdraw;                           //是否有当日提现记录
	private String availBalance;
	private String unavailBalance;
	/**
	 * True selects page 0 (available) in onResume and false selects page 1; it is read once from
	 * the "tab" extra.
	 */
	private boolean mtab;//tab的标识

	@Override
	protected View getMainView() {
		// This activity builds its view in getMainViewInOnCreateMethod below.
		return null;
	}

	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		mContext = this;
		// Intent extras take priority; the push fallback below runs only when the user is logged
		// in and both extras are empty.
		availBalance = getIntent().getStringExtra("availBalance");
		unavailBalance = getIntent().getStringExtra("unavailBalance");
		//判断是否是登录了
        if((JaltenorApp.isLogin)&&(TextUtils.isEmpty(availBalance))&&(TextUtils.isEmpty(unavailBalance))){
        	 //接收百度推送的参数
            availBalance = BaiduUtils.getInstance(mContext).getPushParameter("availBalance");
            // The stored value is cleared once read, so each pushed balance is taken only once.
            if (TextUtils.isNotEmpty(availBalance)) {
            	BaiduUtils.getInstance(mContext).setPushParameter("availBalance", "");
                
            }
            
            unavailBalance = BaiduUtils.getInstance(mContext).getPushParameter("unavailBalance");
            if (TextUtils.isNotEmpty(unavailBalance)) {
            	BaiduUtils.getInstance(mContext).setPushParameter("unavailBalance", "");
            }
        }
		mtab = getIntent().getBooleanExtra("tab", true);//默认为可提现金额tab
		// initView must run before setEvent, because setEvent attaches listeners to the tab views
		// that initView looks up.
		initView(); // 初始化界面
		setEvent();
		return mView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("资金明细", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BalanceHistoryActivity2.this.onBackPressed();
			}
		});
	 
		// Runs on every resume, so returning to the activity jumps back to the page chosen by the
		// extra; moving to a different page fires onPageSelected, which animates the cursor and
		// recolours the tabs.
		if(mtab){
			mViewPageBody.setCurrentItem(0);
		}else{
			mViewPageBody.setCurrentItem(1);
		}
	}

	/**
	 * 初始化偏移量
	 */
	private void initImageView() {
		DisplayMetrics dm = new DisplayMetrics();
		// 获取分辨率
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Half of half the screen; for example, 1080 pixels gives 270, which becomes the cursor
		// image's initial horizontal translation.
		mOffset = screenW / 2 / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(mOffset, 0);
		mBarCursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	private void initView() {
		mView = View.inflate(getApplicationContext(),
				R.layout.balance_history_activity2, null);
		mBarCursor = (ImageView) mView.findViewById(R.id.ivBalanceCursor);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// The cursor spans half the screen, the width of one tab, so on a 1080-pixel screen it is
		// 540 wide.
		mBarCursor.getLayoutParams().width = screenW / 2;// 设定Cursor的宽度，始终是等分Bounds的宽度
		// Must run before TabOnPageChangeListener is created at the end of initView, because that
		// listener's step fields read mOffset when they are initialised.
		initImageView();
		mTabAvailable = (TextView) mView
				.findViewById(R.id.TabAvailableTitleBar);
		mTabUnAvailable = (TextView) mView
				.findViewById(R.id.TabUnAvailableTitleBar);
		mTabAvailableMonery = (TextView) mView
				.findViewById(R.id.TabAvailableMonery);
		mTabUnAvailableMonery = (TextView) mView
				.findViewById(R.id.TabUnAvailableMonery);
		mTabAvailableMonery.setText("￥"+availBalance);
		mTabUnAvailableMonery.setText("￥"+unavailBalance);
		mViewPageBody = (ViewPager) mView.findViewById(R.id.vpBalanceDraw);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Page 0 list: the available history, loaded from the "available" URI with argument 0 and
		// started immediately.
		ListView mLvAvailable = new ListView(mContext);
		mLvAvailable.setLayoutParams(params);
		int color_translucent = getResources().getColor(R.color.Alltranslucent);
		mLvAvailable.setBackgroundResource(color_translucent);
		mLvAvailable.setCacheColorHint(color_translucent);
		mLvAvailable.setDivider(getResources().getDrawable(R.drawable.xuxian));
		mLvAvailable.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		BaseListLoader<BalanceDetialTO> avaibaseListLoader = new BaseListLoader<BalanceDetialTO>(
				JaltenorApp.get().getRequestQueue(),UriHelper.getbalanceHistoryUri("available", 0), true);
		HistoryAdapter avaiadapter = new HistoryAdapter(mContext, avaibaseListLoader,true);
		mLvAvailable.setAdapter(avaiadapter);
		avaibaseListLoader.startLoadItems();
		// Page 1 list, built the same way for the "unavailable" history.
		ListView mLvUnAvailable = new ListView(mContext);
		mLvUnAvailable.setLayoutParams(params);
		mLvUnAvailable.setBackgroundResource(color_translucent);
		mLvUnAvailable.setCacheColorHint(color_translucent);
		mLvUnAvailable.setDivider(getResources().getDrawable(R.drawable.xuxian));
		mLvUnAvailable.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		BaseListLoader<BalanceDetialTO> unavaibaseListLoader = new BaseListLoader<BalanceDetialTO>(
				JaltenorApp.get().getRequestQueue(),UriHelper.getbalanceHistoryUri("unavailable", 0), true);
		HistoryAdapter unavaiadapter = new HistoryAdapter(mContext, unavaibaseListLoader,true);
		mLvUnAvailable.setAdapter(unavaiadapter);
		unavaibaseListLoader.startLoadItems();
		// The order of this list fixes the page indices: 0 is available and 1 is unavailable,
		// matching the indices used in setEvent and tabAction.
		mListViews = new ArrayList<View>();
		mListViews.add(mLvAvailable);
		mListViews.add(mLvUnAvailable);
		mViewAdapter = new ViewPageAdapter(mListViews);
		mViewPageBody.setAdapter(mViewAdapter);
		mViewPageBody.setOnPageChangeListener(new TabOnPageChangeListener());
	}

	private void setEvent() {
		// The title and the amount of a tab both go to the same page; the visual update happens in
		// onPageSelected, not here.
		mTabAvailable.setOnClickListener(new ScrollTabOnClickListener(0));
		mTabUnAvailable.setOnClickListener(new ScrollTabOnClickListener(1));
		mTabAvailableMonery.setOnClickListener(new ScrollTabOnClickListener(0));
		 mTabUnAvailableMonery.setOnClickListener(new ScrollTabOnClickListener(1));
	}

	/**
	 * 自定义的方法、当前item
	 */
	private void tabAction(int i) {
		// Resets all four headers to the unselected colours first, so only the chosen tab ends up
		// highlighted.
		setVisibility();
		switch (i) {
			case 0 :
				mTabAvailableAction();
				break;
			case 1 :
				mTabUnAvailableAction();
				break;

		}
	}

	private void mTabAvailableAction() {
		mTabAvailable.setTextColor(Color.WHITE);
		mTabAvailableMonery.setTextColor(getResources().getColor(R.color.redmonery));
	}

	private void mTabUnAvailableAction() {
		mTabUnAvailable.setTextColor(Color.WHITE);
		mTabUnAvailableMonery.setTextColor(getResources().getColor(R.color.redmonery));
	}

	/**
	 * Despite its name, this only sets text colours: grey for both titles and the unselected
	 * amount colour for both amounts.
	 */
	private void setVisibility() {
		int color=getResources().getColor(R.color.gray_titlebar);
		mTabAvailable.setTextColor(color);
		mTabUnAvailable.setTextColor(color);
		int unavailable=getResources().getColor(R.color.redmonery_unavailable);
		mTabAvailableMonery.setTextColor(unavailable);
		mTabUnAvailableMonery.setTextColor(unavailable);

	}

	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		// A set flag means the screen was opened from a push; the flag is cleared so that later
		// back presses go to the account overview.
		if(BaiduUtils.getInstance(mContext).getPushStartActivityFlag("BalanceHistoryActivity2")){
			//通过点击推送进来的回退跳转主界面
			BaiduUtils.getInstance(mContext).setPushStartActivityFlag("BalanceHistoryActivity2",false);
			intent.setClass(mContext, HomeActivity.class);
		}else{
			intent.setClass(mContext, AccountOverviewActivity.class);
		}
		// super.onBackPressed is not called, so this method only starts the next screen.
		startActivity(intent);
	}

	/**
	 * Holds a fixed page index and moves the pager to it on click.
	 */
	public class ScrollTabOnClickListener implements android.view.View.OnClickListener {
		private int index = 0;

		public ScrollTabOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View arg0) {
			mViewPageBody.setCurrentItem(index);
		}
	}

	public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed when the listener is created, after initImageView has run; on a 1080-pixel
		 * screen with mBmpWidth 0 it is 270*2+0 = 540, the cursor position for page 1.
		 */
		int one = mOffset * 2 + mBmpWidth;// 页卡1 -> 页卡2 偏移量
		/**
		 * These are multiples of the page-1 step for further pages; the adapter built in initView
		 * holds two pages.
		 */
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		int three=one*3;// 页卡1 -> 页卡4 偏移量
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			// The start position depends on where the cursor was: on a 1080-pixel screen, going
			// 0→1 slides from 270 to 540, and going 1→0 slides from 540 to 0.
			switch (arg0) {
				case 0 :
					if (mCurrIndex == 1) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (mCurrIndex == 2) {
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					break;
				case 1 :
					if (mCurrIndex == 0) {
						animation = new TranslateAnimation(mOffset, one, 0, 0);
					} else if (mCurrIndex == 2) {
						animation = new TranslateAnimation(two, one, 0, 0);

					}
					break;
			}
			// Updated before tabAction so the highlight matches the new page, and so the next
			// selection animates from here.
			mCurrIndex = arg0;
			// Keeps the cursor at its end position after the 300 ms slide instead of letting it
			// snap back.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			mBarCursor.startAnimation(animation);
			tabAction(mCurrIndex);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}
}
