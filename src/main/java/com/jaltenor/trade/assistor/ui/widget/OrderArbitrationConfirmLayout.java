/*
 * Builds in code a vertical confirmation panel: a header with a title, a notice line, a text input
 * for a reason, and a row with confirm and cancel buttons. The constructor runs init, which adds
 * these groups in that order, so they stack top to bottom in that order. Each builder that adds
 * into a container runs right after that container is created. Callers attach handlers with
 * setConfirm and setCancel and read the typed text with getInput. Sizes pass through the base
 * class's getIntForScalX, and text sizes use its scalX and density.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;

public class OrderArbitrationConfirmLayout extends MCLinearLayout
{
	public OrderArbitrationConfirmLayout(Context context)
	{
		super(context);
		init();
	}

	/**
	 * Filled during init, which the constructor calls, so the setters and getInput can use them
	 * once the object exists.
	 */
	TextView cancel;
	TextView confirm;
	TextView notice;
	EditText content;
	TextView title;
	LinearLayout btnLayout;
	LinearLayout topLayout;

	LinearLayout.LayoutParams cancelLP;
	LinearLayout.LayoutParams confirmLP;
	LinearLayout.LayoutParams titleLayoutLP;
	LinearLayout.LayoutParams noticeLayoutLP;
	LinearLayout.LayoutParams contentLP;
	LinearLayout.LayoutParams btnLayoutLP;
	LinearLayout.LayoutParams topLayoutLP;

	public void init()
	{
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundResource(R.drawable.bg_logout_confirm_window);

		initTopLayout();
		initNotice();
		initContent();
		initBtnLayout();
	}

	private void initTopLayout()
	{
		// Header is 360 by 60 after getIntForScalX; the 40-high title inside is centered by the
		// header's gravity.
		topLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(360), getIntForScalX(60));
		topLayout = new LinearLayout(context);
		topLayout.setBackgroundResource(R.drawable.bg_navigationbar);

		topLayout.setLayoutParams(topLayoutLP);

		topLayout.setGravity(Gravity.CENTER);
		addView(topLayout);

		// initTitle adds into topLayout, so it must run after topLayout is created.
		initTitle();
	}

	private void initTitle()
	{
		titleLayoutLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getIntForScalX(40));

		title = new TextView(context);
		title.setText("\u7533\u8bf7\u4ef2\u88c1");
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		// Text size is 22 * scalX / density; for example scalX 2 and density 2 give 22.
		title.setTextSize(22 * scalX / density);
		title.setLayoutParams(titleLayoutLP);
		topLayout.addView(title);
	}

	private void initNotice()
	{
		noticeLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(300), LayoutParams.WRAP_CONTENT);
		noticeLayoutLP.setMargins(getIntForScalX(10), getIntForScalX(10), getIntForScalX(10), getIntForScalX(10));

		notice = new TextView(context);
		notice.setText("\u5982\u679c\u60a8\u786e\u5b9a\u5546\u54c1\u548c\u63cf\u8ff0\u4e0d\u7b26\uff0c\u8bf7\u586b\u5199\u60a8\u9700\u8981\u7533\u8bf7\u4ef2\u88c1\u7684\u539f\u56e0\uff1a");
		notice.setGravity(Gravity.LEFT);

		notice.setTextSize(18 * scalX / density);
		notice.setTextColor(Color.BLACK);
		notice.setLayoutParams(noticeLayoutLP);

		addView(notice);
	}

	private void initContent()
	{
		contentLP = new LinearLayout.LayoutParams(getIntForScalX(300), getIntForScalX(50));
		// 300 wide with 25 side margins, a wider indent than the notice's 10.
		contentLP.setMargins(getIntForScalX(25), 0, getIntForScalX(25), 0);

		content = new EditText(context);
		content.setBackgroundResource(R.drawable.bg_input);
		content.setHint("\u8bf7\u8f93\u5165\u4ef2\u88c1\u539f\u56e0");
		content.setHintTextColor(getResources().getColor(R.color.hintColor));
		content.setTextColor(Color.BLACK);
		content.setTextSize(18 * scalX / density);
		// The reason text is shown as typed, so the user can check it;
		// getInput returns the plain text.
		content.setTransformationMethod(null);
		content.setLayoutParams(contentLP);
		// Padding is in raw pixels and is not passed through getIntForScalX.
		content.setPadding(10, 5, 5, 10);

		addView(content);
	}

	private void initBtnLayout()
	{
		btnLayoutLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, getIntForScalX(100));
		btnLayout = new LinearLayout(context);
		btnLayout.setBackgroundResource(R.drawable.bg_dialog_bottom);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);
		addView(btnLayout);

		// Confirm is added first, so it sits left of cancel; confirm's right margin of 15 and
		// cancel's left margin of 15 give 30 between them, both before scaling.
		initConfirm();
		initCancel();
	}

	private void initConfirm()
	{
		confirmLP = new LinearLayout.LayoutParams(getIntForScalX(135), getIntForScalX(50));
		confirmLP.setMargins(0, getIntForScalX(10), getIntForScalX(15), getIntForScalX(10));
		confirm = new TextView(context);
		confirm.setGravity(Gravity.CENTER);

		confirm.setText("\u786e\u8ba4");
		confirm.setTextSize(22 * scalX / density);
		confirm.setTextColor(Color.WHITE);

		confirm.setBackgroundResource(R.drawable.select_btn_login);
		confirm.setLayoutParams(confirmLP);
		btnLayout.addView(confirm);
	}

	private void initCancel()
	{
		cancelLP = new LinearLayout.LayoutParams(getIntForScalX(135), getIntForScalX(50));
		cancelLP.setMargins(getIntForScalX(15), getIntForScalX(10), 0, getIntForScalX(10));

		cancel = new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("\u53d6\u6d88");
		cancel.setBackgroundResource(R.drawable.select_btn_findpwd);
		cancel.setTextSize(22 * scalX / density);
		cancel.setTextColor(Color.BLACK);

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

	public void setTitleInfo(String info)
	{
		// Replaces the default title set in initTitle.
		title.setText(info);
	}

	public String getInput()
	{
		// Returns the text as typed, without trimming; an empty field gives an empty string.
		return content.getText().toString();
	}

}
