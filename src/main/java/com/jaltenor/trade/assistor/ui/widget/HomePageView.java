/*
 * Builds the home screen's tabbed game area: a horizontally scrolling strip of game titles above a
 * ViewPager with one HomePageChildView per game. The game list comes from GameUtil.readHistory,
 * and titles, pages and data share the same index. Tapping a title or swiping moves the pager. On
 * each page change Selector highlights the matching title and scrolls the strip to it. Only the
 * first page loads its data at build time; other pages load when the pager scrolls onto them. The
 * add button opens CustomGameActivity.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.adapter.ViewPageAdapter;
import com.jaltenor.trade.assistor.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.ui.CustomGameActivity;
import com.jaltenor.trade.assistor.util.GameUtil;

import java.util.ArrayList;
import java.util.List;

public class HomePageView extends LinearLayout {
	/**
	 * Extra pixels added to the scroll position when the strip is scrolled to the selected title.
	 */
	private static final int OFFSET = 2;
	/**
	 * The pages of the ViewPager. Entry i belongs to mArrayData entry i and to mTextViews entry i.
	 */
	private List<View> mListViews;
	private ViewPageAdapter mViewAdapter;
	private LinearLayout mTitleLayout;
	private LinearLayout mTitleAddLayout;
	private ArrayList<TextView> mTextViews;
	private List<GameListDetialTO> mArrayData;
	private int mFontColor;
	private int mDividerColor;
	private ViewPager mViewPageBody;
	private HorizontalScrollView mHorizontalScrollView;
	private View mView;
	private Context mContext;

	public HomePageView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * The object argument is not used; this constructor behaves like the one-argument one.
	 */
	public HomePageView(Context context, Object object) {
		super(context);
		mContext = context;
		init();

	}

	/**
	 * initLocalData must run before initView, because initView builds the titles and pages from
	 * mArrayData.
	 */
	private void init() {
		mListViews = new ArrayList<View>();
		mTextViews = new ArrayList<TextView>();
		mArrayData = new ArrayList<GameListDetialTO>();
		mFontColor = mContext.getResources().getColor(
				R.color.home_view_page_font_color);
		mDividerColor = mContext.getResources().getColor(
				R.color.home_view_page_divider_color);
		mView = View.inflate(mContext, R.layout.home_page_view, null);
		mHorizontalScrollView = (HorizontalScrollView) mView
				.findViewById(R.id.home_view_horizontal_scrollview);
		mTitleLayout = (LinearLayout) mView
				.findViewById(R.id.home_view_title_layout);
		mTitleAddLayout = (LinearLayout) mView
				.findViewById(R.id.home_view_title_add_layout);
		mViewPageBody = (ViewPager) mView.findViewById(R.id.home_view_content);
		addView(mView);
		initLocalData();
		initView();
		setEvent();
	}

	private void initView() {
		if (mArrayData != null) {
			int size = mArrayData.size();
			for (int index = 0; index < size; index++) {
				GameListDetialTO to = mArrayData.get(index);
				TextView textView = getTextView(to.title, index);
				mTextViews.add(textView);
				// Each title's view id is its index (see getTextView), so a tap selects the page
				// at that index.
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewPageBody.setCurrentItem(v.getId());
					}
				});
				mTitleLayout.addView(textView);

				// A divider goes between titles only, not after the last one.
				if (index != size - 1)
					mTitleLayout.addView(getDivider());
				// 区服真实数据
				HomePageChildView bodyView = new HomePageChildView(mContext, to);
				// Only the first page fetches data now. A page whose cache already filled it at
				// construction reports itself as initialized, so no fetch is started for it.
				if (index == 0 && !bodyView.getInitialization())
					bodyView.initializationData();
				mListViews.add(bodyView);
			}

			initData();
		}
	}

	private TextView getTextView(String text, int id) {
		TextView textView = new TextView(mContext);
		textView.setText(text);
		textView.setTextColor(mFontColor);
		textView.setHeight((int) getResources().getDimension(
				R.dimen.home_view_title_h));
		int padding = (int) mContext.getResources().getDimension(
				R.dimen.home_view_title_padding);
		textView.setPadding(padding, 0, padding, 0);
		textView.setTextSize(20.0f * JaltenorApp.SCALE_X / JaltenorApp.DENSITY);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setId(id);
		return textView;
	}

	private TextView getDivider() {
		TextView textView = new TextView(mContext);
		textView.setBackgroundColor(mDividerColor);
		textView.setWidth((int) mContext.getResources().getDimension(
				R.dimen.home_view_divider_width));
		textView.setHeight((int) getResources().getDimension(
				R.dimen.home_view_divider_height));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		return textView;
	}

	/**
	 * Highlights title 0 and then attaches the adapter and the page listener. Titles have not been
	 * laid out yet at this point, but index 0 needs no width sum.
	 */
	private void initData() {
		Selector(0);
		mViewAdapter = new ViewPageAdapter(mListViews);
		mViewPageBody.setAdapter(mViewAdapter);
		mViewPageBody.setCurrentItem(0);
		mViewPageBody.setOnPageChangeListener(new TabOnPageChangeListener());
	}

	/**
	 * Colours the selected title white and the rest in the normal font colour, then scrolls the
	 * strip by the summed widths of the titles before it. For example, for id 2 with title widths
	 * 100 and 120, the strip scrolls to 220 + OFFSET = 222. Divider widths are not added.
	 */
	private void Selector(int id) {
		int size = mArrayData.size();
		for (int index = 0; index < size; index++) {
			int offset = 0;
			int tmpId = id;
			if (id == index) {
				while (tmpId - 1 >= 0) {
					offset += mTextViews.get(--tmpId).getWidth();
				}
				mTextViews.get(id).setTextColor(Color.WHITE);
				mHorizontalScrollView.smoothScrollTo(offset + OFFSET, 0);
			} else {
				mTextViews.get(index).setTextColor(mFontColor);
			}
		}
	}

	private void setEvent() {
		mTitleAddLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, CustomGameActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	private void initLocalData() {
		mArrayData = GameUtil.readHistory(mContext);
	}

	public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Called while the pager moves. arg0 is the leftmost visible page, and that page
			// starts its fetch if it is not yet initialized.
			HomePageChildView bodyView = (HomePageChildView) mListViews
					.get(arg0);
			if (!bodyView.getInitialization())
				bodyView.initializationData();
		}

		@Override
		public void onPageSelected(int arg0) {
			Selector(arg0);
		}

	}
}
