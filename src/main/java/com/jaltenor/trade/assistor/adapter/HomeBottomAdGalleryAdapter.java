/*
 * Pages ad entries two at a time into a gallery. Each page is a newly built BottomADItem whose top
 * and bottom halves are bound through DetailBinderFactory.bindBottomGallery. Page p shows entries
 * 2p and 2p+1. setResource swaps in the caller's list and notifies the widget. An empty list still
 * yields one page; both lookups fail, are caught, and the halves stay unbound.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.data.to.AdvItemTO;
import com.jaltenor.trade.assistor.ui.widget.TextAdLayout;
import com.jaltenor.trade.assistor.ui.widget.item.BottomADItem;

import java.util.ArrayList;
import java.util.List;

public class HomeBottomAdGalleryAdapter extends BaseAdapter {
	List<AdvItemTO> list = new ArrayList<AdvItemTO>();
	private Context context;

	public HomeBottomAdGalleryAdapter(Context context) {
		this.context = context;
		list.clear();
	}

	@Override
	public int getCount() {
		// The count rounds up, so an odd count gets a half-filled last page. For example, 5
		// entries give ceil(2.5) = 3 pages, and page 2 holds only entry 4.
		return list.size() == 0 ? 1 : (int) Math.ceil(list.size() / 2.0);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call builds a new item view.
		BottomADItem bottomAd = new BottomADItem(context);
		TextAdLayout view = (TextAdLayout) bottomAd.getTopView();
		TextAdLayout bottomView = (TextAdLayout) bottomAd.getBottomView();
		try {
			AdvItemTO to = list.get(position * 2);
			DetailBinderFactory.bindBottomGallery(to, view);
		} catch (Exception e) {}
		try {
			 AdvItemTO to = list.get(position * 2 + 1);
			 DetailBinderFactory.bindBottomGallery(to, bottomView);
		} catch (Exception e) {
			// no second item on this page: repeat the first one at the bottom
			if (list.size() > 0) {
	            AdvItemTO to = list.get(position * 2);
	            DetailBinderFactory.bindBottomGallery(to, bottomView);
	        }
		}
		return bottomAd;
	}

	public void setResource(List<AdvItemTO> items) {
		list.clear();
		// The given list object itself is kept, so the caller's later edits appear on the next
		// redraw.
		list = items;
		notifyDataSetChanged();
	}


}
