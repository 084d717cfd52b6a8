/*
 * Shows a centred horizontal row of page-indicator dots: setDot builds the dot views, then
 * setPosition swaps their images so one dot stands out. The outer vertical layout holds a single
 * inner row. mIgViews keeps the same ImageViews in the order they were added to that row, which
 * lets a position index map to a dot.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrevik.android.base.R;

import java.util.ArrayList;
import java.util.List;

public class ImageAdGalleryDotClip extends LinearLayout{
	private Context mContext;
	private LinearLayout mDotLayout;
	private LinearLayout.LayoutParams mDotLayoutLP;
	/**
	 * Holds the dots in insertion order, so index i is the i-th dot shown in mDotLayout.
	 */
	private List<ImageView> mIgViews = new ArrayList<ImageView>();
	/**
	 * Padding on every side of each dot, in raw pixels because setPadding takes pixels.
	 */
	private static final int mIgVPadding = 6;
	
	
	private int mCount = 1;
	
	public ImageAdGalleryDotClip(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public ImageAdGalleryDotClip(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		init();
	}
	
	public void init(){
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		this.setBackgroundResource(R.drawable.transparent);
		mDotLayoutLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		mDotLayout = new LinearLayout(mContext);
		mDotLayout.setLayoutParams(mDotLayoutLP);
		mDotLayout.setOrientation(LinearLayout.HORIZONTAL);
		mDotLayout.setGravity(Gravity.CENTER);
		
		this.addView(mDotLayout);
	}
	
	/**
	 * Appends count new dots and keeps dots from earlier calls, so two calls with 3 leave 6 dots
	 * while mCount reads 3. A count of zero or less adds none. Each dot shows splash_checked until
	 * setPosition runs.
	 */
	public void setDot(int count){
		mCount = count;
		for(int i=0; i<mCount;i++){
			ImageView iv = new ImageView(mContext);
			iv.setPadding(mIgVPadding, mIgVPadding, mIgVPadding,mIgVPadding);
			iv.setImageResource(R.drawable.splash_checked);
			mDotLayout.addView(iv);
			
			mIgViews.add(iv);
		}
	}
	
	//设置选中点
	public void setPosition(int position){
		// Exactly one dot gets the selected image when position is from 0 to the dot count minus
		// one. Any other value, such as -1, leaves every dot with the default image.
		for(int i=0; i<mIgViews.size(); i++){
			ImageView iv = mIgViews.get(i);
			if(position == i){
				iv.setImageResource(R.drawable.home_view_dot_selected_bg);
			}
			else{
				iv.setImageResource(R.drawable.home_view_dot_defant_bg);
			}
		}
	}
}
