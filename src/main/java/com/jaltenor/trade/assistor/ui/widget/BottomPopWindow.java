/*
 * Builds a hidden bottom bar with four centred text buttons for read, delete, select all and
 * invert selection. All four share one LayoutParams whose size is scaled by the app's SCALE_X.
 * Callers show the bar themselves and attach a click handler to each button through the setters.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.JaltenorApp;

public class BottomPopWindow extends MCLinearLayout {
	Context context;
	float scalX;
	float density;
	private TextView hasRead;
	private TextView invertSelect;
	private TextView allSelect;
	private TextView delete;
	private LinearLayout.LayoutParams layoutParams;
	public BottomPopWindow(Context context) {
		super(context);
		this.context=context;
		scalX=JaltenorApp.SCALE_X;
		density=JaltenorApp.DENSITY;
		init();
	}
	
	private void init(){
		// The bar starts hidden, so the code using it has to make it visible.
		setVisibility(View.GONE);
		// The size is 100 by 50 units times scalX, cut to whole pixels; for example, a scalX of
		// 1.5 gives 150 by 75. The 10-pixel margins are not scaled.
		layoutParams=new LinearLayout.LayoutParams((int)(100*scalX) ,(int) (50*scalX));
		layoutParams.setMargins(10, 10, 10, 10);
		LinearLayout layout= new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);

		hasRead=new TextView(context);
		hasRead.setText("已读");
		hasRead.setLayoutParams(layoutParams);
		hasRead.setGravity(Gravity.CENTER);
		hasRead.setTextColor(Color.BLACK);
		hasRead.setBackgroundResource(R.drawable.select_btn_bottom_popwindow);
		
		delete=new TextView(context);
		delete.setText("删除");
		delete.setTextColor(Color.WHITE);
		delete.setGravity(Gravity.CENTER);
		delete.setLayoutParams(layoutParams);
		// Delete uses the red background and white text, while the other three use the
		// black-on-default style.
		delete.setBackgroundResource(R.drawable.select_btn_red_bottom_popwindow);
		
		allSelect=new TextView(context);
		allSelect.setText("全选");
		allSelect.setGravity(Gravity.CENTER);
		allSelect.setTextColor(Color.BLACK);
		allSelect.setLayoutParams(layoutParams);
		allSelect.setBackgroundResource(R.drawable.select_btn_bottom_popwindow);
		
		invertSelect=new TextView(context);
		invertSelect.setText("反选");
		invertSelect.setGravity(Gravity.CENTER);
		invertSelect.setLayoutParams(layoutParams);
		invertSelect.setTextColor(Color.BLACK);
		invertSelect.setBackgroundResource(R.drawable.select_btn_bottom_popwindow);
		
		// The buttons appear in the order they are added: read, delete, select all, invert.
		addView(hasRead);
		addView(delete);
		addView(allSelect);
		addView(invertSelect);
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.bg_bottom_popwindow);
	}
	
	/**
	 * Each setter replaces whatever listener that button had before; the buttons already exist
	 * here because the constructor runs init.
	 */
	public void  setInvertListener(OnClickListener onClickListener){
		invertSelect.setOnClickListener(onClickListener);
	}
	public void  setDeleteListener(OnClickListener onClickListener){
		delete.setOnClickListener(onClickListener);
	}
	public void  sethasReadListener(OnClickListener onClickListener){
		hasRead.setOnClickListener(onClickListener);
	}
	
	public void  setAllSelectListener(OnClickListener onClickListener){
		allSelect.setOnClickListener(onClickListener);
	}
}
