/*
 * Stand-in (stubs/) for the outside calendar library com.andexert.calendarlistview.library, which
 * no package registry serves: written from the project's calls. What DayPickerView asks of its
 * owner.
 */
package com.andexert.calendarlistview.library;

import java.util.GregorianCalendar;

public interface DatePickerController {

	/** First day that can be picked. */
	GregorianCalendar getMinDate();

	/** Last day that can be picked. */
	GregorianCalendar getMaxDate();

	/** Day selected when the calendar is shown. */
	GregorianCalendar getInitDay();

	/** A day was selected; month counts from 0. */
	void onDayOfMonthSelected(int year, int month, int day);
}
