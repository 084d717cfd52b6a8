/*
 * Builds a payment-password confirmation dialog body: a notice line, a masked password field, and
 * a row with confirm and cancel side by side. init adds the three rows in that order. Callers fill
 * the notice through getNoticeTextView, read the typed text with getInput, and attach actions with
 * setConfirm and setCancel. The layout itself never checks what was typed.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;

public class InputPwConfirmLayout extends MCLinearLayout {
	LinearLayout textLayout;
	LayoutParams textLayoutLP;
	TextView notice;
	LayoutParams noticeLayout;

	LinearLayout btnLayout;
	LayoutParams btnLayoutLP;

	TextView confirm;
	LayoutParams confirmLP;

	TextView cancel;
	LayoutParams cancelLP;

	private EditText content;
	private LayoutParams contentLP;

	public InputPwConfirmLayout(Context context) {
		super(context);
		init();
	}

	public void init() {
		setBackgroundResource(R.drawable.bg_logout_confirm_window);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);

		initTextLayout();
		initContent();
		initBtnLayout();
	}

	private void initTextLayout() {
		textLayoutLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		textLayoutLP.setMargins(getIntForScalX(30), getIntForScalX(20), getIntForScalX(30), getIntForScalX(10));

		textLayout = new LinearLayout(context);
		textLayout.setOrientation(HORIZONTAL);
		textLayout.setGravity(Gravity.CENTER);
		textLayout.setLayoutParams(textLayoutLP);

		addView(textLayout);
		initNotice();
	}

	private void initNotice() {
		// 300 scaled units wide, the same width as the input field and the button row's content.
		noticeLayout = new LayoutParams(getIntForScalX(300), LayoutParams.WRAP_CONTENT);
		noticeLayout.setMargins(0, 0, 0, 0);

		notice = new TextView(context);
		notice.setTextSize((float) 24 * scalX / density);
		notice.setTextColor(Color.DKGRAY);
		notice.setLayoutParams(noticeLayout);

		textLayout.addView(notice);
	}

	private void initContent() {
		// 300 by 50 scaled units, with a 30-unit margin on each side.
		contentLP = new LayoutParams(getIntForScalX(300), getIntForScalX(50));
		contentLP.setMargins(getIntForScalX(30), 0, getIntForScalX(30), 0);

		content = new EditText(context);
		content.setBackgroundResource(R.drawable.bg_input);
		// The hint asks the user to enter the payment password.
		content.setHint("请输入支付密码");
		// Caps the entry at 10 characters, and the filter cuts longer pasted text to that length.
		content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		content.setHintTextColor(getResources().getColor(R.color.hintColor));
		content.setTextColor(Color.BLACK);
		// Requests the visible-password variation from the keyboard, while the transformation
		// method below still masks each typed character on screen.
		content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		content.setTransformationMethod(PasswordTransformationMethod.getInstance());
		content.setLayoutParams(contentLP);

		// This padding is in raw pixels, so it keeps the same pixel size on every screen.
		content.setPadding(10, 5, 5, 10);

		addView(content);
	}

	/**
	 * Returns the unmasked typed text, or an empty string when nothing was entered.
	 */
	public String getInput() {
		return content.getText().toString();
	}

	public TextView getNoticeTextView() {
		return notice;
	}

	public EditText getConatentEdit() {
		return content;
	}

	private void initBtnLayout() {
		btnLayoutLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The 30-unit bottom margin leaves room for the dialog background under the buttons.
		btnLayoutLP.setMargins(getIntForScalX(30), getIntForScalX(10), getIntForScalX(30), getIntForScalX(30));

		btnLayout = new LinearLayout(context);
		btnLayout.setOrientation(HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);

		addView(btnLayout);
		initConfirm();
		initCancel();
	}

	private void initConfirm() {
		// Two 145-wide buttons with 5 units of margin on each side of the gap make 145 + 5 + 5 +
		// 145 = 300, the width of the field above.
		confirmLP = new LayoutParams(getIntForScalX(145), getIntForScalX(50));
		confirmLP.setMargins(0, 0, getIntForScalX(5), 0);

		confirm = new TextView(context);
		confirm.setGravity(Gravity.CENTER);
		confirm.setText("确认");
		confirm.setTextSize((float) 22 * scalX / density);
		confirm.setTextColor(Color.WHITE);
		confirm.setBackgroundResource(R.drawable.select_btn_login);
		confirm.setLayoutParams(confirmLP);

		// Added before cancel, so confirm sits on the left of the horizontal row.
		btnLayout.addView(confirm);
	}

	private void initCancel() {
		cancelLP = new LayoutParams(getIntForScalX(145), getIntForScalX(50));
		cancelLP.setMargins(getIntForScalX(5), 0, 0, 0);

		cancel = new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("取消");
		// Unlike confirm, cancel uses the select_btn_findpwd background and gray text.
		cancel.setBackgroundResource(R.drawable.select_btn_findpwd);
		cancel.setTextSize((float) 22 * scalX / density);
		cancel.setTextColor(context.getResources().getColor(R.color.gray));
		cancel.setLayoutParams(cancelLP);

		btnLayout.addView(cancel);
	}

	/**
	 * Each button holds one listener, so a later call replaces the earlier one.
	 */
	public void setConfirm(OnClickListener l) {
		confirm.setOnClickListener(l);
	}

	public void setCancel(OnClickListener l) {
		cancel.setOnClickListener(l);
	}

}
