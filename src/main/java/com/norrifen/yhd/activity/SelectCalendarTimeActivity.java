/*
 * Shows a calendar list from one year before the initTime date up to that date, with that date as
 * the initial day. The pick is returned as yyyy-MM-dd under selectTime with result code 1.
 */
package com.norrifen.yhd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.andexert.calendarlistview.library.DatePickerController;
import com.andexert.calendarlistview.library.DayPickerView;
import com.norrifen.yhd.R;

import java.util.GregorianCalendar;

public class SelectCalendarTimeActivity extends Activity implements
		DatePickerController {
	private DayPickerView dayPickerView;

	/**
	 * Parsed from initTime with a 1-based month, hence the month - 1 for GregorianCalendar, which
	 * counts months from 0. If the extra is absent, all three fields stay 0.
	 */
	private int year, month, day;
	/**
	 * Counts selection callbacks; only the second one returns a result.
	 */
	private int count;

	private String initTimeString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_check_date_activity);
		count = 0;
		initTimeString = getIntent().getStringExtra("initTime");
		if (initTimeString!=null) {
			year=getStringYear(initTimeString);
			month=getStringMonth(initTimeString);
			day=getStringDay(initTimeString);
		}
		dayPickerView = (DayPickerView) findViewById(R.id.pickerView);
		dayPickerView.setController(this);
	}

	@Override
	public GregorianCalendar getMinDate() {

		return new GregorianCalendar(year - 1, month - 1, day);// 起始时间
	}

	@Override
	public GregorianCalendar getMaxDate() {
		return new GregorianCalendar(year, month - 1, day); // 最大时间
	}

	@Override
	public GregorianCalendar getInitDay() {
		return new GregorianCalendar(year, month - 1, day); // 选中的时间
	}

	@Override
	public void onDayOfMonthSelected(int year, int month, int day) {
		count++;
		if (count == 2) {
			StringBuffer setTime = new StringBuffer();
			setTime.append(year);
			// The picker's month is 0-based, so it is incremented, and % 13 leaves 1 to 12
			// unchanged. Example: month 2, day 5 appends "-03-05".
			if ((((month + 1) % 13) < 10)) {
				setTime.append("-");
				setTime.append("0" + ((month + 1) % 13));
			} else {
				setTime.append("-");
				setTime.append((month + 1) % 13);
			}
			if (day < 10) {
				setTime.append("-");
				setTime.append("0" + day);
			} else {
				setTime.append("-");
				setTime.append(day);
			}
			Intent intent = new Intent();
			intent.putExtra("selectTime", setTime.toString());
			setResult(1, intent);
			finish();
		}
	}
	/**
	 * Splits on hyphens. The string needs at least three integer parts, or parsing throws.
	 */
	private int getStringYear(String dString) {
		String[] data = dString.split("\\-");
		return Integer.parseInt(data[0]);
	}

	private int getStringMonth(String dString) {
		String[] data = dString.split("\\-");
		return Integer.parseInt(data[1]);
	}

	private int getStringDay(String dString) {
		String[] data = dString.split("\\-");
		return Integer.parseInt(data[2]);
	}
}
