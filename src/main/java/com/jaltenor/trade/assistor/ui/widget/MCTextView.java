/*
 * Reports itself as focused at all times, so any TextView logic that checks isFocused() behaves as
 * if the view held focus.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.widget.TextView;

public class MCTextView extends TextView {

	public MCTextView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
