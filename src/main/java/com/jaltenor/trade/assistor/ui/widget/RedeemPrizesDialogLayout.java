/*
 * Builds a prize-redemption result dialog entirely in code. It is a vertical panel with a top
 * section holding a title and a divider line, and a bottom section holding the content text and a
 * column with a confirm button above a cancel button. The constructor runs the init chain top to
 * bottom, so every view exists once it returns. The public setters only replace texts, visibility
 * and click listeners on those views. Sizes and text sizes pass through the base class's
 * getIntForScalX, scalX and density.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;

public class RedeemPrizesDialogLayout extends MCLinearLayout {

	TextView title;
	LinearLayout topLayout;
	LinearLayout bottomLayout;
	TextView content;
	LinearLayout btnLayout;
	TextView confirm;
	TextView cancel;

	LinearLayout.LayoutParams titleLP;
	LinearLayout.LayoutParams topLayoutLP;
	LinearLayout.LayoutParams bottomLayoutLP;
	LinearLayout.LayoutParams btnLayoutLP;
	LinearLayout.LayoutParams contentViewLP;
	LayoutParams confirmLP;
	LayoutParams cancelLP;

	public RedeemPrizesDialogLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.prizes_dialog_bg);

		// The top section is added before the bottom one, which fixes their vertical order.
		initTopLayout();
		initBottomLayout();
	}

	private void initTopLayout() {
		// Both sections share the same scaled width of 400, so title, content and buttons line up.
		topLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(400),
				LayoutParams.WRAP_CONTENT);
		topLayout = new LinearLayout(context);
		topLayout.setLayoutParams(topLayoutLP);
		topLayout.setGravity(Gravity.CENTER);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		addView(topLayout);

		initTitle();

	}

	private void initTitle() {
		titleLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		titleLP.setMargins(0, getIntForScalX(10), 0, getIntForScalX(10));
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setTextSize(25 * scalX / density);
		title.setTextColor(getResources().getColor(
				R.color.prizes_cards_dialog_title_font_color));
		title.setText("恭喜您兑换成功");
		title.setLayoutParams(titleLP);
		topLayout.addView(title);
		// The divider goes right under the title inside the top section.
		addLine(topLayout);
	}

	private void initCancel() {
		cancelLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				getIntForScalX(50));
		cancelLP.setMargins(0, getIntForScalX(10), 0, 0);
		cancel = new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("我知道了");
		cancel.setBackgroundResource(R.drawable.prizes_dialg_btn_select_bg);
		cancel.setTextSize(22 * scalX / density);
		cancel.setTextColor(Color.WHITE);
		cancel.setLayoutParams(cancelLP);
		btnLayout.addView(cancel);
	}

	private void initBottomLayout() {
		bottomLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(400),
				LayoutParams.WRAP_CONTENT);
		bottomLayout = new LinearLayout(context);
		bottomLayout.setOrientation(LinearLayout.VERTICAL);
		bottomLayout.setLayoutParams(bottomLayoutLP);
		addView(bottomLayout);

		initContentView();
		// btnLayout must exist before initConfirm and initCancel add to it, and confirm is added
		// first so it sits above cancel.
		initBtnLayout();
	}

	private void initContentView() {
		contentViewLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentViewLP.setMargins(0, getIntForScalX(10), 0, getIntForScalX(10));
		content = new TextView(context);
		// Adds 1 pixel plus a 1.5 line-height multiplier to spread wrapped lines.
		content.setLineSpacing(1f, 1.5f);
		content.setTextColor(getResources().getColor(
				R.color.prizes_cards_dialog_content_font_color));
		content.setTextSize(22 * scalX / density);
		content.setLayoutParams(contentViewLP);
		content.setGravity(Gravity.CENTER_VERTICAL);
		bottomLayout.addView(content);
	}

	private void initBtnLayout() {
		btnLayoutLP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		btnLayoutLP.setMargins(0, 0, 0, getIntForScalX(15));
		btnLayout = new LinearLayout(context);
		btnLayout.setOrientation(LinearLayout.VERTICAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);
		bottomLayout.addView(btnLayout);

		initConfirm();
		initCancel();
	}

	private void addLine(ViewGroup linearLayout) {
		// One pixel tall and full width, with a scaled bottom margin of 10 separating it from what
		// follows.
		LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		lineLp.setMargins(0, 0, 0, getIntForScalX(10));
		ImageView lineImageView = new ImageView(context);
		lineImageView.setBackgroundResource(R.drawable.prizes_cards_dialog_div_color);

		lineImageView.setLayoutParams(lineLp);
		linearLayout.addView(lineImageView);
	}

	private void initConfirm() {
		confirmLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				getIntForScalX(50));
		confirmLP.setMargins(0, getIntForScalX(10), 0, getIntForScalX(10));
		confirm = new TextView(context);
		confirm.setGravity(Gravity.CENTER);
		confirm.setText("前往“我的奖品 ”查看");
		confirm.setTextSize(22 * scalX / density);
		confirm.setTextColor(getResources().getColor(
				R.color.prizes_cards_dialog_div_color));
		confirm.setBackgroundResource(R.drawable.prizes_text_select_bg);
		confirm.setLayoutParams(confirmLP);
		btnLayout.addView(confirm);
	}

	/**
	 * Setters require the constructor to have run, since they write to views it created;
	 * setConfirm and setCancel are each overloaded to take either the label text or the click
	 * listener.
	 */
	public void setTitle(String str) {
		title.setText(str);
	}

	public void setContentInfo(String str) {
		content.setText(str);
	}

	public void setConfirm(String str) {
		confirm.setText(str);
	}

	public void setCancel(String str) {
		cancel.setText(str);
	}

	/**
	 * Passing View.GONE hides a button and frees its space in the column; INVISIBLE keeps the
	 * space.
	 */
	public void setConfirmVisibility(int visibility) {
		confirm.setVisibility(visibility);
	}

	public void setCancelVisibility(int visibility) {
		cancel.setVisibility(visibility);
	}

	public void setConfirm(View.OnClickListener listener) {
		confirm.setOnClickListener(listener);
	}

	public void setCancel(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}
}
