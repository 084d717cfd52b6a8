package com.jaltenor.trade.assistor.ui.widget.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ArrayAdapter whose rows (TextView layouts) show getItemString(item).
 */
public abstract class ControlsBaseAdapter extends ArrayAdapter<Object> {

	@SuppressWarnings("unchecked")
	public ControlsBaseAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	}

	public abstract String getItemString(Object item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItemString(getItem(position)));
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(getItemString(getItem(position)));
		return view;
	}
}
