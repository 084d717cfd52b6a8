/*
 * Binds a list of NewsListItemTo to area_news_adapter rows. It reuses the row ListView passes back
 * and sets the title and release date texts on each bind.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.data.to.NewsListItemTo;

import java.util.ArrayList;

/**
 * News rows of a game area: title and release date.
 */
public class AreaNewsAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list itself is kept, not a copy, so changes to it show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<NewsListItemTo> mList;

	public AreaNewsAdapter(Context context, ArrayList<NewsListItemTo> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NewsListItemTo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay attached to an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated with a null parent, so layout attributes on the row's root element are not
			// applied.
			view = View.inflate(mContext, R.layout.area_news_adapter, null);
		}
		NewsListItemTo item = mList.get(position);
		((TextView) view.findViewById(R.id.area_news_listview_item_name)).setText(item.title);
		((TextView) view.findViewById(R.id.area_news_listview_item_date)).setText(item.releaseDate);
		return view;
	}
}
