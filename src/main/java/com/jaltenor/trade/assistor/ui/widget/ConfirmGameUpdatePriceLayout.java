/*
 * Builds a price-change dialog in code: a title bar, an input row with a number field and a
 * currency label, and confirm and cancel buttons. init adds these top to bottom and is called by
 * the constructor. The number field accepts at most seven digits and nothing else, so the largest
 * value that can be typed is 9999999. Callers set the title, read the typed text with getInputText
 * or reach the field directly, and attach their own click handlers. Parsing and checking the price
 * is left to them.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;

public class ConfirmGameUpdatePriceLayout extends MCLinearLayout {
	LinearLayout.LayoutParams 	titleLayoutLP;
	TextView					title;
	
	LinearLayout.LayoutParams 	noticeLayoutLP;
	private EditText			editText;
	
	LinearLayout.LayoutParams 	btnLayoutLP;
	LinearLayout				btnLayout;
	
	LinearLayout.LayoutParams 	confirmLP;
	TextView					confirm;
	
	LinearLayout.LayoutParams 	cancelLP;
	TextView					cancel;
	
	
	public ConfirmGameUpdatePriceLayout(Context context) {
		super(context);
		init();
	}

	public void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setBackgroundResource(R.drawable.bg_base);
		
		initTitle();
	    initInputArea();
		initBtnLayout();
		
	}
	
	/**
	 * The input row is a horizontal panel 300 by 80 scaled units, holding the field and the unit
	 * label side by side.
	 */
	private void initInputArea() {
		noticeLayoutLP 	= new LinearLayout.LayoutParams(getIntForScalX(300),getIntForScalX(80));
        noticeLayoutLP.setMargins(getIntForScalX(15), getIntForScalX(10), getIntForScalX(15), 0);

        LinearLayout panel = new LinearLayout(context);
        panel.setLayoutParams(noticeLayoutLP);
        panel.setGravity(Gravity.CENTER);
        
        // Making the panel focusable in touch mode lets the panel itself take focus, so focus need
        // not land on the EditText first.
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);
        
		
		editText 		= new EditText(context);
 		// A zero width with a weight gives the field all the width left after the wrap-content
 		// label, which has no weight of its own.
 		LinearLayout.LayoutParams editTextLP = new LinearLayout.LayoutParams(0,getIntForScalX(50));
 		editTextLP.weight = 3;
 		
		editText.setLayoutParams(editTextLP);
		editText.setBackgroundResource(R.drawable.bg_input);
		editText.setHintTextColor(Color.GRAY);
		editText.setHint("请输入修改后的价格");
		editText.setTextSize(20*scalX/density);
		editText.setPadding(10, 0, 0, 0);
		// The number class allows digits only, with no sign or decimal point, so prices are whole
		// numbers.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		
		// Seven digits caps the value at 9999999.
		InputFilter[] filters = {new InputFilter.LengthFilter(7)};
        editText.setFilters(filters);// 限制输入7位
		
		panel.addView(editText);
		
		LinearLayout.LayoutParams tipLL = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		editTextLP.weight = 1;
		
		TextView noticeRMB = new TextView(context);
		noticeRMB.setLayoutParams(tipLL);
		noticeRMB.setGravity(Gravity.LEFT);
		noticeRMB.setTextSize(22*scalX/density);
		noticeRMB.setTextColor(Color.DKGRAY);
		noticeRMB.setText("元");
		panel.addView(noticeRMB);
		
		addView(panel);
		
	}
	
	private void initTitle() {
		titleLayoutLP 	= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,getIntForScalX(60));
		
		
		title 			= new TextView(context);
		title.setBackgroundResource(R.drawable.bg_navigationbar);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(22*scalX/density);
		title.setTextColor(Color.WHITE);
		title.setLayoutParams(titleLayoutLP);
		addView(title);
		
	}
	
	
	public TextView getTitleTextView() {
		return title;
	}
	
	
	private void initBtnLayout() {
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
		// There is no top margin here; the 50-high button plus its 10 bottom margin sits centered
		// in the 100-high row.
		confirmLP.setMargins(0, 0, getIntForScalX(15), getIntForScalX(10));
		
		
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
		cancelLP.setMargins(getIntForScalX(15), 0, 0, getIntForScalX(10));
		
		
		cancel 		= new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("取消");
		cancel.setBackgroundResource(R.drawable.select_btn_findpwd);
		cancel.setTextSize(22*scalX/density);
		cancel.setTextColor(Color.BLACK);
		
		cancel.setLayoutParams(cancelLP);
		btnLayout.addView(cancel);
		
	}
	
	
	public void setConfirm(OnClickListener listener){
		confirm.setOnClickListener(listener);
	}
	
	public void setCancel(OnClickListener listener){
		cancel.setOnClickListener(listener);
	}
	
	/**
	 * Returns the raw text, which is empty when nothing was typed; the caller must handle that
	 * before parsing.
	 */
	public String getInputText(){
		return editText.getText().toString();
	}
	
	/**
	 * Exposes the field itself, so callers can change its text, hint or focus directly.
	 */
	public EditText getInputEditText(){
		return editText;
	}
	

	
	
}
