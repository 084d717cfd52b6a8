/*
 * Builds a single-choice field from a model's value list: the title goes into a header TextView,
 * and each value becomes a clickable TextView, placed four to a horizontal row inside the body
 * layout. The click listener keeps the chosen option's id in mCurrentId, which getValue returns.
 * With more than one value it acts as a radio group. With exactly one value, each tap toggles it,
 * and mCurrentId holds the string "true" or "false" instead of an id. createViewFromModel must run
 * before any click, getValue or checkCorrect, because they rely on the views and model it sets.
 */
package com.jaltenor.trade.assistor.ui.widget.controls.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.to.ModelViewItemTo;
import com.jaltenor.trade.assistor.data.to.ModelViewValues;
import com.jaltenor.trade.assistor.util.ZoomUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选按钮视图
 */
public class ControlsRadioButtonView extends ControlsBaseView 
{
	private View mLayout;
	private TextView mTitleTV;
	private LinearLayout mBodyLayout;
	/**
	 * Returned by getValue until an option is picked or toggled; in single-value mode it also
	 * means "not selected".
	 */
	private String mCurrentId = "false";
	private ModelViewItemTo mItemModel;
	/**
	 * One params object is shared by every option TextView. Its width is a quarter of the screen
	 * width minus 5 (for example, 1080 gives 265), and weight 1 lets a row spread its options.
	 */
	private LinearLayout.LayoutParams mTextViewLayoutParams;
	private int mTextPadding;
	/**
	 * Every option view in model order, kept so that a click can reset all of them.
	 */
	private List<View> mViews;
	
	public ControlsRadioButtonView(Context context) 
	{
		super(context);
		mLayout = mInflater.inflate(R.layout.param_radio_button_layout, null);
		mTitleTV = (TextView)mLayout.findViewById(R.id.param_radio_button_title);
		mBodyLayout = (LinearLayout)mLayout.findViewById(R.id.param_radio_button_layout);
		mTextPadding = (int)mContext.getResources().getDimension(R.dimen.main_internal_padding_margins);
		mTextViewLayoutParams = new LinearLayout.LayoutParams(JaltenorApp.SCREEN_WIDTH/4-5, 
				(int)mContext.getResources().getDimension(R.dimen.main_edit_input_height));
		int margin = ZoomUtil.getIntForScalX(5);
		mTextViewLayoutParams.setMargins(margin, margin, margin, margin);
		mTextViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		mTextViewLayoutParams.weight=1;
		mViews = new ArrayList<View>();
	}

	@Override
	public void createViewFromModel(ModelViewItemTo model) 
	{
		super.createViewFromModel(model);
		mItemModel = model;
		Spanned fromHtmlTitle = Html.fromHtml(model.title + ":");
		mTitleTV.setText(fromHtmlTitle);
		
		LinearLayout linearLayout = null;
		int size = mItemModel.values.size();
		for(int i=0; i < size; i++)
		{
			ModelViewValues value = mItemModel.values.get(i);
			// A new row starts at indexes 0, 4, 8 and so on, so 6 values give rows of 4 and 2.
			// linearLayout is set before the first addView because index 0 always creates a row.
			if(i % 4 == 0)
			{//每行4个元素
				linearLayout = new LinearLayout(mContext);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setGravity(Gravity.CENTER_VERTICAL);
				mBodyLayout.addView(linearLayout);
			}
			TextView tv = new TextView(mContext);
			tv.setBackgroundResource(R.drawable.card_sell_selected_bg);
			tv.setBackgroundResource(R.drawable.textview_border);
			tv.setText(value.name);
			tv.setTag(value.id);
			tv.setTextSize(ZoomUtil.getTextSize(18f));
			tv.setTextColor(Color.DKGRAY);
			tv.setOnClickListener(onClickListenr);
			mViews.add(tv);
			
			dynamicSetBg(tv);
			// When several values are marked selected, each one gets the selected background, but
			// mCurrentId ends up with the id of the last one.
			if(value.isSelected)
			{//设置默认选择
				tv.setBackgroundResource(R.drawable.card_sell_selected_bg);
				dynamicSetBg(tv);
				mCurrentId = value.id;
			}
			linearLayout.addView(tv);
		}
	}
	/**
	 * Toggle state for the single-value mode; it starts false and flips on every tap.
	 */
	private boolean mFlag;
	
	View.OnClickListener onClickListenr = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) 
		{
			// Multi-value mode: every option is reset to the border background, then the tapped
			// one is marked and its id is read from the tag set in createViewFromModel.
			if(mViews.size() > 1)
			{
				for (View bt : mViews)
				{
					bt.setBackgroundResource(R.drawable.textview_border);
					dynamicSetBg((TextView)bt);
				}
				v.setBackgroundResource(R.drawable.card_sell_selected_bg);
				dynamicSetBg((TextView)v);
				mCurrentId = (String)v.getTag();
			}
			else 
			{
				// Single-value mode alternates: the first tap gives "true" and the selected
				// background, the next gives "false" and the border, and so on.
				if(mFlag)
				{
					mCurrentId = "false";
					v.setBackgroundResource(R.drawable.textview_border);
				}
				else 
				{
					mCurrentId = "true";
					v.setBackgroundResource(R.drawable.card_sell_selected_bg);
				}
				mFlag = !mFlag;
				dynamicSetBg((TextView)v);
			}
		}
		
	};
	
	/**
	 * Every background change is followed by this call, because a drawable background can replace
	 * the view's padding; it restores centring, the shared params and the padding.
	 */
	private void dynamicSetBg(TextView v)
	{
		v.setGravity(Gravity.CENTER);
		v.setLayoutParams(mTextViewLayoutParams);
		v.setPadding(mTextPadding, mTextPadding, mTextPadding, mTextPadding);
	}

	@Override
	public View getView() 
	{
		return mLayout;
	}

	public LinearLayout getChildView() 
	{
		return mBodyLayout;
	}
	@Override
	public String getValue() 
	{
		//返回选择的内容，
		return mCurrentId;
	}

	@Override
	public void setValue(String value) 
	{
		
	}

	@Override
	public boolean checkCorrect() 
	{//数据检验是否正确
		boolean flag = super.checkCorrect();
		// The toast shows the model's regexError only when the base check fails and the field is
		// required (mIsRequestFlag comes from the base class).
		String toastStr = mItemModel.regexError;
		if(!flag && mIsRequestFlag)
		{
			Toast.makeText(mContext, toastStr, Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	@Override
	public void recycle()
	{
		
	}

}
