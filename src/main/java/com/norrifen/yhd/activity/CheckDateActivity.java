/*
 * Shows a calendar centred on the dotted year.month.day date passed in as "date" and returns the
 * chosen day to the caller. onCreate parses that date into the year, month and day fields, which
 * getMinDate, getMaxDate and getInitDay read to limit the view to one year either side. The
 * selection callback formats the chosen day back into dotted form, rejects future days and
 * finishes with result code 1.
 */
package com.norrifen.yhd.activity;

import android.content.Intent;
import android.os.Bundle;

import com.andexert.calendarlistview.library.DatePickerController;
import com.andexert.calendarlistview.library.DayPickerView;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.utils.DateTools;

import java.util.GregorianCalendar;

/**
 * 选择日期界面
 */
public class CheckDateActivity extends FrameActivity implements DatePickerController {

	private DayPickerView dayPickerView;
	
	/**
	 * Counts selection callbacks; a result is produced only on the second one.
	 */
	private int count;

	private int year;
	private int day;
	private int month;
	
	private String mDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_check_date_activity);
		count = 0;
		
		mDate = getIntent().getStringExtra("date");
		
		if(mDate != null) {
			year = getStringYear(mDate);
			month = getStringMonth(mDate);
			day = getStringDay(mDate);
		}
		
		// 月份转换为GregorianCalendar使用的从0开始的月份
		if((month - 1) > 0) {
			month = month - 1;
		} else {
			month = 12;
			year = year - 1;
		}
		dayPickerView = (DayPickerView) findViewById(R.id.pickerView);
		dayPickerView.setController(this);
	}

	@Override
	public GregorianCalendar getMinDate() {
		return new GregorianCalendar(year - 1, month, day);
	}

	@Override
	public GregorianCalendar getMaxDate() {
		return new GregorianCalendar(year + 1, month, day);
	}

	@Override
	public GregorianCalendar getInitDay() {
		return new GregorianCalendar(year, month, day);
	}

	@Override
	public void onDayOfMonthSelected(int year, int month, int day) {
		count++;
		if (2 == count) {
			Intent intent = new Intent();
			
			StringBuffer sb = new StringBuffer();
			sb.append(year);
			
			// For calendar months 0 to 11 this gives 1 to 12, zero-padded below 10, so (2015, 2,
			// 8) becomes 2015.03.08.
			int m = (month + 1) % 13;   // 月份从0开始，需要加1
			if (m < 10) {
				sb.append(".");
				sb.append("0" + m);
			} else {
				sb.append(".");
				sb.append(m);
			}
			
			int d = day;
			if (d < 10) {
				sb.append(".");
				sb.append("0" + d);
			} else {
				sb.append(".");
				sb.append(d);
			}
			
			long time = DateTools.transferStringDateToLong("yyyy.MM.dd HH:mm", sb.toString() + " 00:00");
			
			// 要求选择的时间不晚于当前时间
			if (time > System.currentTimeMillis()) {
				// A future day shows a toast and takes back the count, so the next selection is
				// checked again.
				showToast("请选择今天之前的时间");
				count--;
			} else {
				// The date extra is added only when a date was passed in.
				if(mDate != null) {
					intent.putExtra("date", sb.toString());
				}
				setResult(1, intent);
				finish();
			}
		}
	}
	
	/**
	 * 用于分割字符串中的年
	 * @param pString 字符串型的日期
	 * @return int型的分割后的年
	 */
	private int getStringYear(String pString) {
		// Expects a dot-separated date; a missing part or non-numeric text throws.
		String[] strings = pString.split("\\.");
		return Integer.parseInt(strings[0]);
	}
	
	/**
	 * 用于分割字符串中的月
	 * @param pString 字符串型的日期
	 * @return int型的分割后的月
	 */
	private int getStringMonth(String pString) {
		String[] strings = pString.split("\\.");
		return Integer.parseInt(strings[1]);
	}
	
	/**
	 * 用于分割字符串中的日
	 * @param pString 字符串型的日期
	 * @return int型的分割后的日
	 */
	private int getStringDay(String pString) {
		String[] strings = pString.split("\\.");
		return Integer.parseInt(strings[2]);
	}

}
