/*
 * Keeps visibleItems + 2 child views for the items around currentItem and scrolls itself so the
 * current child is centered, shifted by scrollingOffset. Touch moves feed pixel deltas to
 * doScroll, which changes currentItem whenever the offset passes half an item and then rebuilds
 * the children. A fling runs through a Scroller that animationStep advances on a Handler, and
 * justify then scrolls the leftover offset back to zero. isScrollingPerformed and isJustifying
 * track this sequence, so the start and finish callbacks are each sent once per gesture.
 */
package com.norrifen.yhd.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.norrifen.yhd.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：显示当前项和上下各 getVisibleItems / 2 项，当前项在正中。
 * 手指拖动、快速滑动都会改变当前项：滚动开始、结束时通知 OnWheelScrollListener，
 * 当前项每改变一次通知一次 OnWheelChangedListener。项的界面由 WheelViewAdapter 提供。
 */
public class WheelView extends LinearLayout {

	/** 停下后对齐到整项的时间 */
	private static final int JUSTIFY_DURATION = 200;
	/** 滚动动画每一步的间隔 */
	private static final int FRAME_DELAY = 10;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private int itemHeight = 0;
	/** 拖动或滑动中不足一项的偏移，向下为正 */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed;
	private boolean isJustifying;
	private float lastTouchedY;
	private int lastScrollY;
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	private Handler animationHandler = new Handler();
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			buildItems();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		scroller = new Scroller(context);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		buildItems();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// The observer moves to the new adapter, so the old adapter no longer triggers rebuilds.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		viewAdapter.registerDataSetObserver(dataObserver);
		// 新的适配器重新生成所有项
		removeAllViews();
		buildItems();
	}

	/** 设置当前项并通知 OnWheelChangedListener；超出范围或未改变时不做事 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		// Any offset left from dragging is dropped, so the new item shows exactly centered.
		scrollingOffset = 0;
		changeCurrentItem(index);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is passed as UNSPECIFIED so every child reports its natural height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// 滚动一项的距离按非当前项的高度算；控件高度按最高的项（当前项字大）算，放得下 visibleItems 项
		itemHeight = getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			maxHeight = Math.max(maxHeight, getChildAt(i).getMeasuredHeight());
		}
		setMeasuredDimension(getMeasuredWidth(),
				resolveSize(maxHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a parent such as a ScrollView from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			lastTouchedY = event.getY();
			// 按下时停住正在进行的滚动
			animationHandler.removeCallbacks(animationStep);
			scroller.forceFinished(true);
			isJustifying = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the whole-pixel part is consumed and added to lastTouchedY, so fractions carry
			// into the next move instead of being lost.
			int distance = (int) (event.getY() - lastTouchedY);
			if (distance != 0) {
				if (!isScrollingPerformed) {
					isScrollingPerformed = true;
					for (OnWheelScrollListener listener : scrollingListeners) {
						listener.onScrollingStarted(this);
					}
				}
				lastTouchedY += distance;
				doScroll(distance);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A tap without movement sends no scroll callbacks and leaves the item unchanged.
			if (isScrollingPerformed) {
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
					// 快速滑动：惯性滚动，停下后再对齐
					lastScrollY = 0;
					// The fling starts at 0 with effectively unbounded limits; doScroll enforces
					// the ends by force-finishing the scroller.
					scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					animationHandler.postDelayed(animationStep, FRAME_DELAY);
				} else {
					justify();
				}
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	/** 滚动动画的一步：惯性滚动结束后对齐，对齐结束后通知滚动结束 */
	private Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			// The Scroller reports absolute positions, so each step passes the difference from the
			// previous position.
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (more && !scroller.isFinished()) {
				animationHandler.postDelayed(this, FRAME_DELAY);
			} else if (isJustifying) {
				isScrollingPerformed = false;
				isJustifying = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(WheelView.this);
				}
			} else {
				justify();
			}
		}
	};

	/** 把剩下的偏移滚回 0，使当前项正好在中间 */
	private void justify() {
		isJustifying = true;
		lastScrollY = 0;
		// Example: an offset of 15 scrolls by −15 over 200 ms, leaving the current item exactly
		// centered.
		scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
		animationHandler.postDelayed(animationStep, FRAME_DELAY);
	}

	/** 按像素滚动：每超过半项，当前项就换成上一项或下一项；到头后不再滚动 */
	private void doScroll(int delta) {
		// A positive delta, from a finger moving down, moves toward earlier items. Example with
		// itemHeight 40: an offset of 25 exceeds 20, so the offset becomes −15 and the current
		// item drops by one. The loops handle deltas that span several items.
		scrollingOffset += delta;
		int count = viewAdapter.getItemsCount();
		while (itemHeight > 0 && scrollingOffset > itemHeight / 2 && currentItem > 0) {
			scrollingOffset -= itemHeight;
			changeCurrentItem(currentItem - 1);
		}
		while (itemHeight > 0 && scrollingOffset < -itemHeight / 2 && currentItem < count - 1) {
			scrollingOffset += itemHeight;
			changeCurrentItem(currentItem + 1);
		}
		// At either end the offset is cleared and any fling is stopped, so the wheel cannot move
		// past the first or last item.
		if ((currentItem == 0 && scrollingOffset > 0) || (currentItem >= count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		updateScroll();
	}

	/**
	 * Listeners are called after the rebuild, so they see the wheel already showing the new item.
	 */
	private void changeCurrentItem(int index) {
		int oldValue = currentItem;
		currentItem = index;
		buildItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, index);
		}
	}

	/** 生成当前项上下 visibleItems / 2 + 1 项的界面（多出的一项在拖动时露出），没有的位置放空项 */
	private void buildItems() {
		if (viewAdapter == null) {
			return;
		}
		int count = visibleItems + 2;
		// Example with visibleItems 5 and currentItem 0: count is 7 and first is −3, so children
		// 0–2 are empty items, child 3 is item 0 and children 4–6 are items 1–3.
		int first = currentItem - visibleItems / 2 - 1;
		for (int i = 0; i < count; i++) {
			int index = first + i;
			View cachedView = i < getChildCount() ? getChildAt(i) : null;
			// The old child in that slot is offered to the adapter for reuse, and it is swapped
			// only when the adapter returns a different view.
			View item = index >= 0 && index < viewAdapter.getItemsCount()
					? viewAdapter.getItem(index, cachedView, this) : viewAdapter.getEmptyItem(cachedView, this);
			if (item != cachedView) {
				if (cachedView != null) {
					removeViewAt(i);
				}
				addView(item, i);
			}
		}
		while (getChildCount() > count) {
			removeViewAt(count);
		}
		updateScroll();
	}

	/** 让当前项（第 visibleItems / 2 + 1 个子项）的中心对准控件中心，再加上滚动偏移 */
	private void updateScroll() {
		View current = getChildAt(visibleItems / 2 + 1);
		if (current != null) {
			// A positive offset lowers the scroll position, which moves the content down with the
			// finger.
			int center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
			scrollTo(0, current.getTop() + current.getHeight() / 2 - center - scrollingOffset);
		}
	}
}
