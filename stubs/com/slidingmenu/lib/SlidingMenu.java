/*
 * Stand-in for SlidingMenu of the closed com.slidingmenu.lib library: a container with a right
 * menu lying behind a content pane (SlidingView) that slides left to show it. Only toggle and
 * dismiss move it; swiping is not modelled, so the left/right enable switches have nothing to gate.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

	private final SlidingView mSlidingView;
	private View mRightMenu;
	/** Where the open menu starts, in dp from the left; -1: at the menu's left padding. */
	private int mRightMenuWidth = -1;
	private boolean mRightOpened;

	public SlidingMenu(Context context) {
		super(context);
		mSlidingView = new SlidingView(context);
		addView(mSlidingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setRightMenu(View menu) {
		mRightMenu = menu;
		menu.setVisibility(View.INVISIBLE);
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContentView(View content) {
		mSlidingView.setView(content);
	}

	public SlidingView getContentView() {
		return mSlidingView;
	}

	/** The callers pass the same number they pad the menu view with: the content part left in view. */
	public void setRightMenuWidth(int width) {
		mRightMenuWidth = width;
	}

	public void setLeftMenuEnable(boolean enable) {
	}

	public void setRightMenuEnable(boolean enable) {
	}

	public void toggleRightMenu() {
		if (mRightOpened) {
			dimissRightMenu();
			return;
		}
		mRightOpened = true;
		mRightMenu.setVisibility(View.VISIBLE);
		int left = mRightMenuWidth < 0 ? mRightMenu.getPaddingLeft()
				: (int) (mRightMenuWidth * getResources().getDisplayMetrics().density);
		mSlidingView.slideTo(getWidth() - left);
	}

	public void dimissRightMenu() {
		if (!mRightOpened) {
			return;
		}
		mRightOpened = false;
		mRightMenu.setVisibility(View.INVISIBLE);
		mSlidingView.slideTo(0);
	}
}
