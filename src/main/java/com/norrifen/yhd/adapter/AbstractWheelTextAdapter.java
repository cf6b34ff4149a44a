/*
 * Turns an index into a text view for a wheel. getItem reuses or inflates itemResource, fills the
 * text from the subclass's getItemText and sizes it by comparing the index with currentItem.
 * getEmptyItem gives a blank view of the same layout.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wheel adapter whose items are texts shown in the TextView itemTextResource of the layout
 * itemResource (the layout itself when itemTextResource is 0). The item at currentItem is drawn at
 * maxTextSize, the others at minTextSize; every item TextView made so far is kept in getTestViews
 * so the screen can resize them when the selection moves.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private LayoutInflater inflater;
	private int itemResource;
	private int itemTextResource;
	/**
	 * Set only in the constructor: moving the wheel does not change it, and the screen resizes
	 * views through getTestViews instead.
	 */
	private int currentItem;
	private int maxTextSize;
	private int minTextSize;
	/**
	 * Grows by each distinct TextView the adapter has seen. Recycled views are already in it, so
	 * contains() keeps out duplicates and the size is bounded by the views inflated.
	 */
	private ArrayList<View> testViews = new ArrayList<View>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
			int currentItem, int maxTextSize, int minTextSize) {
		this.inflater = LayoutInflater.from(context);
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
		this.currentItem = currentItem;
		this.maxTextSize = maxTextSize;
		this.minTextSize = minTextSize;
	}

	/**
	 * getTextView reads it on every call, so a change takes effect for the next views bound.
	 */
	protected void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	/** 滚轮项的文字 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public abstract int getItemsCount();

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (cachedView == null) {
			// A recycled view is reused as is; only its text and size are rewritten below.
			cachedView = inflater.inflate(itemResource, parent, false);
		}
		TextView textView = getTextView(cachedView);
		textView.setText(getItemText(index));
		// With currentItem 2, index 2 is drawn at maxTextSize and indexes 0 and 1 at minTextSize.
		textView.setTextSize(index == currentItem ? maxTextSize : minTextSize);
		if (!testViews.contains(textView)) {
			testViews.add(textView);
		}
		return cachedView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(itemResource, parent, false);
		}
		getTextView(convertView).setText("");
		return convertView;
	}

	public ArrayList<View> getTestViews() {
		return testViews;
	}

	// The items never change: the screens set a new adapter instead, so no observer is ever told.
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	private TextView getTextView(View view) {
		// 0 means the inflated root is itself the TextView; otherwise the child with that id is
		// cast.
		return (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
	}
}
