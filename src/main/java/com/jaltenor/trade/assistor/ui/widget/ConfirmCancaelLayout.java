/*
 * Builds a dialog-style panel in code, stacking four parts top to bottom. These are a header bar
 * holding a title, a notice line, a password field that starts hidden, and a row with confirm and
 * cancel buttons. The constructor calls init, and the order of calls in init fixes the order of
 * the children. Sizes and text sizes go through scaling fields and methods of the parent class
 * instead of fixed pixels. Callers fill the texts, reveal the password field and attach click
 * handlers through the public getters and setters; the panel reacts to no click itself.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;

public class ConfirmCancaelLayout extends MCLinearLayout {
	LinearLayout.LayoutParams 	topLayoutLP;
	LinearLayout 				topLayout;
	
	LinearLayout.LayoutParams 	titleLayoutLP;
	TextView					title;
	
	LinearLayout.LayoutParams 	noticeLayoutLP;
	TextView					notice;
	
	LinearLayout.LayoutParams 	contentLP;
	EditText					content;
	
	LinearLayout.LayoutParams 	btnLayoutLP;
	LinearLayout				btnLayout;
	
	LinearLayout.LayoutParams 	confirmLP;
	TextView					confirm;
	
	LinearLayout.LayoutParams 	cancelLP;
	TextView					cancel;
	
	
	
	
	public ConfirmCancaelLayout(Context context) {
		super(context);
		init();
	}
	
	
	/**
	 * The constructor already calls this. Each further call adds a second full set of children and
	 * points the fields at the new ones.
	 */
	public void init(){
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setBackgroundResource(R.drawable.bg_logout_confirm_window);
		
		initTopLayout();
		initNotice();
		initContent();
		initBtnLayout();
		
	}
	
	private void initTopLayout() {
		// The header is a fixed-size bar. The title placed inside it is 40 high against the bar's
		// 60 and is centered by the bar's gravity.
		topLayoutLP 	= new LinearLayout.LayoutParams(getIntForScalX(360),getIntForScalX(60));
		
		
		// context, scalX and density are not declared here, so they come from the parent class.
		topLayout 		= new LinearLayout(context);
		topLayout.setBackgroundResource(R.drawable.bg_navigationbar);
		topLayout.setLayoutParams(topLayoutLP);
		topLayout.setGravity(Gravity.CENTER);
		addView(topLayout);
		
		initTitle();
		
	}
	
	private void initTitle() {
		titleLayoutLP 	= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,getIntForScalX(40));
		
		title 			= new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		// The text size is multiplied by the parent's scalX and divided by its density; every text
		// in this panel uses the same formula.
		title.setTextSize(22*scalX/density);
		title.setLayoutParams(titleLayoutLP);
		topLayout.addView(title);
		
	}
	
	private void initNotice() {
		noticeLayoutLP 	= new LinearLayout.LayoutParams(getIntForScalX(300),LayoutParams.WRAP_CONTENT);
		noticeLayoutLP.setMargins(getIntForScalX(10), getIntForScalX(10), getIntForScalX(10), getIntForScalX(10));
		
		
		notice 			= new TextView(context);
		notice.setGravity(Gravity.LEFT);
		notice.setTextSize(18*scalX/density);
		notice.setTextColor(Color.BLACK);
		
		notice.setLayoutParams(noticeLayoutLP);
		addView(notice);
		
	}
	
	private void initContent(){
		contentLP 	= new LinearLayout.LayoutParams(getIntForScalX(300),getIntForScalX(50));
		contentLP.setMargins(getIntForScalX(25), 0, getIntForScalX(25), 0);
		
		
		content 	= new EditText(context);
		content.setBackgroundResource(R.drawable.bg_input);
		content.setHint("请输入支付密码");
		// Caps the password at 10 characters.
		content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		content.setHintTextColor(getResources().getColor(R.color.hintColor));
		content.setTextColor(Color.BLACK);
		content.setTextSize(18*scalX/density);
		// The input type picks a password-style keyboard, and the transformation method set next
		// masks what is typed.
		content.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		content.setTransformationMethod(PasswordTransformationMethod.getInstance());
		content.setLayoutParams(contentLP);
		// This padding is in raw pixels, unlike the scaled sizes around it.
		content.setPadding(10, 5, 5, 10);
		// Hidden at the start; a caller must make it visible through getContentEditText to ask for
		// a password.
		content.setVisibility(View.GONE);
		addView(content);
		
	}
	
	private void initBtnLayout() {
		// A row height of 100 fits the 50-high buttons plus their 10 top and 10 bottom margins,
		// with room to spare.
		btnLayoutLP 	= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,getIntForScalX(100));
		
		
		btnLayout 		= new LinearLayout(context);
		btnLayout.setBackgroundResource(R.drawable.bg_dialog_bottom);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);
		addView(btnLayout);
		
		initConfirm();
		initCancel();
		
	}

	private void initConfirm() {
		confirmLP 	= new LinearLayout.LayoutParams(getIntForScalX(135),getIntForScalX(50));
		// This right margin of 15 and the cancel button's left margin of 15 leave 30 scaled units
		// between the two buttons.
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
		cancelLP 	= new LinearLayout.LayoutParams(getIntForScalX(135),getIntForScalX(50));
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
	
	

	public TextView getNoticeTextView(){
		return notice;
	}
	
	public TextView getTitleTextView() {
		return title;
	}
	
	public EditText getContentEditText(){
		return content;
	}
	
	
	/**
	 * Replaces any earlier listener; until one is set, tapping the button does nothing.
	 */
	public void setConfirm(OnClickListener listener){
		confirm.setOnClickListener(listener);
	}
	
	public void setCancel(OnClickListener listener){
		cancel.setOnClickListener(listener);
	}

}
