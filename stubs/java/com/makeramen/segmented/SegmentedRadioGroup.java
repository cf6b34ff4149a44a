/*
 * Stand-in (stubs/) for the outside library com.makeramen.segmented, which no package registry
 * serves: written from the project's calls. A RadioGroup whose RadioButtons look like the joined
 * segments of one control: the checked segment filled, the others outlined.
 */
package com.makeramen.segmented;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class SegmentedRadioGroup extends RadioGroup {

	private static final int COLOR_SEGMENT = Color.parseColor("#00ABEC");

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton segment = (RadioButton) child;
				segment.setButtonDrawable(null);
				segment.setGravity(Gravity.CENTER);
				// Every segment gets the same outlined shape here. The makeramen library instead
				// sets left, middle and right drawables by the child's position, with a
				// single-button drawable when there is only one child.
				segment.setBackground(segmentBackground());
				segment.setTextColor(new ColorStateList(
						new int[][] { { android.R.attr.state_checked }, {} },
						new int[] { Color.WHITE, COLOR_SEGMENT }));
			}
		}
	}

	private static StateListDrawable segmentBackground() {
		GradientDrawable checked = new GradientDrawable();
		checked.setColor(COLOR_SEGMENT);
		checked.setStroke(2, COLOR_SEGMENT);
		GradientDrawable unchecked = new GradientDrawable();
		unchecked.setColor(Color.WHITE);
		unchecked.setStroke(2, COLOR_SEGMENT);
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_checked }, checked);
		background.addState(new int[] {}, unchecked);
		return background;
	}
}
