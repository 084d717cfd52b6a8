/*
 * Stand-in for SlidingView of the closed com.slidingmenu.lib library: the content pane of
 * SlidingMenu. It holds the screen's content and scrolls it left to uncover the right menu behind.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SlidingView extends FrameLayout {

	public interface onMoveListener {
		void onMove(boolean isOpenedOrRight);
	}

	private final Scroller mScroller;
	private onMoveListener mMoveListener;

	public SlidingView(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public void setMoveListener(onMoveListener listener) {
		mMoveListener = listener;
	}

	void setView(View content) {
		removeAllViews();
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Slides the content to scroll offset x (0 = closed, x > 0 uncovers the right menu). */
	void slideTo(int x) {
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
		invalidate();
		if (mMoveListener != null) {
			mMoveListener.onMove(x > 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
