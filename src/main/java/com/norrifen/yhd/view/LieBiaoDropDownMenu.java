/*
 * Builds the menu in code: a row of tabs above a frame that stacks the content, a gray mask and
 * the popup container, with later children drawn over earlier ones. currentTabPosition is the only
 * state. switchMenu opens one tab's popup and the mask, closeMenu undoes that, and both restyle
 * the tab through setTab. Each popup sits in its container at the same index as its tab, which is
 * how a tab position finds its popup.
 */
package com.norrifen.yhd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.utils.CeLiangJiLuUtil;

import java.util.List;

/**
 * 下拉菜单：上面一排标签，下面是内容界面。点标签 i 在标签下弹出第 i 个菜单界面，内容上盖一层遮罩，
 * 点遮罩或再点该标签收起。标签文字最后一个字符显示为箭头图标（打开 / 收起各一种）。
 */
public class LieBiaoDropDownMenu extends LinearLayout {

	/** 标签栏 */
	private LinearLayout tabMenuView;
	/** 弹出的菜单界面 */
	private FrameLayout popupMenuViews;
	/** 菜单打开时盖在内容上的遮罩 */
	private View maskView;
	/** 打开的标签位置，-1 表示没有打开 */
	private int currentTabPosition = -1;

	public LieBiaoDropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * @param tabTexts 标签文字
	 * @param popupViews 每个标签的菜单界面，顺序与 tabTexts 相同
	 * @param contentView 内容界面
	 * @param tabWeightSum 标签栏的 weightSum，每个标签占 1 份；0 表示标签平分整行
	 */
	public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView, int tabWeightSum) {
		// Call this once; a second call adds another tab bar and content frame below the first.
		tabMenuView = new LinearLayout(getContext());
		// Example: with weightSum 4 and three tabs, each tab takes a quarter of the row and the
		// last quarter stays empty.
		tabMenuView.setWeightSum(tabWeightSum);
		addView(tabMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		FrameLayout containerView = new FrameLayout(getContext());
		// Height 0 with weight 1 lets the frame fill all the height left under the tab bar.
		addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		containerView.addView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		maskView = new View(getContext());
		maskView.setBackgroundResource(R.color.transparent_gray);
		maskView.setVisibility(GONE);
		maskView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		// The mask covers the content while a menu is open and catches taps on it, which close the
		// menu.
		containerView.addView(maskView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		popupMenuViews = new FrameLayout(getContext());
		popupMenuViews.setVisibility(GONE);
		// Added last, so the popup is drawn above the mask, at the top of the content area.
		containerView.addView(popupMenuViews, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < tabTexts.size(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, padding, 0, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switchMenu(position);
				}
			});
			tabMenuView.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			// 与 setTabText 的调用一样在文字后加空格，最后一个空格显示为箭头
			setTab(position, tabTexts.get(i) + "      ", false);
			// popupViews must hold at least as many views as tabTexts; each popup starts hidden
			// until its tab opens.
			popupViews.get(i).setVisibility(GONE);
			popupMenuViews.addView(popupViews.get(i), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/** 改打开的标签的文字 */
	public void setTabText(String text) {
		// Does nothing when no menu is open.
		if (currentTabPosition != -1) {
			setTab(currentTabPosition, text, true);
		}
	}

	/** 收起菜单 */
	public void closeMenu() {
		if (currentTabPosition == -1) {
			return;
		}
		// The tab's own text is read back, so text set by setTabText stays after closing and only
		// the icon and color change.
		setTab(currentTabPosition, getTabText(currentTabPosition), false);
		popupMenuViews.getChildAt(currentTabPosition).setVisibility(GONE);
		popupMenuViews.setVisibility(GONE);
		maskView.setVisibility(GONE);
		currentTabPosition = -1;
	}

	/** 点标签：打开它的菜单，已打开则收起 */
	private void switchMenu(int position) {
		if (currentTabPosition == position) {
			closeMenu();
			return;
		}
		// Closing first hides the popup that was open, so at most one popup is ever visible.
		closeMenu();
		currentTabPosition = position;
		setTab(position, getTabText(position), true);
		popupMenuViews.getChildAt(position).setVisibility(VISIBLE);
		popupMenuViews.setVisibility(VISIBLE);
		maskView.setVisibility(VISIBLE);
	}

	private String getTabText(int position) {
		return ((TextView) tabMenuView.getChildAt(position)).getText().toString();
	}

	private void setTab(int position, String text, boolean open) {
		TextView tab = (TextView) tabMenuView.getChildAt(position);
		// An open tab gets the selected icon and blue text; a closed tab gets the unselected icon
		// and the balck color.
		tab.setText(CeLiangJiLuUtil.getSpannableString(getContext(), text,
				open ? CeLiangJiLuUtil.MENU_SELECTED_ICON : CeLiangJiLuUtil.MENU_UNSELECTED_ICON));
		tab.setTextColor(getResources().getColor(open ? R.color.blue : R.color.balck));
	}
}
