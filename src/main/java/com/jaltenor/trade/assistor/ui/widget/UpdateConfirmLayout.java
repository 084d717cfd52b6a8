/*
 * Builds a two-button confirmation panel in code: a bold, centred message made from the title
 * passed in, above a horizontal row holding a confirm label and a cancel label. The constructor
 * stores the title before calling init, because initContent reads mTitle to build the message.
 * Fixed sizes and margins pass through the inherited getIntForScalX, and text sizes are scaled by
 * scalX over density. The panel handles no clicks itself; callers attach behaviour afterwards
 * through setConfirm and setCancel.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;

public class UpdateConfirmLayout extends MCLinearLayout {
	private TextView content;
	LinearLayout btnLayout;
	TextView confirm;
	TextView cancel;
	private LinearLayout.LayoutParams contentLP;
	LinearLayout.LayoutParams btnLayoutLP;
	LinearLayout.LayoutParams confirmLP;
	LinearLayout.LayoutParams cancelLP;
	String mTitle;

	public UpdateConfirmLayout(Context context,String Title) {
		super(context);
		// mTitle must be set before init runs. A null title still works and shows as "null！"
		// through string concatenation.
		mTitle = Title;
		init();
	}

	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(getIntForScalX(5), getIntForScalX(5),
				getIntForScalX(5), getIntForScalX(5));
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setBackgroundResource(R.drawable.bg_logout_confirm_window);
		// The message is added before the button row, so it sits above the buttons. initConfirm
		// also touches content, so this order must hold.
		this.initContent();
		this.initBtnLayout();
	}

	private void initContent() {
		contentLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				getIntForScalX(60));
		contentLP.setMargins(getIntForScalX(20), getIntForScalX(30),
				getIntForScalX(20), getIntForScalX(20));
		content = new TextView(this.context);

		content.setText( mTitle + "！");

		// Gravity.CENTER centres the text both ways.
		content.setGravity(Gravity.CENTER);
		// The size is plain arithmetic, 20 * scalX / density, in sp. For example, scalX 1.5 with
		// density 1.5 gives 20, and scalX 1.0 with density 2.0 gives 10.
		content.setTextSize(20 * scalX / density);
		content.getPaint().setFakeBoldText(true);
		TextPaint tp = content.getPaint();
		tp.setFakeBoldText(true);		
		content.setTextColor(Color.BLACK);
		content.setLayoutParams(contentLP);
		this.addView(content);
	}

	/**
	 * Returns the message as shown, which is the title with the appended mark.
	 */
	public String getInput() {
		return content.getText().toString();
	}

	private void initBtnLayout() {
		// The row is 100 scaled units tall and centres its children. Each label is 50 tall with 10
		// above and 10 below, so both labels sit in the vertical middle.
		btnLayoutLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				getIntForScalX(100));
		btnLayout = new LinearLayout(this.context);
		btnLayout.setOrientation(HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);
		this.addView(btnLayout);

		this.initConfirm();
		this.initCancel();
	}

	private void initConfirm() {
		confirmLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				getIntForScalX(50));
		confirmLP.setMargins(getIntForScalX(40), getIntForScalX(10),
				getIntForScalX(10), getIntForScalX(10));

		confirm = new TextView(this.context);
		confirm.setGravity(Gravity.CENTER);
		confirm.setText( "去网站，完善资料");
		confirm.setPadding(getIntForScalX(20), 0, 0, getIntForScalX(20));
		confirm.setTextSize(22 * scalX / density);
		confirm.setTextColor(Color.WHITE);
		content.setSingleLine();
		confirm.setBackgroundResource(R.drawable.select_btn_login);
		confirm.setLayoutParams(confirmLP);
		btnLayout.addView(confirm);
	}

	private void initCancel() {
		// Cancel has a fixed width of 120, while confirm wraps its text. Confirm's left margin of
		// 40 mirrors cancel's right margin of 40.
		cancelLP = new LinearLayout.LayoutParams(getIntForScalX(120),
				getIntForScalX(50));
		cancelLP.setMargins(getIntForScalX(10), getIntForScalX(10),
				getIntForScalX(40), getIntForScalX(10));
		cancel = new TextView(this.context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText( "暂不完善");
		cancel.setBackgroundResource(R.drawable.select_btn_findpwd);
		cancel.setTextSize(22 * scalX / density);
		cancel.setTextColor(Color.BLACK);
		cancel.setLayoutParams(cancelLP);
		btnLayout.addView(cancel);
	}

	/**
	 * Views exist once the constructor returns, so this can be called at any time after that. A
	 * second call replaces the earlier listener.
	 */
	public void setConfirm(View.OnClickListener onClickListener) {
		confirm.setOnClickListener(onClickListener);
	}

	public void setCancel(View.OnClickListener onClickListener) {
		cancel.setOnClickListener(onClickListener);
	}
}
