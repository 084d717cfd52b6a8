package com.jaltenor.trade.assistor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 首页的竖向滚动：只拦截竖向拖动，横向拖动留给里面的画廊和 ViewPager。
 */
public class PagerScrollView extends ScrollView {

	private float mLastX, mLastY, mDistanceX, mDistanceY;

	public PagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDistanceX = mDistanceY = 0f;
			mLastX = ev.getX();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mDistanceX += Math.abs(ev.getX() - mLastX);
			mDistanceY += Math.abs(ev.getY() - mLastY);
			mLastX = ev.getX();
			mLastY = ev.getY();
			if (mDistanceX > mDistanceY) {
				return false;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
