/*
 * Supplies count, items and ids from the caller's List, so subclasses write only getView.
 */
package com.norrifen.yhd.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Base for the app's list adapters. It keeps the caller's own list, not a copy: callers refill or
 * sort that list and then call notifyDataSetChanged. Subclasses only write getView.
 */
@SuppressWarnings("rawtypes")
public abstract class AdapterBase extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	/**
	 * Must not be null, since getCount calls size() on it.
	 */
	private List list;

	public AdapterBase(Context context, List list) {
		this.context = context;
		this.list = list;
	}

	public Context getContext() {
		return context;
	}

	public List getList() {
		return list;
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
		// The id is the position, so an item's id changes when the list is reordered.
		return position;
	}
}
