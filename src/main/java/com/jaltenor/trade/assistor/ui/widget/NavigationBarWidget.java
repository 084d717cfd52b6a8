/*
 * Builds a title bar from the navigation_bar layout and switches it between a normal bar, with
 * left, middle and right areas, and a home bar that shows either a title or a search input. The
 * constructor inflates the layout into this view and caches its children. The style methods then
 * set visibility, text and listeners on those cached views through the small setters. A style only
 * changes the views it touches, so state left by an earlier call, such as a hidden left area or
 * the prize text size and background, stays until another call changes it.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.util.UiUtils;

public class NavigationBarWidget extends RelativeLayout
{
	/**
	 * Kept so animations and resources can be loaded after construction.
	 */
	private Context mContext;
	/**
	 * Because inflate is given this widget as the root, it returns the widget itself, so lookups
	 * through view search this widget's own children.
	 */
	private View view;
	
	private RelativeLayout mNormalStyleTitleBar;
	private LinearLayout mHomestyleTitleBar;
	private RelativeLayout mLeftArea;
	private RelativeLayout mRightArea;
	private TextView mMiddleTitle;
	private TextView mRightTitle;
	private TextView mHomeTitle;
	private ImageView mRightImage;
	private ImageView mIvblueVerticalline;
	private AutoEditTextView mAutoEditTextView;
	private RelativeLayout mRlhomeSearch;
	private ImageView mPrizes;
	private FrameLayout mFrameLayout;
	
	public NavigationBarWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		// Must run before any setter, since every setter dereferences the fields filled here.
		initXml();
	}
	
	/**
	 * 初始化UI
	 */
	private void initXml()
	{
		view = View.inflate(mContext, R.layout.navigation_bar, this);
		// Looked up by the NormalStyleTitleBar id and cast to FrameLayout; only setPrizesStyle
		// uses it, to color the bar.
		mFrameLayout = (FrameLayout) view.findViewById(R.id.NormalStyleTitleBar);
		mPrizes = (ImageView) view.findViewById(R.id.PrizesLeftArea);
		//导航中的左侧、右侧、中间部分
		mLeftArea = (RelativeLayout) view.findViewById(R.id.llNbarLeftArea);
		mRightArea = (RelativeLayout) view.findViewById(R.id.llNbarRightArea);
		mMiddleTitle = (TextView) view.findViewById(R.id.tvNbarMiddle);
		mRightTitle = (TextView) view.findViewById(R.id.tvNbarRightAreaTitle);
		mRightImage = (ImageView) view.findViewById(R.id.ivNbarRightAreaIcon);
		mIvblueVerticalline =(ImageView)view.findViewById(R.id.ivblue_verticalline);
		 
		//首页设置导航条的背景样式
		mHomestyleTitleBar =(LinearLayout) view.findViewById(R.id.llhomestyleTitleBar);
		mNormalStyleTitleBar =(RelativeLayout) view.findViewById(R.id.rlNormalStyleTitleBar);
		//首页导航条上title
		mHomeTitle=(TextView) view.findViewById(R.id.tvhometitle);
		mAutoEditTextView = (AutoEditTextView)view.findViewById(R.id.homeAutoTextView);
		mRlhomeSearch = (RelativeLayout)view.findViewById(R.id.rlhomeSearch);
		
	}
	
	/**
	 * 设置左侧区域的点击事件
	 * 
	 * @param leftOnClickListener
	 */
	private void setLeftAreaOnClickListener(OnClickListener leftOnClickListener)
	{
		// A null listener leaves any earlier listener in place rather than clearing it.
		if (leftOnClickListener != null)
			mLeftArea.setOnClickListener(leftOnClickListener);
	}
	
	/**
	 * 设置右侧区域的点击事件
	 * 
	 * @param rightOnClickListener
	 */
	private void setRightAreaOnClickListener(OnClickListener rightOnClickListener)
	{
		if (rightOnClickListener != null)
			mRightArea.setOnClickListener(rightOnClickListener);
	}
	
	/**
	 * 设置中间区域的点击事件
	 * 
	 * @param middleOnClickListener
	 */
	public void setMiddleAreaOnClickListener(OnClickListener middleOnClickListener)
	{
		if (middleOnClickListener != null)
			mMiddleTitle.setOnClickListener(middleOnClickListener);
	}
	
	/**
	 * 设置中间区域的标题
	 * 
	 * @param middleTitle
	 */
	public void setMiddleTitleText(String middleTitle)
	{
		mMiddleTitle.setText(middleTitle);
	}
	
	/**
	 * 设置右侧区域的标题
	 * 
	 * @param rightTitle
	 */
	public void setRightTitleText(String rightTitle)
	{
		mRightTitle.setText(rightTitle);
	}
	
	/**
	 * 设置左侧区域是否显示
	 * 
	 * @param isVisibility
	 */
	private void setLeftAreaVisibility(boolean isVisibility)
	{
		// GONE rather than INVISIBLE, so the hidden area gives up its space in the bar.
		int visibility = isVisibility ? View.VISIBLE : View.GONE;
		mLeftArea.setVisibility(visibility);
	}
	
	/**
	 * 设置右侧区域是否显示
	 * 
	 * @param isVisibility
	 */
	public void setRightAreaVisibility(boolean isVisibility)
	{
		int visibility = isVisibility ? View.VISIBLE : View.GONE;
		mRightArea.setVisibility(visibility);
	}
	
	/**
	 * 设置中央区域是否显示
	 * @param isVisiblity
	 */
	public void setMiddleAreaVisibility(boolean isVisiblity)
	{
		int visibility = isVisiblity ? View.VISIBLE : View.GONE;
		mMiddleTitle.setVisibility(visibility);
	}
	
	/**
	 * 设置右侧图片，并隐藏右侧标题
	 * 
	 * @param resId
	 */
	public void setRightImage(int resId)
	{
		// Showing the icon hides the right text, so the right area shows one of the two; nothing
		// in setRightTitleText makes the text visible again.
		mRightImage.setVisibility(View.VISIBLE);
		mRightTitle.setVisibility(View.GONE);
		mRightImage.setImageResource(resId);
	}
	/**
	 * 设置右侧区域背景
	 * 
	 * @param resId
	 */
	public void setRightAreaBg(int resId)
	{
		mRightArea.setBackgroundResource(resId);
	}
	
	/**
	 * 设置右侧标题背景
	 * 
	 * @param resId
	 */
	private void setRightTitleBg(int resId)
	{
		mRightTitle.setBackgroundResource(resId);
	}
	
	/**
	 * Normal bar with a title and an optional left button; the right area is always hidden in this
	 * style.
	 */
	public void setCustomStyle(String title, OnClickListener leftListener)
	{
		/*设置导航条的背景样式*/
		mHomestyleTitleBar.setVisibility(View.GONE);
		mNormalStyleTitleBar.setVisibility(View.VISIBLE);
		//leftListener为空隐藏左侧按钮
		if(leftListener == null)
		{
			setLeftAreaVisibility(false);
		}
		setMiddleTitleText(title);
		// A non-null listener does not make the left area visible, so a left area hidden by an
		// earlier null call stays hidden.
		setLeftAreaOnClickListener(leftListener);
		setRightAreaVisibility(false);
	}
	
	/**
	 * Normal bar with a right text button; rightImageResource becomes the background of the right
	 * text, and the right icon's visibility is left as it was.
	 */
	public void setRightTextStyle(String title, OnClickListener leftListener, String rightName, int rightImageResource, OnClickListener rightListener)
	{
		/*设置导航条的背景样式*/
		mHomestyleTitleBar.setVisibility(View.GONE);
		mNormalStyleTitleBar.setVisibility(View.VISIBLE);
		
		setMiddleTitleText(title);
		setLeftAreaOnClickListener(leftListener);
		setRightTitleText(rightName);
		setRightAreaOnClickListener(rightListener);
		setRightTitleBg(rightImageResource);
		setRightAreaVisibility(true);
	}
	
	/**
	 * Normal bar with a right icon; after this, the right text stays GONE even if
	 * setRightTextStyle runs later, since no call there shows it again.
	 */
	public void setRightImageStyle(String title, OnClickListener leftListener, OnClickListener rightListener, int rightImageResource)
	{
		/*设置导航条的背景样式*/
		mHomestyleTitleBar.setVisibility(View.GONE);
		mNormalStyleTitleBar.setVisibility(View.VISIBLE);
		
		setMiddleTitleText(title);
		setLeftAreaOnClickListener(leftListener);
		setRightAreaOnClickListener(rightListener);
		setRightImage(rightImageResource);
		setRightAreaVisibility(true);		
	}
	
	/**
	 * Home bar: the normal bar is hidden and only the search area's listener is set; a null
	 * listener keeps any earlier one.
	 */
	public void setHomeStyle(OnClickListener searchListener)
	{
		/*设置导航条的背景样式*/
		mHomestyleTitleBar.setVisibility(View.VISIBLE);
		mNormalStyleTitleBar.setVisibility(View.GONE);
		if(searchListener!=null){
			mRlhomeSearch.setOnClickListener(searchListener);
		}
	}
	
	/**
	 * 切换Home Style
	 * @param showTitle true 显示标题，false 显示搜索输入框
	 * **/
	public void changeHomeStyle(boolean showTitle)
	{
		//首先清除动画效果
		mHomeTitle.clearAnimation();
		// Clearing both views first drops animations left from a previous switch, so the new pair
		// replaces them instead of stacking.
		mAutoEditTextView.clearAnimation();
		 if(showTitle)
		 {
			 //设置进出动画效果
			 mHomeTitle.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_in));
			 // The incoming view gets push_left_in and the outgoing one push_left_out;
			 // setAnimation attaches each animation to its view rather than starting it at once.
			 mAutoEditTextView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_out));
			 //可见性控制
			 mHomeTitle.setVisibility(View.VISIBLE);
			 mAutoEditTextView.setVisibility(View.GONE);
			 // The vertical line is VISIBLE with the title and INVISIBLE with the search box, so
			 // it keeps its space in both states.
			 mIvblueVerticalline.setVisibility(View.VISIBLE);
			
		 }
		 else
		 {
			 //设置进出动画效果
			 mAutoEditTextView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_in));
			 mHomeTitle.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_out));
			//可见性控制
			 mHomeTitle.setVisibility(View.GONE);
			 mAutoEditTextView.setVisibility(View.VISIBLE);
			 mIvblueVerticalline.setVisibility(View.INVISIBLE);
		 }
	}
	/**
	 * 为了对外提供修改标题接口
	* @Description: 修改标题
	* @param title
	 */
	public void setDynamicSettingTitle(String title)
	{
		setMiddleTitleText(title);
	}
	/**
	 * 动态设置右侧图片
	* @param rightImageResource
	 */
	public void setDynamicSettingRightImage(int rightImageResource)
	{
		// Same as setRightImage, so the right text is hidden as well.
		setRightImage(rightImageResource);
	}
	
	/**
	 * 设置隐藏或显示导航条Title Bar
	 * 
	 * @param isHide
	 */
	public void setSwitchNavigateBar(boolean isHide)
	{
		
			// true hides the whole widget with GONE, freeing its layout space; false shows it.
			if (isHide)
				setVisibility(View.GONE);
			else
				setVisibility(View.VISIBLE);
	}
	/**
	 * Exposes the search field so callers can read or change it directly.
	 */
	public AutoEditTextView getmAutoEditTextView() {
		return mAutoEditTextView;
	}
	public void setPrizesStyle(String title, OnClickListener leftListener)
	{
		// The background color, text size and shadow changed here are not reset by any other style
		// method.
		mFrameLayout.setBackgroundColor(mContext.getResources().getColor(R.color.prizes_bar_bg));
		mHomestyleTitleBar.setVisibility(View.GONE);
		//隐藏左侧 右侧button
		mLeftArea.setVisibility(View.GONE);
		mRightArea.setVisibility(View.GONE);
		mPrizes.setVisibility(View.VISIBLE);
		mNormalStyleTitleBar.setVisibility(View.VISIBLE);
		mMiddleTitle.setTextSize(UiUtils.getTextSize(mContext, 26));
		// Zero radius and offsets remove the title's text shadow.
		mMiddleTitle.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
		//leftListener不为空时设置奖品页左侧按钮的点击事件
		if(leftListener != null)
		{
			// The click goes on the prize image, because mLeftArea was hidden above.
			mPrizes.setOnClickListener(leftListener);
		}
		setMiddleTitleText(title);
		setRightAreaVisibility(false);
	}

}
