/*
 * Builds a simpler confirm dialog in code from a title bar, a notice text and a row with confirm
 * and cancel buttons. init adds these top to bottom and is called by the constructor. Sizes come
 * from the parent class's scaling helpers. Callers set the title and notice text through the
 * getters and attach click handlers with setConfirm and setCancel; the panel handles no clicks
 * itself.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;

public class ConfirmGameDeleteLayout extends MCLinearLayout {
	LinearLayout.LayoutParams 	titleLayoutLP;
	TextView					title;
	
	LinearLayout.LayoutParams 	noticeLayoutLP;
	TextView					notice;
	
	LinearLayout.LayoutParams 	btnLayoutLP;
	LinearLayout				btnLayout;
	
	LinearLayout.LayoutParams 	confirmLP;
	TextView					confirm;
	
	LinearLayout.LayoutParams 	cancelLP;
	TextView					cancel;
	
	
	
	
	public ConfirmGameDeleteLayout(Context context) {
		super(context);
		init();
	}
	
	
	/**
	 * Runs once from the constructor; calling it again appends another title, notice and button
	 * row.
	 */
	public void init(){
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setBackgroundResource(R.drawable.bg_base);
		
		initTitle();
		initNotice();
		initBtnLayout();
	}
	
	private void initTitle() {
		// The title view carries the bar background itself, with no wrapping header layout as in
		// ConfirmCancaelLayout.
		titleLayoutLP 	= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,getIntForScalX(60));
		
		
		title 			= new TextView(context);
		title.setBackgroundResource(R.drawable.bg_navigationbar);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(22*scalX/density);
		title.setTextColor(Color.WHITE);
		title.setLayoutParams(titleLayoutLP);
		addView(title);
		
	}
	
	private void initNotice() {
		noticeLayoutLP 	= new LinearLayout.LayoutParams(getIntForScalX(300),LayoutParams.WRAP_CONTENT);
		// The top margin of 20 against a bottom margin of 5 keeps the notice closer to the buttons
		// than to the title.
		noticeLayoutLP.setMargins(getIntForScalX(15), getIntForScalX(20), getIntForScalX(15), getIntForScalX(5));
		
		
		notice 			= new TextView(context);
		notice.setGravity(Gravity.LEFT);
		notice.setTextSize(22*scalX/density);
		notice.setTextColor(Color.DKGRAY);
		
		notice.setLayoutParams(noticeLayoutLP);
		addView(notice);
	}
	
	public TextView getNoticeTextView(){
		return notice;
	}
	
	public TextView getTitleTextView() {
		return title;
	}
	
	private void initBtnLayout() {
		// A row height of 100 holds the 50-high buttons with 10 margins above and below.
		btnLayoutLP 	= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,getIntForScalX(100));
		
		
		btnLayout 		= new LinearLayout(context);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);
		addView(btnLayout);
		
		initConfirm();
		initCancel();
	}

	private void initConfirm() {
		confirmLP 	= new LinearLayout.LayoutParams(getIntForScalX(120),getIntForScalX(50));
		// This 15 plus the cancel button's 15 leaves 30 scaled units between the buttons, each 120
		// wide.
		confirmLP.setMargins(0, getIntForScalX(10), getIntForScalX(15), getIntForScalX(10));
		
		
		confirm 	= new TextView(context);
		confirm.setGravity(Gravity.CENTER);
		confirm.setText("确认");
		confirm.setTextSize(22*scalX/density);
		confirm.setTextColor(Color.WHITE);
		confirm.setBackgroundResource(R.drawable.select_btn_login);
		
		confirm.setLayoutParams(confirmLP);
		btnLayout.addView(confirm);
		
	}
	
	private void initCancel() {
		cancelLP 	= new LinearLayout.LayoutParams(getIntForScalX(120),getIntForScalX(50));
		cancelLP.setMargins(getIntForScalX(15), getIntForScalX(10), 0, getIntForScalX(10));
		
		
		cancel 		= new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("取消");
		cancel.setBackgroundResource(R.drawable.select_btn_findpwd);
		cancel.setTextSize(22*scalX/density);
		cancel.setTextColor(Color.BLACK);
		
		cancel.setLayoutParams(cancelLP);
		btnLayout.addView(cancel);
	}
	
	
	
	/**
	 * Replaces any earlier listener; with none set, a tap does nothing.
	 */
	public void setConfirm(OnClickListener listener){
		confirm.setOnClickListener(listener);
	}
	
	public void setCancel(OnClickListener listener){
		cancel.setOnClickListener(listener);
	}
	
	
}
