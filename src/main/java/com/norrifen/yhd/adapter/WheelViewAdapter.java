/*
 * Contract through which a wheel-style view gets item views by position, an empty filler view and
 * the item count, and registers data-change observers.
 */
package com.norrifen.yhd.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    
    public View getItem(int position, View convertView, ViewGroup parent);
    
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    public int getItemsCount();
    
    public void registerDataSetObserver(DataSetObserver observer);
    
    public void unregisterDataSetObserver(DataSetObserver observer);
}
