/*
 * Measures the list at the full height of its content, so a scrolling parent shows every row
 * instead of a one-row list.
 */
package com.norrifen.yhd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 或列表项里的 ListView：高度撑开到显示全部行。
 */
public class ListViewForScrollView extends ListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The top two bits of a measure spec hold the mode, so the size is shifted right by two to fit
	 * in the remaining bits.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 加上很大的高度，ListView 就量出所有行的总高度
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
