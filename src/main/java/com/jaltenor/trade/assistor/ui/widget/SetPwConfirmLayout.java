/*
 * Builds a dialog-style vertical form in code for entering a login password: a title bar, a hidden
 * notice line, a masked input row with a slide toggle, and a confirm/cancel button row. The
 * constructor runs init, which adds each section in turn, so the order of the addView calls sets
 * the top-to-bottom order on screen. All sizes go through getIntForScalX, and text sizes are base
 * × scalX / density, so the layout follows the scaling in MCLinearLayout. Callers reach the title,
 * notice and input through getters, attach click handlers with setConfirm and setCancel, and read
 * the typed text with getInput.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.ui.widget.SlipButton.OnChangedListener;

/**
 * The view fields are filled once during construction and are reused by the getters, the click
 * setters and the toggle listener.
 */
public class SetPwConfirmLayout extends MCLinearLayout {
	TextView title;
	TextView notice;
	EditText content;
	TextView confirm;
	TextView cancel;

	SlipButton slipContent;

	LinearLayout topLayout;
	LinearLayout contentLayout;
	LinearLayout btnLayout;

	LinearLayout.LayoutParams topLayoutLP;
	LinearLayout.LayoutParams titleLayoutLP;
	LinearLayout.LayoutParams contentLayoutLP;
	LinearLayout.LayoutParams contentLP;
	LinearLayout.LayoutParams slipContentLP;
	LinearLayout.LayoutParams noticeLayoutLP;
	LinearLayout.LayoutParams btnLayoutLP;
	LinearLayout.LayoutParams confirmLP;
	LinearLayout.LayoutParams cancelLP;

	public SetPwConfirmLayout(Context context) {
		super(context);
		// Everything is built here, so the getters and setConfirm/setCancel only return useful
		// views after construction has finished.
		init();
	}

	public void init() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundResource(R.drawable.bg_base);

