/*
 * A clickable member-center row that inflates its layout into itself, shows a title and a summary,
 * and can hide its right-hand arrow.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;

/**
 * 用户中心line item 布局
 * 
 */
public class MemberInfoItem extends LinearLayout {

	private View mRootView;
	/**
	 * item左侧的TextView用于显示各项内容的标题
	 */
	private TextView mTvTitle;
	/**
	 * item左侧的TextView用于显示标题更多信息
	 */
	private TextView mTvSummary;
	/**
	 * item右侧的ImageView显示的箭头
	 */
	private ImageView mIvArrow;

	/**
	 * 左侧的TextView用于显示各项内容的标题
	 */
	private String mTitle;
	/**
	 * 左侧的TextView用于显示标题更多信息
	 */
	private String mSummary;

	private Context mContext;

	/**
	 * This constructor inflates nothing, so setArrowVisibility needs an instance built with the
	 * title and summary constructor.
	 */
	public MemberInfoItem(Context context) {
		super(context);
	}

	public MemberInfoItem(Context context, String title, String summary) {
		this(context);
		this.mTitle = title;
		this.mSummary = summary;
		this.mContext = context;
		setBackgroundResource(R.drawable.select_layout);
		initView();
	}

	private void initView() {
		// Passing this as the root attaches the layout to this view, so mRootView is the view
		// itself.
		mRootView = View.inflate(mContext, R.layout.memberinfo_item, this);
		mTvTitle = (TextView) mRootView.findViewById(R.id.tvMemberInfoItemTitle);
		mTvSummary = (TextView) mRootView.findViewById(R.id.tvlMemberInfoItemSummary);
		mIvArrow = (ImageView) mRootView.findViewById(R.id.ivMemberInfoItemArrow);
		mTvTitle.setText(mTitle);
		mTvSummary.setText(mSummary);
	}

	/**
	 * 设置箭头是否显示
	 * 
	 * @param visible 是否显示右侧箭头:true 显示<br>
	 *            false 不显示
	 * */
	public void setArrowVisibility(boolean visible) {
		// INVISIBLE hides the arrow but keeps its space, so the row's text does not shift.
		int visibility = visible ? View.VISIBLE : View.INVISIBLE;
		mIvArrow.setVisibility(visibility);
	}

}
