/*
 * Shows one hot-game ad per row, with a title and an icon taken from the entry at the same
 * position. A view is inflated from R.layout.home_item only when no recycled one is passed in.
 * setResource replaces the backing list and notifies the widget. With no entries, getCount still
 * reports one row. The lookup for that row throws, is caught, and the layout is returned unfilled.
 */
package com.jaltenor.trade.assistor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.android.base.R;
import com.jaltenor.trade.assistor.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.data.to.AdvItemTO;

import java.util.ArrayList;
import java.util.List;

public class HomeHotgameAdAdapter extends BaseAdapter {
    List<AdvItemTO> list = new ArrayList<AdvItemTO>();
    private Context context;

    public HomeHotgameAdAdapter(Context context) {
        this.context = context;
        list.clear();
    }

    @Override
    public int getCount() {
        // Reporting one row for an empty list keeps the widget from going blank before data
        // arrives.
        return list.size() == 0 ? 1 : list.size();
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
        View view = convertView;
        if (view == null) {
            view = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.home_item, null);

        }
        TextView title = (TextView) view.findViewById(R.id.home_hotgame_text);
        ImageView image = (ImageView) view.findViewById(R.id.home_hotgame_image);
        // If the lookup or binding throws, the row is returned as it is. A recycled row may then
        // still show the earlier entry's title or icon.
        try {
            title.setText(list.get(position).title);
            DetailBinderFactory.bindIcon(image, list.get(position).icon);
        } catch (Exception e) {
        }
        return view;
    }

    public void setResource(List<AdvItemTO> items) {
        list.clear();
        // The list passed in is held directly; later changes the caller makes to it appear on the
        // next redraw.
        list = items;
        notifyDataSetChanged();
    }
}
