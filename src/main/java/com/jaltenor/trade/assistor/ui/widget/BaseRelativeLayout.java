/*
 * Treats a drop in height as the soft keyboard opening and a rise as it closing, and reports that
 * to one listener. onSizeChanged ignores sizes that come from the first layout or from a width
 * change.
 */
package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 界面根布局：高度变小视为软键盘弹出，恢复视为收起，通知监听者。
 */
public class BaseRelativeLayout extends RelativeLayout {

	/** 键盘显示 */
	public static final int KEYBOARD_STATE_SHOW = -3;
	/** 键盘隐藏 */
	public static final int KEYBOARD_STATE_HIDE = -2;

	/**
	 * Only one listener is kept; a second set replaces the first.
	 */
	private IOnKeyboardStateChangedListener mListener;

	public BaseRelativeLayout(Context context) {
		super(context);
	}

	public BaseRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 首次布局(oldh为0)和宽度变化(转屏)不算键盘
		if (mListener == null || oldh == 0 || w != oldw) {
			return;
		}
		// Going from 1920 to 1100 reports SHOW and going back reports HIDE; an equal height
		// reports nothing.
		if (h < oldh) {
			mListener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
		} else if (h > oldh) {
			mListener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
		}
	}

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}
}
