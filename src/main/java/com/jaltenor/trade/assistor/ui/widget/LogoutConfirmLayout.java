/*
 * Builds a logout confirmation box entirely in code: a vertical, centered layout with one line of
 * message text above a horizontal row holding confirm and cancel buttons. Every size and margin
 * goes through the inherited getIntForScalX, and text sizes use the inherited scalX and density.
 * Callers attach behavior through setConfirm and setCancel; the layout itself handles no clicks.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;

public class LogoutConfirmLayout extends MCLinearLayout {

	
	LinearLayout btnLayout;
	private LinearLayout.LayoutParams contentLP;
	LinearLayout.LayoutParams btnLayoutLP;
	LinearLayout.LayoutParams confirmLP, cancelLP;
	TextView confirm, cancel;
	private TextView content;
	public LogoutConfirmLayout(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundResource(R.drawable.bg_logout_confirm_window);
		
		// Order matters here: the content is added before the button row, so the message sits
		// above the buttons.
		initContent();
		initBtnLayout();
	}

	private void initContent() {
		contentLP = new LinearLayout.LayoutParams(
				getIntForScalX(360), 
				getIntForScalX(80));
		contentLP.setMargins(0, getIntForScalX(10), 0, 0);
		
		content = new TextView(context);
		content.setGravity(Gravity.CENTER);
		content.setText("是否退出登录？");
		content.setSingleLine();
		// setTextSize takes scaled pixels, so dividing by density cancels the platform's density
		// multiplication, and at the default font scale the text renders at about 28 × scalX
		// pixels.
		content.setTextSize(28 * scalX / density);
		content.setTextColor(context.getResources().getColor(R.color.im_gray_text));
		content.setLayoutParams(contentLP);
		addView(content);
	}

	private void initBtnLayout() {
		btnLayoutLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				getIntForScalX(100));
		
		btnLayout = new LinearLayout(context);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);
		addView(btnLayout);
		// Confirm is added first, so it sits on the left of the row.
		initConfirm();
		initCancel();
		
	}

	private void initConfirm() {
		confirmLP = new LinearLayout.LayoutParams(
				getIntForScalX(145), 
				getIntForScalX(55));
		// Confirm's right margin and cancel's left margin together leave a gap of twice the scaled
		// 10 between the buttons; both keep a scaled 10 bottom margin.
		confirmLP.setMargins(0, 0, getIntForScalX(10), getIntForScalX(10));
		confirm = new TextView(context);
		confirm.setGravity(Gravity.CENTER);
		confirm.setText("确认");
		confirm.setTextSize(24 * scalX / density);
		confirm.setTextColor(Color.WHITE);
		confirm.setBackgroundResource(R.drawable.select_btn_login);
		confirm.setLayoutParams(confirmLP);
		btnLayout.addView(confirm);
		
	}
	
	private void initCancel() {
		cancelLP = new LinearLayout.LayoutParams(
				getIntForScalX(145), 
				getIntForScalX(55));
		cancelLP.setMargins(getIntForScalX(10), 0, 0, getIntForScalX(10));
		cancel = new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("取消");
		cancel.setBackgroundResource(R.drawable.select_btn_findpwd);
		cancel.setTextSize(24 * scalX / density);
		cancel.setTextColor(context.getResources().getColor(R.color.im_gray_text));
		cancel.setLayoutParams(cancelLP);
		btnLayout.addView(cancel);
	}
	
	/**
	 * Listeners may be set any time after construction, since confirm and cancel are created in
	 * the constructor.
	 */
	public void setConfirm(View.OnClickListener listener){
		confirm.setOnClickListener(listener);
	}
	
	public void setCancel(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}
}
