/*
 * Shows a count as a small rounded red label laid over another view. setTargetView wraps the
 * target in a FrameLayout once and stacks the badge on top at the stored gravity, and
 * setBadgeCount changes the text and hides the label at zero.
 */
package com.norrifen.yhd.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 数字提示：红底白字的数字，叠在目标控件上；数字为 0 时不显示。
 */
public class BadgeView extends TextView {

	private int badgeGravity = Gravity.RIGHT | Gravity.TOP;

	public BadgeView(Context context) {
		super(context);
		// Sizes are given in dp and multiplied by the screen density, so at density 2 the corners
		// get a 20 px radius and the minimum width is 40 px.
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(10 * density);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (20 * density));
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		// Stays hidden until setBadgeCount gets a nonzero count.
		setVisibility(GONE);
	}

	/** 在目标控件里的位置，如 Gravity.CENTER_VERTICAL | Gravity.RIGHT */
	public void setBadgeGravity(int gravity) {
		badgeGravity = gravity;
		// Before the badge is attached, the gravity is only stored, and the next setTargetView
		// applies it.
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
			requestLayout();
		}
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
		// Only zero hides the badge; negative counts are shown as written.
		setVisibility(count == 0 ? GONE : VISIBLE);
	}

	/**
	 * 把提示叠到 target 上：第一次把 target 换成一个 FrameLayout（占 target 原来的位置和布局参数），
	 * target 和提示都放在里面；再次调用时只把提示重新放进去，不会重复。
	 * 之后 getLayoutParams() 是 FrameLayout.LayoutParams，可以设置 margin。
	 */
	public void setTargetView(View target) {
		// Detaching first means a repeated call moves the badge instead of adding it twice.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent == null) {
			// A target that is not in a hierarchy gets no badge.
			return;
		}
		if (!(parent instanceof BadgeContainer)) {
			BadgeContainer container = new BadgeContainer(getContext());
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parent.removeView(target);
			container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The container takes the target's old index and layout params, so the siblings and
			// the parent's layout stay as they were.
			parent.addView(container, index, targetParams);
			parent = container;
		}
		parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, badgeGravity));
	}

	/** 包住目标控件和提示的容器 */
	private static class BadgeContainer extends FrameLayout {
		BadgeContainer(Context context) {
			super(context);
		}
	}
}
