/*
 * Stand-in (stubs/) for the outside calendar library com.andexert.calendarlistview.library, which
 * no package registry serves: written from the project's calls. A scrolling calendar of the months
 * from the controller's getMinDate to getMaxDate. setController selects getInitDay and reports it
 * once; a tap on a day inside the range selects it and reports it (month counted from 0). Days
 * outside the range are shown disabled.
 */
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DayPickerView extends ScrollView {

	private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int COLOR_SELECTED = Color.parseColor("#00ABEC");
	private static final int COLOR_DISABLED = Color.parseColor("#BBBBBB");

	private final LinearLayout months;
	private DatePickerController controller;
	private TextView selectedDay;

	public DayPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		months = new LinearLayout(context);
		months.setOrientation(LinearLayout.VERTICAL);
		addView(months);
	}

	public void setController(DatePickerController controller) {
		this.controller = controller;
		months.removeAllViews();
		selectedDay = null;
		int minKey = dayKey(controller.getMinDate());
		int maxKey = dayKey(controller.getMaxDate());
		GregorianCalendar init = controller.getInitDay();
		GregorianCalendar min = controller.getMinDate();
		GregorianCalendar month = new GregorianCalendar(min.get(Calendar.YEAR), min.get(Calendar.MONTH), 1);
		View initMonth = null;
		while (dayKey(month) <= maxKey) {
			View monthView = addMonth(month, minKey, maxKey, dayKey(init));
			if (month.get(Calendar.YEAR) == init.get(Calendar.YEAR) && month.get(Calendar.MONTH) == init.get(Calendar.MONTH)) {
				initMonth = monthView;
			}
			month.add(Calendar.MONTH, 1);
		}
		if (initMonth != null) {
			final View target = initMonth;
			post(new Runnable() {
				@Override
				public void run() {
					scrollTo(0, target.getTop());
				}
			});
		}
		controller.onDayOfMonthSelected(init.get(Calendar.YEAR), init.get(Calendar.MONTH), init.get(Calendar.DAY_OF_MONTH));
	}

	private static int dayKey(Calendar day) {
		return day.get(Calendar.YEAR) * 10000 + day.get(Calendar.MONTH) * 100 + day.get(Calendar.DAY_OF_MONTH);
	}

	// 一个月：标题、星期行、每周一行
	private View addMonth(GregorianCalendar month, int minKey, int maxKey, int initKey) {
		Context context = getContext();
		LinearLayout monthView = new LinearLayout(context);
		monthView.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(context);
		title.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 24, 0, 12);
		monthView.addView(title);
		LinearLayout row = newRow(monthView);
		for (String weekDay : WEEK_DAYS) {
			addCell(row, weekDay).setTextColor(COLOR_DISABLED);
		}
		int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		final int year = month.get(Calendar.YEAR);
		final int monthOfYear = month.get(Calendar.MONTH);
		for (int cell = 0; cell < offset + days; cell++) {
			if (cell % 7 == 0) {
				row = newRow(monthView);
			}
			if (cell < offset) {
				addCell(row, "");
				continue;
			}
			final int day = cell - offset + 1;
			int key = year * 10000 + monthOfYear * 100 + day;
			final TextView dayView = addCell(row, String.valueOf(day));
			if (key < minKey || key > maxKey) {
				dayView.setEnabled(false);
				dayView.setTextColor(COLOR_DISABLED);
				continue;
			}
			dayView.setTextColor(Color.BLACK);
			if (key == initKey) {
				select(dayView);
			}
			dayView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(dayView);
					controller.onDayOfMonthSelected(year, monthOfYear, day);
				}
			});
		}
		while (row.getChildCount() < 7) {
			addCell(row, "");
		}
		months.addView(monthView);
		return monthView;
	}

	private void select(TextView dayView) {
		if (selectedDay != null) {
			selectedDay.setBackgroundColor(Color.TRANSPARENT);
			selectedDay.setTextColor(Color.BLACK);
		}
		selectedDay = dayView;
		dayView.setBackgroundColor(COLOR_SELECTED);
		dayView.setTextColor(Color.WHITE);
	}

	private LinearLayout newRow(LinearLayout monthView) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		monthView.addView(row);
		return row;
	}

	private TextView addCell(LinearLayout row, String text) {
		TextView cell = new TextView(getContext());
		cell.setText(text);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 16, 0, 16);
		row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return cell;
	}
}
