/*
 * Shows a list of strings in the platform's single-line item layout, with the row at
 * checkItemPosition in blue and the rest in black. setCheckItem moves the mark and calls
 * notifyDataSetChanged so visible rows repaint.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.adapter.base.AdapterBase;

import java.util.List;

/**
 * Options of a drop-down menu's grid. The checked option (at first entry 0, "全部…") is drawn in
 * blue, the others in black.
 */
public class ConstellationAdapter extends AdapterBase {
	/**
	 * Row 0 is marked until setCheckItem is called; a position outside the list marks no row.
	 */
	private int checkItemPosition = 0;

	public ConstellationAdapter(Context context, List<String> list) {
		super(context, list);
	}

	public void setCheckItem(int position) {
		checkItemPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView textView = (TextView) convertView;
		textView.setText((String) getList().get(position));
		// The color is set on every bind because a recycled convertView may still carry another
		// row's color.
		textView.setTextColor(getContext().getResources().getColor(
				position == checkItemPosition ? R.color.blue : R.color.balck));
		return convertView;
	}
}
