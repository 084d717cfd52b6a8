/*
 * Builds one message row in a RelativeLayout: a checkbox on the left, the message text to its
 * right, and a time line below the text at the bottom right. The checkbox starts hidden;
 * showCheckBox and hideCheckBox toggle it, and setChecked and setOnCheckChangedListener pass
 * through to it. setIsRead switches the text weight, the text color and the row background between
 * a read look and an unread look.
 */
package com.jaltenor.trade.assistor.ui.widget.item;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.ui.widget.MCCheckBox;
import com.jaltenor.trade.assistor.ui.widget.MCRelativeLayout;

public class MessageItem extends MCRelativeLayout {
	MCCheckBox checkBox;
	TextView content;
	TextView time;
	RelativeLayout.LayoutParams checkBoxLP;
	RelativeLayout.LayoutParams contentLP;
	RelativeLayout.LayoutParams timeLP;

	/**
	 * Fixed ids let the RelativeLayout rules in initContent and initTime refer to sibling views.
	 */
	private static final int ID_CHECKBOX = 1304180301;

	private static final int ID_CONTENT = 1304180302;

	private static final int ID_TIME = 1304180303;

	public MessageItem(Context context) {
		super(context);
		init();
	}

	private void init() {
		initCheckBox();
		initContent();
		initTime();
	}

	public void hideCheckBox() {
		checkBox.setVisibility(View.GONE);
	}

	public void showCheckBox() {
		checkBox.setVisibility(View.VISIBLE);
	}

	public void setContent(Spanned c) {
		content.setText(c);
	}

	public void setContent(String c) {
		content.setText(c);
	}

	public void setTime(String t) {
		time.setText(t);
	}

	private void initCheckBox() {
		// The size is in raw pixels, while the margins go through getIntForScalX.
		checkBoxLP = new RelativeLayout.LayoutParams(90, 80);
		checkBoxLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		checkBoxLP.setMargins(getIntForScalX(5), getIntForScalX(5), 0, 0);

		checkBox = new MCCheckBox(context, 2);
		checkBox.setId(ID_CHECKBOX);
		checkBox.setVisibility(View.GONE);
		checkBox.setLayoutParams(checkBoxLP);
		this.addView(checkBox);
	}

	private void initTime() {
		timeLP = new RelativeLayout.LayoutParams(getIntForScalX(200),
				LayoutParams.WRAP_CONTENT);
		timeLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		timeLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Together with ALIGN_PARENT_BOTTOM and ALIGN_PARENT_RIGHT, this places the time under the
		// content, against the row's bottom-right corner.
		timeLP.addRule(RelativeLayout.BELOW, ID_CONTENT);
		timeLP.setMargins(getIntForScalX(2), getIntForScalX(10),
				getIntForScalX(2), getIntForScalX(2));

		time = new TextView(context);
		time.setSingleLine();
		time.setId(ID_TIME);
		// Sample text, shown until setTime replaces it.
		time.setText("2013-04-18 12:30:31");
		time.setLayoutParams(timeLP);
		this.addView(time);
	}

	private void initContent() {
		contentLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		contentLP.addRule(RelativeLayout.RIGHT_OF, ID_CHECKBOX);
		contentLP.setMargins(getIntForScalX(10), 0, getIntForScalX(10), 0);
		contentLP.addRule(RelativeLayout.CENTER_VERTICAL);

		content = new TextView(context);
		content.setId(ID_CONTENT);
		content.setText("消息");
		content.setFocusable(true);
		// LinkMovementMethod makes links in a Spanned passed to setContent respond to taps.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		content.setLayoutParams(contentLP);
		this.addView(content);
	}

	/**
	 * Only the value 1 counts as read, giving gray text at normal weight and the read background.
	 * Zero or any other value gives the unread look: fake-bold black text and the unread
	 * background.
	 */
	public void setIsRead(short isRead) {
		if (isRead == 1) {
			content.getPaint().setFakeBoldText(false);
			content.setTextColor(Color.GRAY);
			this.setBackgroundResource(R.drawable.bg_message_hasread);
		} else {
			content.getPaint().setFakeBoldText(true);
			content.setTextColor(Color.BLACK);
			this.setBackgroundResource(R.drawable.bg_message_unread);
		}
	}

	public void setOnCheckChangedListener(MCCheckBox.OnCheckedChangeListener listener) {
		this.checkBox.setOnCheckedChangeListener(listener);
	}

	public void setChecked(boolean isChecked) {
		this.checkBox.setChecked(isChecked);
	}
}
