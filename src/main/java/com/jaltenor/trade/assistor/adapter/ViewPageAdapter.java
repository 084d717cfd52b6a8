/*
 * Shows a fixed list of already-built views as pager pages. A view is added to the container when
 * its page is created and removed when the page is destroyed, and the view itself is the key for
 * its page.
 */
package com.jaltenor.trade.assistor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of views: page i is views.get(i).
 */
public class ViewPageAdapter extends PagerAdapter {
	private List<View> mViews;

	public ViewPageAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view as the page key, so comparing identity is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
