/*
 * Every method makes its own SimpleDateFormat, so no formatter is shared between calls or threads.
 * Parsing and formatting use the device's time zone, except in getIntervalDays. A string that
 * fails to parse reaches the caller as IllegalArgumentException, through parse or through the
 * catch in getIntervalDays. Weekdays come in two numberings: Calendar's Sunday-first 1 to 7, and
 * Monday-first 1 to 7.
 */
package com.norrifen.yhd.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期工具: formats, parses and shifts dates given as strings. A string that does not match its
 * pattern throws IllegalArgumentException.
 */
public class DateTools {

	/**
	 * Index 0 is Sunday, so Calendar's DAY_OF_WEEK minus 1 (where SUNDAY is 1) is the index.
	 */
	private static final String[] CHINA_DAY_OF_WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** 今天, yyyy-MM-dd */
	public static String getCurrentDate() {
		return getCurTimeByFormat("yyyy-MM-dd");
	}

	/** 当前时间, in the given pattern */
	public static String getCurTimeByFormat(String pattern) {
		return transferLongToDate(pattern, System.currentTimeMillis());
	}

	/** yyyy-MM-dd plus the given years, yyyy-MM-dd */
	public static String getFormatDateAddYear(String date, int years) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parse("yyyy-MM-dd", date));
		// Calendar keeps the day inside the target month, so 29 February plus one year lands on 28
		// February.
		calendar.add(Calendar.YEAR, years);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/** date plus the given days, in the given pattern */
	public static String getFormatDateAdd(Date date, int days, String pattern) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Adding days moves across month and year ends, so the last day of a month plus 1 is the
		// first of the next.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	/** yyyy-MM-dd plus the given days, as yyyy/MM/dd */
	public static String getDateOffset(String date, int days) {
		// Reads yyyy-MM-dd but returns yyyy/MM/dd, with slashes.
		return getFormatDateAdd(parse("yyyy-MM-dd", date), days, "yyyy/MM/dd");
	}

	/** 明天, yyyy-MM-dd */
	public static String getDateTomorrow(String date) {
		return getFormatDateAdd(parse("yyyy-MM-dd", date), 1, "yyyy-MM-dd");
	}

	/** 昨天, in the pattern of the given date */
	public static String getYestoday(String date, String pattern) {
		// The same pattern is used both to read the date and to write the result.
		return getFormatDateAdd(parse(pattern, date), -1, pattern);
	}

	/** Whole days from start to end (yyyy-MM-dd), negative when end is earlier */
	public static long getIntervalDays(String start, String end) {
		// Read as UTC, so every day is 24 hours long whatever the local daylight saving.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// Both dates are midnight UTC, so the difference is an exact multiple of 86,400,000
			// ms. For example, the 1st to the 3rd of a month gives 2, and the reverse gives -2.
			return (format.parse(end).getTime() - format.parse(start).getTime()) / (24 * 60 * 60 * 1000L);
		} catch (ParseException e) {
			throw new IllegalArgumentException(start + " " + end, e);
		}
	}

	/** Calendar.SUNDAY … Calendar.SATURDAY of a yyyy-MM-dd date */
	public static int getDayOfWeek(String date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parse("yyyy-MM-dd", date));
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/** Calendar's day of week as Monday = 1 … Sunday = 7 */
	public static int getDayOfWeek(int calendarDayOfWeek) {
		// Calendar.MONDAY (2) becomes 1, SATURDAY (7) becomes 6, and SUNDAY (1) becomes 7.
		return calendarDayOfWeek == Calendar.SUNDAY ? 7 : calendarDayOfWeek - 1;
	}

	/** 周一 … 周日 of a yyyy-MM-dd or yyyy.MM.dd date */
	public static String getChinaDayOfWeek2(String date) {
		// Dots are turned into dashes so that the yyyy-MM-dd parse also reads dotted dates. For a
		// Wednesday, DAY_OF_WEEK is 4 and index 3 gives 周三.
		return CHINA_DAY_OF_WEEK[getDayOfWeek(date.replace('.', '-')) - 1];
	}

	/** Days in the month yyyy-MM */
	public static int getDaysOfCurMonth(String month) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parse("yyyy-MM", month));
		// Uses the month's actual length, so February gives 28 or 29 depending on the year.
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Local time in ms of a date in the given pattern */
	public static long transferStringDateToLong(String pattern, String date) {
		return parse(pattern, date).getTime();
	}

	/** Local time in ms, in the given pattern */
	public static String transferLongToDate(String pattern, long millis) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	private static Date parse(String pattern, String date) {
		try {
			// parse(String) reads from the start and ignores any text after a match, so it throws
			// only when the start of the string does not fit the pattern.
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			throw new IllegalArgumentException(date, e);
		}
	}
}
