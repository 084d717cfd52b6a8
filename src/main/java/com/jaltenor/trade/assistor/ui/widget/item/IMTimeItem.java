/*
 * A list row that shows one time label, centered, on a single line, in white on the
 * bg_time_item_im background. The row has a little padding above and below, and setTime replaces
 * the label text.
 */
package com.jaltenor.trade.assistor.ui.widget.item;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.ui.widget.MCLinearLayout;

public class IMTimeItem extends MCLinearLayout {

	TextView time;
	LinearLayout.LayoutParams timeLP;
	/**
	 * The fixed id lets code holding the row look up the time text view with findViewById.
	 */
	public static final int TIME_TEXTVIEW_ID = 1305091199;

	public IMTimeItem(Context context) {
		super(context);

		this.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.setBackgroundResource(R.drawable.transparent);
		this.setOrientation(IMTimeItem.HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		this.setPadding(0, getIntForScalX(5), 0, getIntForScalX(5));

		init();
	}

	private void init() {

		initTime();
	}

	private void initTime() {
		timeLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		time = new TextView(context);
		time.setBackgroundResource(R.drawable.bg_time_item_im);
		time.setTextColor(Color.WHITE);
		time.setGravity(Gravity.CENTER);
		time.setSingleLine();
		time.setPadding(getIntForScalX(6), getIntForScalX(2),
				getIntForScalX(6), getIntForScalX(2));
		time.setLayoutParams(timeLP);
		time.setId(TIME_TEXTVIEW_ID);
		this.addView(time);
	}

	public void setTime(String s) {
		time.setText(s);
	}
}
