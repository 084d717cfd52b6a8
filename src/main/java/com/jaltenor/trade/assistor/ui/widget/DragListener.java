package com.jaltenor.trade.assistor.ui.widget;

import android.view.View;

/**
 * DragView 的回调。lastX/lastY 是手指的屏幕坐标。
 */
public interface DragListener {

	interface OnItemClickListener {
		void onItemClick(View v, int position, boolean isLastItem);
	}

	interface OnItemLongClickListener {
		void onItemLongClick(View v, int position);
	}

	interface OnItemMoveUpClickListener {
		void onItemMoveUpClick(View v, int position, int lastX, int lastY);
	}

	interface OnItemMoveListener {
		void onItemMove(View v, int position, int lastX, int lastY);
	}
}
