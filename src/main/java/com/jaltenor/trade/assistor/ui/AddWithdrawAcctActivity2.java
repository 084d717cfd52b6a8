/*
 * Screen for adding a withdrawal account, with a bank page at index 0 and an Alipay page at index
 * 1 in a ViewPager, plus a cursor image that slides under the two tab labels. Creation reads
 * hasWithdraw and hasTodayWithdraw from the intent, hands them to both page views, builds the
 * pager and then attaches the tab click listeners. Tapping a tab changes the pager's page.
 * Selecting a page animates the cursor and recolours the labels through tabAction. Back opens
 * WithdrawActivity with the same two flags.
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
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.ViewPageAdapter;
import com.jaltenor.trade.assistor.ui.base.BaseActivity;
import com.jaltenor.trade.assistor.ui.widget.AlipayAddWithDrawView;
import com.jaltenor.trade.assistor.ui.widget.BankAddWithDrawView;

import java.util.ArrayList;
import java.util.List;

public class AddWithdrawAcctActivity2 extends BaseActivity {

	private TextView mTabAlipayAddwithDrawBar;

	private TextView mTabBankAddwithDrawBar;

	private ViewPager mViewPageBody;

	private ViewPageAdapter mViewAdapter;

	private List<View> mListViews;

	private ImageView mBarCursor;

	private AlipayAddWithDrawView mAlipayAddWithDrawView;

	private BankAddWithDrawView mBankAddWithDrawView;

	private int mOffset = 0;

	/**
	 * Index of the last selected page, read by onPageSelected to choose where the cursor animation
	 * starts.
	 */
	private int mCurrIndex = 0;

	private int mBmpWidth;

	private boolean hasWithdraw;

	private boolean hasTodayWithdraw;

	private View mView;

	private Context mContext;

	@Override
	protected View getMainViewInOnCreateMethod() {
		super.getMainViewInOnCreateMethod();
		hasWithdraw = getIntent().getBooleanExtra("hasWithdraw", false);
		hasTodayWithdraw = getIntent()
				.getBooleanExtra("hasTodayWithdraw", false);
		mContext = this;
		initView();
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
		JaltenorApp.get().setCurrentActivity(this);
		getNavigationBarWidget().setCustomStyle("账户提现",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}

	private void initImageView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度

		// Sets the offset to a quarter of the screen width, for example 270 on a 1080-pixel
		// screen, and shifts the cursor image right by that amount through its matrix.
		mOffset = screenW / 2 / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(mOffset, 0);
		mBarCursor.setImageMatrix(matrix);
	}

	private void initView() {
		mView = View.inflate(getApplicationContext(),
				R.layout.add_withdraw_activity, null);
		mBarCursor = (ImageView) mView.findViewById(R.id.ivAddWithDrawCursor);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// The cursor spans half the screen, one tab's width.
		mBarCursor.getLayoutParams().width = screenW / 2;
		initImageView();
		mTabBankAddwithDrawBar = (TextView) mView
				.findViewById(R.id.TabBankAddwithDrawBar);
		mTabAlipayAddwithDrawBar = (TextView) mView
				.findViewById(R.id.TabAlipayAddwithDrawBar);

		mViewPageBody = (ViewPager) mView.findViewById(R.id.vpAddWithDraw);
		mAlipayAddWithDrawView = new AlipayAddWithDrawView(mContext,
				hasWithdraw, hasTodayWithdraw);
		mBankAddWithDrawView = new BankAddWithDrawView(mContext, hasWithdraw,
				hasTodayWithdraw);

		mListViews = new ArrayList<View>();
		// The order of adding sets the page indices, bank 0 and Alipay 1, which match the indices
		// given to ScrollTabOnClickListener in setEvent.
		mListViews.add(mBankAddWithDrawView);
		mListViews.add(mAlipayAddWithDrawView);

		mViewAdapter = new ViewPageAdapter(mListViews);

		mViewPageBody.setAdapter(mViewAdapter);
		mViewPageBody
				.setOnPageChangeListener(new TabOnPageChangeListener());
	}

	private void setEvent() {
		mTabBankAddwithDrawBar
				.setOnClickListener(new ScrollTabOnClickListener(0));
		mTabAlipayAddwithDrawBar
				.setOnClickListener(new ScrollTabOnClickListener(1));
	}

	private void tabAction(int num) {
		setVisibility();
		switch (num) {
		case 0:
			bankAddwithAction();
			break;
		case 1:
			alipayAddwithDrawAction();
			break;

		default:
			break;
		}
	}

	private void bankAddwithAction() {
		mTabBankAddwithDrawBar.setTextColor(Color.WHITE);
	}

	private void alipayAddwithDrawAction() {
		mTabAlipayAddwithDrawBar.setTextColor(Color.WHITE);
	}

	private void setVisibility() {
		// Despite its name, this method resets both labels to gray so that tabAction can turn only
		// the selected one white.
		int color = getResources().getColor(R.color.gray_titlebar);
		mTabBankAddwithDrawBar.setTextColor(color);
		mTabAlipayAddwithDrawBar.setTextColor(color);
	}

	public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * These values are computed when the listener is created in initView, after initImageView
		 * has set mOffset. With mBmpWidth at its default 0 on a 1080-pixel screen, one is 540.
		 */
		int one = mOffset * 2 + mBmpWidth;

		int two = one * 2;
		int three = one * 3;

		@Override
		public void onPageScrollStateChanged(int paramInt) {
		}

		@Override
		public void onPageScrolled(int paramInt1, float paramFloat,
				int paramInt2) {
		}

		@Override
		public void onPageSelected(int paramInt) {
			Animation animation = null;
			switch (paramInt) {
			case 0:
				if (mCurrIndex == 1) {
					// Going back to page 0 slides the cursor from one to x = 0.
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (mCurrIndex == 0) {
					// Leaving page 0 for page 1 slides the cursor from mOffset to one.
					animation = new TranslateAnimation(mOffset, one, 0, 0);
				} else if (mCurrIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;

			}
			// mCurrIndex is updated only after the animation's start point has been chosen from
			// its old value.
			mCurrIndex = paramInt;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);// 设置动画时间为300毫秒
			mBarCursor.startAnimation(animation); // 开始动画

			tabAction(mCurrIndex);

		}

	}

	public class ScrollTabOnClickListener implements View.OnClickListener {
		private int index = 0;

		public ScrollTabOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Changing the pager's page lets the page-change listener handle the cursor and label
			// colours, so a tap and a swipe follow the same path.
			mViewPageBody.setCurrentItem(index);
		}

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(mContext, WithdrawActivity.class);
		// Forwards both flags read when this screen was created.
		intent.putExtra("hasTodayWithdraw", hasTodayWithdraw);
		intent.putExtra("hasWithdraw", hasWithdraw);
		startActivity(intent);
	}

}
