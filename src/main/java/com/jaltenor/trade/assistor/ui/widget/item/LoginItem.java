/*
 * A relative-layout row holding one gray, single-line, vertically centered text view that is
 * placed after a left margin; setText changes its text.
 */
package com.jaltenor.trade.assistor.ui.widget.item;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenor.trade.assistor.ui.widget.MCRelativeLayout;

public class LoginItem extends MCRelativeLayout {
	private TextView mTextView;

	public LoginItem(Context context) {
		super(context);

		mTextView = new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				getIntForScalX(280) - 5, getIntForScalX(68));
		layoutParams.leftMargin = getIntForScalX(80);
		mTextView.setLayoutParams(layoutParams);
		mTextView.setTextColor(Color.GRAY);
		mTextView.setGravity(Gravity.CENTER_VERTICAL);
		mTextView.setSingleLine();
		mTextView.setPadding(getIntForScalX(16), 0, 0, 0);
		this.addView(mTextView);
	}

	public void setText(String s) {
		// A null argument is ignored and the previous text stays.
		if (s != null) {
			mTextView.setText(s);
		}
	}

}
