/*
 * A RelativeLayout subclass with only a single-context constructor.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.widget.RelativeLayout;

public class NumberBtn extends RelativeLayout{
	public NumberBtn(Context context)
	{
		super(context);
	}
}
