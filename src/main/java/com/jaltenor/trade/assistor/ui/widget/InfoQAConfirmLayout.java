/*
 * Builds the same two-part dialog body as the web-based info dialog, but the panel shows styled
 * text in a plain TextView instead of a web view and has no date. The navigation-bar strip with
 * the title comes first. Below it come the text, a divider and a single close button, in the order
 * initBottomLayout calls its helpers. Callers set the title and content and attach the close
 * action through setCancel.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;

public class InfoQAConfirmLayout extends MCLinearLayout {
	LinearLayout topLayout;
	LayoutParams topLayoutLP;

	TextView title;
	LayoutParams titleLayoutLP;

	LinearLayout bottomLayout;
	LayoutParams bottomLayoutLP;

	LinearLayout btnLayout;
	LayoutParams btnLayoutLP;

	TextView cancel;
	LayoutParams cancelLP;
	/**
	 * Set in the constructor before init runs, so every builder below reads this field when it
	 * creates child views.
	 */
	Context context;

	TextView contentView;
	LayoutParams contentViewLP;

	public InfoQAConfirmLayout(Context context) {
		super(context);
		// Must come before init, which creates the child views with this context.
		this.context = context;
		init();
	}

	public void init() {
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.transparent);

		initTopLayout();
		initBottomLayout();
	}

	private void initTopLayout() {
		// 360 by 60 scaled units, matching the 360-wide bottom panel.
		topLayoutLP = new LayoutParams(getIntForScalX(360), getIntForScalX(60));
		topLayout = new LinearLayout(context);
		topLayout.setBackgroundResource(R.drawable.bg_navigationbar);
		topLayout.setLayoutParams(topLayoutLP);
		topLayout.setOrientation(HORIZONTAL);
		topLayout.setGravity(Gravity.CENTER);
		addView(topLayout);
		initTitle();
	}

	private void initTitle() {
		titleLayoutLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleLayoutLP.setMargins(getIntForScalX(15), getIntForScalX(15), getIntForScalX(15), getIntForScalX(15));

		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		title.setTextSize((float) 22 * scalX / density);
		title.setLayoutParams(titleLayoutLP);

		// Replaces the CENTER gravity set above, leaving the title centred horizontally only.
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		topLayout.addView(title);
	}

	private void initBottomLayout() {
		bottomLayoutLP = new LayoutParams(getIntForScalX(360), LayoutParams.WRAP_CONTENT);
		bottomLayout = new LinearLayout(context);
		bottomLayout.setBackgroundResource(R.drawable.bg_dialog_bottom);
		bottomLayout.setOrientation(VERTICAL);
		bottomLayout.setLayoutParams(bottomLayoutLP);
		addView(bottomLayout);

		initContextView();
		addLine(bottomLayout);
		initBtnLayout();
	}

	private void addLine(ViewGroup vg) {
		// One raw pixel high and unscaled, inset 20 scaled units on each side.
		LayoutParams lineLP = new LayoutParams(LayoutParams.FILL_PARENT, 1);
		lineLP.setMargins(getIntForScalX(20), getIntForScalX(5), getIntForScalX(20), getIntForScalX(10));

		ImageView line = new ImageView(context);
		line.setImageResource(R.drawable.gray_login_layout);
		line.setLayoutParams(lineLP);
		vg.addView(line);
	}

	private void initContextView() {
		contentViewLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		contentViewLP.setMargins(getIntForScalX(10), getIntForScalX(10), getIntForScalX(10), 0);
		contentView = new TextView(context);
		// 22 multiplied by scalX and divided by density, applied in scaled pixels like the other
		// labels.
		contentView.setTextSize((float) 22 * scalX / density);
		contentView.setTextColor(context.getResources().getColor(R.color.gray));
		// The 10-pixel bottom padding is in raw pixels, not scaled.
		contentView.setPadding(0, 0, 0, 10);
		contentView.setLayoutParams(contentViewLP);

		bottomLayout.addView(contentView);
	}

	private void initBtnLayout() {
		btnLayoutLP = new LayoutParams(LayoutParams.FILL_PARENT, getIntForScalX(80));

		btnLayout = new LinearLayout(context);
		btnLayout.setOrientation(HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);

		bottomLayout.addView(btnLayout);
		initCancel();
	}

	private void initCancel() {
		// Fills the row's width minus 20 scaled units on each side. Its height of 50 plus 10 above
		// and 10 below fills the row's 80.
		cancelLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getIntForScalX(50));
		cancelLP.setMargins(getIntForScalX(20), getIntForScalX(10), getIntForScalX(20), getIntForScalX(10));

		cancel = new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("关闭");
		cancel.setBackgroundResource(R.drawable.select_btn_login);
		cancel.setTextSize((float) 22 * scalX / density);
		cancel.setTextColor(Color.WHITE);
		cancel.setLayoutParams(cancelLP);

		btnLayout.addView(cancel);
	}

	public void setCancel(OnClickListener l) {
		cancel.setOnClickListener(l);
	}

	/**
	 * Takes text that is already styled, such as the result of Html.fromHtml, so its formatting
	 * spans reach the TextView.
	 */
	public void setContent(Spanned fromHtml) {
		contentView.setText(fromHtml);
	}

	public void setTitleInfo(String str) {
		title.setText(str);
	}

}