		// The calls run in stacking order: title bar first, then notice, then the input row, then
		// the buttons, because each one appends to this vertical layout.
		initTopLayout();
		initNotice();
		initContentLayout();
		initBtnLayout();
	}

	private void initTopLayout() {

		topLayoutLP = new LinearLayout.LayoutParams(getIntForScalX(410), getIntForScalX(60));

		topLayout = new LinearLayout(context);
		topLayout.setBackgroundResource(R.drawable.bg_navigationbar);
		topLayout.setLayoutParams(topLayoutLP);
		topLayout.setGravity(Gravity.CENTER);

		addView(topLayout);

		// The title is added to topLayout, so topLayout must exist before initTitle runs.
		initTitle();
	}

	private void initTitle() {

		titleLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getIntForScalX(40));

		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(22 * MCLinearLayout.scalX / MCLinearLayout.density);
		title.setText("设置登录密码");
		title.setLayoutParams(titleLayoutLP);

		topLayout.addView(title);

	}

	private void initNotice() {

		noticeLayoutLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		noticeLayoutLP.setMargins(getIntForScalX(15), getIntForScalX(10), getIntForScalX(15), getIntForScalX(10));

		notice = new TextView(context);
		notice.setGravity(Gravity.LEFT);
		notice.setTextSize(20 * MCLinearLayout.scalX / MCLinearLayout.density);
		notice.setTextColor(Color.BLACK);
		notice.setText("当前操作需要设置密码");
		notice.setLayoutParams(noticeLayoutLP);
		// The notice starts hidden and takes no space; a caller can show it through
		// getNoticeTextView.
		notice.setVisibility(View.GONE);

		addView(notice);
	}

	private void initContentLayout() {
		contentLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayoutLP.setMargins(getIntForScalX(15), getIntForScalX(10), getIntForScalX(15), getIntForScalX(10));

		contentLayout = new LinearLayout(context);
		contentLayout.setBackgroundResource(R.drawable.bg_input);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setLayoutParams(contentLayoutLP);

		addView(contentLayout);

		initContent();
		// The input goes in before the toggle, so in this horizontal row the field sits on the
		// left and the toggle on the right.
		initslipContent();
	}

	private void initContent() {

		contentLP = new LinearLayout.LayoutParams(getIntForScalX(290), LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLP.topMargin = getIntForScalX(3);
		content = new EditText(context);
		content.setBackgroundDrawable(null);
		content.setHint("英文及数字4-20位");
		content.setTextSize(20 * MCLinearLayout.scalX / MCLinearLayout.density);
		// The length filter caps input at 20 characters; pasted or typed text past that is cut
		// off.
		content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		content.setHintTextColor(getResources().getColor(R.color.hintColor));
		content.setTextColor(Color.BLACK);
		// Only ASCII letters and digits are accepted by the key listener built from this string;
		// spaces and symbols are rejected.
		String digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		content.setKeyListener(DigitsKeyListener.getInstance(digits));
		// The input type is set after the key listener, since setKeyListener also sets the input
		// type; setRawInputType keeps the digits restriction in place.
		content.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// The field starts masked, which matches the toggle's unchecked state handled in the
		// listener below.
		content.setTransformationMethod(PasswordTransformationMethod.getInstance());

		content.setLayoutParams(contentLP);

		contentLayout.addView(content);
	}

	private void initslipContent() {

		slipContentLP = new LinearLayout.LayoutParams(getIntForScalX(100), getIntForScalX(50));
		slipContentLP.topMargin = getIntForScalX(10);
		slipContent = new SlipButton(context);

		slipContent.setLayoutParams(slipContentLP);

		slipContent.SetOnChangedListener(new OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				// When the toggle is checked the plain text is shown; when it is unchecked the
				// masking comes back.
				if (CheckState) {
					content.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					content.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// 设置光标位置
				CharSequence text = content.getText();
				// The cursor is placed at the end of the text after the display mode changes, so
				// typing carries on from the end. Empty text is skipped because there is nothing
				// to place the cursor after.
				if (text instanceof Spannable) {
					if (text.length() > 0) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}
			}
		});

		contentLayout.addView(slipContent);
	}

	private void initBtnLayout() {

		btnLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getIntForScalX(100));

		btnLayout = new LinearLayout(context);
		btnLayout.setBackgroundResource(R.drawable.bg_dialog_bottom);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.setLayoutParams(btnLayoutLP);

		addView(btnLayout);

		initConfirm();
		// Confirm is added before cancel, so confirm is on the left; their mirrored side margins
		// leave a gap of getIntForScalX(30) between them.
		initCancel();
	}

	private void initConfirm() {
		confirmLP = new LinearLayout.LayoutParams(getIntForScalX(170), getIntForScalX(50));
		confirmLP.setMargins(0, getIntForScalX(10), getIntForScalX(15), getIntForScalX(10));

		confirm = new TextView(context);
		confirm.setGravity(Gravity.CENTER);
		confirm.setText("确认");
		confirm.setTextSize(22 * MCLinearLayout.scalX / MCLinearLayout.density);
		confirm.setTextColor(Color.WHITE);
		confirm.setBackgroundResource(R.drawable.select_btn_login);

		confirm.setLayoutParams(confirmLP);

		btnLayout.addView(confirm);
	}

	private void initCancel() {
		cancelLP = new LinearLayout.LayoutParams(getIntForScalX(170), getIntForScalX(50));
		cancelLP.setMargins(getIntForScalX(15), getIntForScalX(10), 0, getIntForScalX(10));

		cancel = new TextView(context);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText("取消");
		cancel.setBackgroundResource(R.drawable.select_btn_findpwd);
		cancel.setTextSize(22 * MCLinearLayout.scalX / MCLinearLayout.density);
		cancel.setTextColor(Color.BLACK);

		cancel.setLayoutParams(cancelLP);

		btnLayout.addView(cancel);
	}

	public TextView getTitleTextView() {
		return title;
	}

	public TextView getNoticeTextView() {
		return notice;
	}

	public EditText getContentEditText() {
		return content;
	}

	public void setConfirm(View.OnClickListener onClickListener) {
		// This replaces any listener set earlier; passing null removes the click handler.
		confirm.setOnClickListener(onClickListener);
	}

	public void setCancel(View.OnClickListener onClickListener) {
		cancel.setOnClickListener(onClickListener);
	}

	/**
	 * 获取输入的密码
	 */
	public String getInput() {
		// The raw typed text is returned whatever the toggle state, because masking only changes
		// how the text is drawn.
		return content.getText().toString();
	}

}
