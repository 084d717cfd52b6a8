package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * DragView 的一格，包着格子内容(第0个子View)。
 */
public class DragItemLayout extends FrameLayout {

	public DragItemLayout(Context context, View child) {
		super(context);
		addView(child);
	}
}
