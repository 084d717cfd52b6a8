/*
 * Builds a chat input bar: a vertical layout with a row of two icon views on top and a strip below
 * that holds a toggle view, a text field and a send button. The icon row starts hidden, and
 * tapping the toggle shows or hides it while swapping the toggle's drawable between the add and
 * cancel images. Callers attach their own click listeners to the two icons and the send button,
 * read the typed text with getSendText and empty it with clear.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.util.UiUtils;

public class IMEdit extends MCLinearLayout {
	private MCRelativeLayout bg;
	private View leftButton;
	private Button mSendButton;
	private EditText edit;
	private static final int ID_BG = 1001;
	private static final int ID_BUTTON = 1002;
	private static final int ID_ICON_1 = 1003;
	private View icon1;
	private View icon2;

	public IMEdit(Context context) {
		super(context);
		// Vertical orientation stacks the icon row, added first, above the strip.
		setOrientation(VERTICAL);
		initIcons();
		// initBg must run before the next three calls, because each of them adds its view to bg
		// and bg is null until it is built.
		initBg();
		initSendButton();
		initLeftButton();
		initEditView();
	}

	/**
	 * The listener goes on icon2, which stays GONE until the toggle shows it, so it cannot fire
	 * before then.
	 */
	public void setAblumUploadClickListener(OnClickListener listener) {
		icon2.setOnClickListener(listener);
	}

	public void setCameraUploadClickListener(OnClickListener listener) {
		icon1.setOnClickListener(listener);
	}

	public void setSendClickListener(OnClickListener listener) {
		mSendButton.setOnClickListener(listener);
	}

	private void initIcons() {
		LinearLayout layout = new MCLinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(layout);
		// Both icons are square, w by w, using the superclass's scaled size for 76.
		int w = getIntForScalX(76);
		icon1 = new View(context);
		icon1.setId(ID_ICON_1);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(w, w);
		icon1.setLayoutParams(lp1);
		icon1.setBackgroundResource(R.drawable.imedit_icon_1);
		// The normal drawable is set first and then replaced on larger screens; the same pattern
		// recurs in showIcons, hideIcons and initLeftButton.
		if (UiUtils.isGreater854x480()) {
			icon1.setBackgroundResource(R.drawable.imedit_icon_1_big);
		}
		layout.addView(icon1);

		icon2 = new View(context);
		icon1.setId(ID_ICON_1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(w, w);
		icon2.setLayoutParams(lp2);
		icon2.setBackgroundResource(R.drawable.imedit_icon_2);
		if (UiUtils.isGreater854x480()) {
			icon2.setBackgroundResource(R.drawable.imedit_icon_2_big);
		}
		layout.addView(icon2);

		icon1.setVisibility(GONE);
		icon2.setVisibility(GONE);
	}

	private void showIcons() {
		// If icon1 was never created, the row is built here before it is made visible.
		if (icon1 == null) {
			initIcons();
		}
		icon1.setVisibility(VISIBLE);
		icon2.setVisibility(VISIBLE);
		leftButton.setBackgroundResource(R.drawable.imedit_cancle);
		if (UiUtils.isGreater854x480()) {
			leftButton.setBackgroundResource(R.drawable.imedit_cancle_big);
		}

	}

	private void hideIcons() {
		// With no icons yet, there is nothing to hide and the toggle keeps its current image.
		if (icon1 != null) {
			icon1.setVisibility(GONE);
			icon2.setVisibility(GONE);
			leftButton.setBackgroundResource(R.drawable.imedit_add);
			if (UiUtils.isGreater854x480()) {
				leftButton.setBackgroundResource(R.drawable.imedit_add_big);
			}
		}

	}

	private void initEditView() {
		edit = new EditText(context);
		edit.setBackgroundResource(R.drawable.bg_input);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				getIntForScalX(308), getIntForScalX(44));
		// The toggle sits at leftMargin 16 and is 44 wide, so it ends at 60; starting the field at
		// 72 leaves a 12-unit gap in the same scaled units.
		lp1.leftMargin = getIntForScalX(72);
		lp1.topMargin = getIntForScalX(7);
		// The padding is in raw pixels, not passed through getIntForScalX.
		edit.setPadding(10, 5, 5, 10);
		edit.setGravity(Gravity.CENTER_VERTICAL);
		// setTextSize takes sp, so dividing the scaled pixel size by density turns it back into
		// density-independent units; for example, scalX 1.5 and density 1.5 give 24.
		edit.setTextSize(((float) 24 * scalX)
				/ density);
		edit.setTextColor(Color.BLACK);
		edit.setLayoutParams(lp1);
		bg.addView(edit);
	}

	private void initLeftButton() {
		leftButton = new View(context);
		leftButton.setId(ID_BUTTON);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				getIntForScalX(44), getIntForScalX(44));
		lp1.topMargin = getIntForScalX(7);
		lp1.leftMargin = getIntForScalX(16);
		leftButton.setLayoutParams(lp1);
		leftButton.setBackgroundResource(R.drawable.imedit_add);
		if (UiUtils.isGreater854x480()) {
			leftButton.setBackgroundResource(R.drawable.imedit_add_big);
		}
		bg.addView(leftButton);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle decides from icon1 alone, since both icons are always shown and
				// hidden together.
				if (icon1 != null && icon1.getVisibility() == VISIBLE) {
					hideIcons();
				} else {
					showIcons();
				}

			}
		});
	}

	private void initSendButton() {
		mSendButton = new Button(context);
		mSendButton.setId(ID_BUTTON);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				getIntForScalX(80), getIntForScalX(44));
		// The button is pinned to the strip's right edge with a 4-unit margin, so it is placed
		// independently of the other two children.
		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp1.rightMargin = getIntForScalX(4);
		lp1.topMargin = getIntForScalX(7);
		mSendButton.setLayoutParams(lp1);
		mSendButton.setBackgroundResource(R.drawable.select_btn_login);
		mSendButton.setText("发送");
		mSendButton.setTextColor(Color.WHITE);
		bg.addView(mSendButton);
	}

	private void initBg() {
		bg = new MCRelativeLayout(context);
		bg.setId(ID_BG);
		// A width of -1 is MATCH_PARENT; a height of 72 scaled units fits children that are 44
		// high with a 7 top margin, since 7 + 44 = 51.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-1,
				getIntForScalX(72));
		bg.setLayoutParams(lp1);
		bg.setGravity(Gravity.CENTER);
		bg.setBackgroundResource(R.drawable.imedit_bg);
		this.addView(bg);

	}

	public String getSendText() {
		// This returns an empty string when nothing has been typed; it does no trimming.
		return edit.getText().toString();
	}

	public void clear() {
		// This empties the existing Editable in place rather than setting new text.
		edit.getText().clear();
	}
}
