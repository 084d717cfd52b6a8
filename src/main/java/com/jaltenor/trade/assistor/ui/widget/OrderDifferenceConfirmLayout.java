/*
 * Builds in code a vertical confirmation panel with a header title, a message line and two
 * full-width stacked buttons under a divider. The constructor runs init, which adds the top,
 * middle and bottom groups in that order, so they stack top to bottom. Each builder creates its
 * container, adds it, then fills it, so the child builders must follow their container's creation.
 * Callers set handlers with setConfirm and setCancel and may replace the title and message text.
 * Sizes pass through the base class's getIntForScalX, and text sizes use 22 or 20 times scalX over
 * density.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;

public class OrderDifferenceConfirmLayout extends MCLinearLayout
{

	/**
	 * Filled during init, called from the constructor, so the public setters can use them once the
	 * object exists.
	 */
	LinearLayout topLayout;
	LinearLayout middleLayout;
	LinearLayout bottomLayout;
	LinearLayout btnLayout;
	TextView cancel;
	TextView confirm;
	TextView title;
	TextView content;

	LinearLayout.LayoutParams topLayoutLP;
	LinearLayout.LayoutParams middleLayoutLP;
	LinearLayout.LayoutParams bottomLayoutLP;
	LinearLayout.LayoutParams cancelLP;
	LinearLayout.LayoutParams confirmLP;
	LinearLayout.LayoutParams titleLayoutLP;
	LinearLayout.LayoutParams btnLayoutLP;
	LinearLayout.LayoutParams contentLP;

	public OrderDifferenceConfirmLayout(Context context)
	{
		super(context);
		init();
	}

	public void init()
	{
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.bg_logout_confirm_window);

		initTopLayout();
		initMiddleLayout();
		initBottomLayout();
	}

	private void initTopLayout()
	{
		topLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(360), getIntForScalX(60));
		topLayout = new LinearLayout(context);
		topLayout.setBackgroundResource(R.drawable.bg_navigationbar);
		topLayout.setLayoutParams(topLayoutLP);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		topLayout.setGravity(Gravity.CENTER);
		addView(topLayout);
		initTitle();
	}

	private void initTitle()
	{
		titleLayoutLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleLayoutLP.setMargins(getIntForScalX(15), getIntForScalX(15), getIntForScalX(15), getIntForScalX(15));
		title = new TextView(context);
		title.setText("\u62d2\u7edd\u5dee\u5f02\u786e\u8ba4");
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(22 * scalX / density);
		title.setLayoutParams(titleLayoutLP);
		// This later gravity replaces the CENTER set above, so the title is centered horizontally
		// only, with 15 margins on every side.
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		topLayout.addView(title);
	}

	private void initMiddleLayout()
	{
		// Same 360 width as the header and bottom group, so the three stack to one width.
		middleLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(360), LayoutParams.WRAP_CONTENT);
		middleLayout = new LinearLayout(context);
		middleLayout.setLayoutParams(middleLayoutLP);
		middleLayout.setOrientation(LinearLayout.HORIZONTAL);
		middleLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(middleLayout);
		initContent();
	}

	private void initContent()
	{
		// Wraps its width and is 60 high with text centered vertically; in the horizontal middle
		// row it sits at the left after its 20 margin.
		contentLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getIntForScalX(60));
		contentLP.setMargins(getIntForScalX(20), getIntForScalX(30), getIntForScalX(20), getIntForScalX(20));
		content = new TextView(context);
		content.setText("\u786e\u8ba4\u53d6\u6d88\u5bf9\u8be5\u5546\u54c1\u7684\u8d2d\u4e70\uff1f");
		content.setGravity(Gravity.CENTER_VERTICAL);
		content.setTextSize(20 * scalX / density);
		// Fake bold thickens the strokes through the paint, with no bold typeface.
		content.getPaint().setFakeBoldText(true);

		TextPaint tp = content.getPaint();
		tp.setFakeBoldText(true);

		content.setTextColor(Color.BLACK);

		content.setLayoutParams(contentLP);
		middleLayout.addView(content);
	}

	private void initBottomLayout()
	{
		bottomLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(360), LayoutParams.WRAP_CONTENT);
		bottomLayout = new LinearLayout(context);
		bottomLayout.setBackgroundResource(R.drawable.bg_dialog_bottom);
		bottomLayout.setOrientation(LinearLayout.VERTICAL);
		bottomLayout.setLayoutParams(bottomLayoutLP);
		addView(bottomLayout);

		// The divider is added before btnLayout, so it sits above the buttons.
		addLine(bottomLayout);

		initBtnLayout();
	}

	private void addLine(ViewGroup tl)
	{
		// Height is a literal 1 pixel, not scaled, so the divider stays one pixel thick; it spans
		// the width less 20 on each side.
		LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		lineLP.setMargins(getIntForScalX(20), getIntForScalX(5), getIntForScalX(20), 0);
		ImageView line = new ImageView(context);
		line.setImageResource(R.drawable.gray_login_layout);
		line.setLayoutParams(lineLP);
		tl.addView(line);
	}

	private void initBtnLayout()
	{
		btnLayoutLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		btnLayout = new LinearLayout(context);

		// Vertical orientation stacks confirm above cancel, each full width less 40 on each side.
		btnLayout.setOrientation(LinearLayout.VERTICAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);
		bottomLayout.addView(btnLayout);

		initConfirm();
		initCancel();
	}

	private void initConfirm()
	{
		confirmLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getIntForScalX(50));
		confirmLP.setMargins(getIntForScalX(40), getIntForScalX(10), getIntForScalX(40), 0);
		confirm = new TextView(context);
		confirm.setGravity(Gravity.CENTER);

		confirm.setText("\u786e\u8ba4\uff0c\u53d6\u6d88\u8d2d\u4e70");
		confirm.setTextSize(22 * scalX / density);
		confirm.setTextColor(Color.WHITE);

		confirm.setBackgroundResource(R.drawable.select_btn_login);
		confirm.setLayoutParams(confirmLP);

		btnLayout.addView(confirm);
	}

	private void initCancel()
	{
		cancelLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getIntForScalX(50));
		// Only cancel has a bottom margin, which spaces the last button from the panel's bottom
		// edge.
		cancelLP.setMargins(getIntForScalX(40), getIntForScalX(10), getIntForScalX(40), getIntForScalX(10));

		cancel = new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("\u53d6\u6d88\uff0c\u6211\u70b9\u9519\u4e86");
		cancel.setBackgroundResource(R.drawable.select_btn_findpwd);
		cancel.setTextSize(22 * scalX / density);
		cancel.setTextColor(Color.GRAY);

		cancel.setLayoutParams(cancelLP);
		btnLayout.addView(cancel);
	}

	public void setConfirm(View.OnClickListener listener)
	{
		confirm.setOnClickListener(listener);
	}

	public void setCancel(View.OnClickListener listener)
	{
		cancel.setOnClickListener(listener);
	}

	public void setContent(String text)
	{
		// Replaces the default message set in initContent; setTitleInfo does the same for the
		// header title.
		content.setText(text);
	}

	public void setTitleInfo(String info)
	{
		title.setText(info);
	}
}
