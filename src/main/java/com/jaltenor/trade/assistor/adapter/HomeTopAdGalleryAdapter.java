/*
 * Backs a Gallery with AdvItemTO ads. Each ad is drawn in an ImageAdLayout showing the ad title,
 * and DetailBinderFactory.bindTopGallery binds the rest and returns the view to show.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.constant.DataConstant;
import com.jaltenor.trade.assistor.data.to.AdvItemTO;
import com.jaltenor.trade.assistor.ui.widget.ImageAdLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Top banner of the home page: one image ad a page, the banner's width, its title laid over it; getItem returns the AdvItemTO.
 */
public class HomeTopAdGalleryAdapter extends BaseAdapter {
	List<AdvItemTO> list = new ArrayList<AdvItemTO>();
	private Context context;

	public HomeTopAdGalleryAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled ImageAdLayout is reused; any other view leads to a new one, built with 200 as
		// its second argument.
		ImageAdLayout view = convertView instanceof ImageAdLayout ? (ImageAdLayout) convertView
				: new ImageAdLayout(context, 200);
		// Gallery children need Gallery.LayoutParams, so these are set on every bind, on new and
		// reused views alike.
		view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT));
		view.setAdText(list.get(position).title);
		// Whatever bindTopGallery returns is the row shown, with the default icon as its third
		// argument.
		return DetailBinderFactory.bindTopGallery(list.get(position), view, DataConstant.defaultIcon3, true, true);
	}

	public void setResource(List<AdvItemTO> items) {
		// Takes the given list itself, not a copy, so from here on the caller's list backs the
		// adapter.
		list = items;
		notifyDataSetChanged();
	}
}
