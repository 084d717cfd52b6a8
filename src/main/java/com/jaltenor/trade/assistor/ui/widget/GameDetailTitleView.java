/*
 * Builds a header panel for an item detail screen from an ItemTO: title, server, type, price, up
 * to five small icons, and a ViewPager with one image page per snapshot URL plus a row of
 * indicator dots. The constructor runs initView before initData, because initData writes into the
 * widgets that initView finds. Only the first page's image is bound at once. Other pages are bound
 * the first time onPageScrolled reports them, and a tag marks each page so it loads only once.
 * Selecting a page moves the highlighted dot through selected.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.adapter.ViewPageAdapter;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.constant.DataConstant;
import com.jaltenor.trade.assistor.data.to.ItemTO;
import com.jaltenor.trade.assistor.ui.TouchImageView;
import com.jaltenor.trade.assistor.util.ZoomUtil;

import java.util.ArrayList;
import java.util.List;

public class GameDetailTitleView extends RelativeLayout {
	
	private Context mContext;
	
	private MarqueeText mTitle;
	/**
	 * Holds the five icon slots from the layout. initData fills them from index 4 downward.
	 */
	private ImageView[] mTitelAreaIcons = new ImageView[5];
	private MarqueeText mTitleAreaServer;
	private TextView mTitleAreaType;
	private TextView mTitleAreaPrice;
	private ViewPager mViewPageBody;
	private LinearLayout llGameDetailDot;
	private ImageView[] mDotIcons;
	/**
	 * Snapshot count, and the loop bound that selected uses to reset the dots.
	 */
	private int photoSize;
	private ViewPageAdapter mViewAdapter; 
	private List<View> mListViews; // Tab页面列表
	private ItemTO mItemTo;

	public GameDetailTitleView(Context context, ItemTO itemTo, boolean isSeller) {
		super(context);
		mContext = context;
		mItemTo = itemTo;
		initView();
		initData();
	}

	private void initView() {
		View rootView = View.inflate(mContext,R.layout.game_detail_title_view, null);
		// Header height is 300 units scaled by ZoomUtil; the width fills the parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,ZoomUtil.getIntForScalX(300));
		rootView.setLayoutParams(params);
		addView(rootView);

		mTitle = (MarqueeText) rootView.findViewById(R.id.tvTitleAreaTitle);

		ImageView icon1 = (ImageView) rootView.findViewById(R.id.ivTitleAreaIcon1);
		ImageView icon2 = (ImageView) rootView.findViewById(R.id.ivTitleAreaIcon2);
		ImageView icon3 = (ImageView) rootView.findViewById(R.id.ivTitleAreaIcon3);
		ImageView icon4 = (ImageView) rootView.findViewById(R.id.ivTitleAreaIcon4);
		ImageView icon5 = (ImageView) rootView.findViewById(R.id.ivTitleAreaIcon5);
		mTitelAreaIcons[0] = icon1;
		mTitelAreaIcons[1] = icon2;
		mTitelAreaIcons[2] = icon3;
		mTitelAreaIcons[3] = icon4;
		mTitelAreaIcons[4] = icon5;
		
		mTitleAreaServer = (MarqueeText) rootView.findViewById(R.id.tvTitleAreaServer);
		mTitleAreaType = (TextView) rootView.findViewById(R.id.tvTitleAreaType);
		mTitleAreaPrice = (TextView) rootView.findViewById(R.id.tvTitleAreaPrice);
		mViewPageBody = (ViewPager) rootView.findViewById(R.id.vpGameDetailTitle);
		llGameDetailDot = (LinearLayout) rootView.findViewById(R.id.llGameDetailDot);
		
		// One dot per snapshot URL. Each dot starts hidden and is only made visible further down
		// when there are two or more pages.
		int pagesCount = mItemTo.viewSnapshots_app.size();
		mDotIcons = new ImageView[pagesCount]; 
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int margins_H = (int)mContext.getResources().getDimension(R.dimen.main_internal_small_padding_margins);
		lp.setMargins(margins_H, margins_H, margins_H, margins_H);
		for(int i = 0; i < pagesCount; i ++) {
			ImageView iv = new ImageView(mContext);  
			iv.setVisibility(View.GONE);
			iv.setLayoutParams(lp);  
			iv.setImageResource(R.drawable.home_view_dot_defant_bg);
			llGameDetailDot.addView(iv);
			mDotIcons[i] = iv;
		}
		
		mListViews = new ArrayList<View>();
		ImageView iv = null;
		// Each page is a full-size, center-cropped ImageView with no image yet. Images are bound
		// later, by URL, at the same index.
		for (int i = 0,j=mItemTo.viewSnapshots_app.size(); i < j; i++) {
			iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
			mListViews.add(iv);
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImageView i = (ImageView) v;
					// Reuses the bitmap already shown on the page, so the dialog needs no reload.
					// The zoom view allows up to 4x.
					Bitmap cacheImage = ((BitmapDrawable)i.getDrawable()).getBitmap();
					if (cacheImage != null) {
						Dialog dialog = new Dialog(mContext,R.style.Dialog_Fullscreen);
						TouchImageView touch = new TouchImageView(mContext);
						touch.setImageBitmap(cacheImage);
						touch.setMaxZoom(4f);
						dialog.setContentView(touch);
						dialog.show();
					} else {
						// Shown when the page has no bitmap yet; the text asks the user to wait
						// for the image to finish loading.
						Toast.makeText(mContext, "该图片未加载完成，请稍候", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
		}
		//设置第一张图的Tag,表示已经加载
		if (mItemTo.viewSnapshots_app.size() > 0) {
			String url = mItemTo.viewSnapshots_app.get(0);
			ImageView bodyView = (ImageView)mListViews.get(0);
			// The first page is visible without any scroll, so it is bound here. The "dpt" tag
			// tells onPageScrolled to skip it.
			DetailBinderFactory.bindIconFromGameDetail(bodyView, url, DataConstant.defaultIcon3,2);
			bodyView.setTag("dpt");
		}
		mViewAdapter = new ViewPageAdapter(mListViews);
		mViewPageBody.setAdapter(mViewAdapter);
		mViewPageBody.setCurrentItem(0);
		mViewPageBody.setOnPageChangeListener(new TabOnPageChangeListener());
		
		// With one snapshot no dot is shown. With three, all three appear and dot 0 starts
		// highlighted.
		if (mDotIcons.length > 1) {
			for (int i = 0,j=mItemTo.viewSnapshots_app.size(); i < j; i++) {
				mDotIcons[i].setVisibility(View.VISIBLE);
				if (i == 0) {
					mDotIcons[i].setBackgroundResource(R.drawable.home_view_dot_selected_bg);
				}
			}
		}
		photoSize = mItemTo.viewSnapshots_app.size();
	}

	private void initData() {
		mTitle.setText(mItemTo.title);
		// Each URL takes the next slot down: two URLs make slots 4 and 3 visible and leave 0 to 2
		// as the layout set them.
		int i=4;
		for (String url : mItemTo.icons) {
			mTitelAreaIcons[i].setVisibility(View.VISIBLE);
			DetailBinderFactory.bindIconNoRoundCorner(mTitelAreaIcons[i], url, null);
			i--;
		}
		mTitleAreaServer.setText(mItemTo.server);
		// The prefix is the label "Type:".
		mTitleAreaType.setText("类型："+mItemTo.type);
		mTitleAreaPrice.setText(mItemTo.price);
	}
	
	public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
			// A null tag means this page's image has not been requested yet. Setting the tag after
			// binding keeps repeated scroll callbacks from binding it again.
			ImageView bodyView = (ImageView)mListViews.get(position);
			Object tag = bodyView.getTag();
			if (tag == null) {
				//开始加载
				String url = mItemTo.viewSnapshots_app.get(position);
				DetailBinderFactory.bindIconFromGameDetail(bodyView, url, DataConstant.defaultIcon3,2);
				bodyView.setTag("dpt");
			}
		}

		@Override
		public void onPageSelected(int i) {
			selected(i);
		}

	}
	
	/**
	 * Resets every dot, then highlights the chosen one. With 3 photos and position 2, dots 0 and 1
	 * get the default background and dot 2 the selected one.
	 */
	private void selected(int position) {
		for (int i = 0; i < photoSize; i++) {
			mDotIcons[i].setBackgroundResource(R.drawable.home_view_dot_defant_bg);
		}
		mDotIcons[position].setBackgroundResource(R.drawable.home_view_dot_selected_bg);
	}

}
