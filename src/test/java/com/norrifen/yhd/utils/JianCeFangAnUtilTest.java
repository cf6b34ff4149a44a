/*
 * Tests DateTools' weekday and day-count helpers and three JianCeFangAnUtil rules: extra test
 * points before a return visit, whether a visit falls tomorrow, and the made-up return-visit time.
 * plan writes a whole plan JSON through LxPreferenceCenter.saveJianCeFangAn and returns the
 * application context, which the isXianShiJiaCeDian checks receive. millis builds every timestamp
 * the stored plans and the expected values use.
 */
package com.norrifen.yhd.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The monitoring plan's week arithmetic */
@RunWith(RobolectricTestRunner.class)
public class JianCeFangAnUtilTest {

	private static long millis(LocalDate day) {
		// Each date becomes 09:00 local time, well inside its calendar day. madeUpReturnVisit
		// subtracts the same 9 hours to get back to midnight.
		return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + 9 * 3600 * 1000L;
	}

	/** Stores a plan as the server sends it: type, start, return visit and the number of weeks */
	private static Context plan(int type, LocalDate start, LocalDate backDay, int weeks) {
		StringBuilder resps = new StringBuilder();
		for (int w = 1; w <= weeks; w++) {
			resps.append(w > 1 ? "," : "").append("{\"testPlanId\":\"w").append(w).append("\",\"weekSeq\":").append(w);
			for (String day : new String[] { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" }) {
				resps.append(",\"").append(day).append("\":[1,0,0,0,0,0,0]");
			}
			for (int t = 1; t <= 7; t++) {
				resps.append(",\"alertTime").append(t).append("\":\"07:00\"");
			}
			resps.append('}');
		}
		Context context = RuntimeEnvironment.getApplication();
		LxPreferenceCenter.getInstance().saveJianCeFangAn(context, "{\"testPlanType\":" + type + ",\"testPlanName\":\"方案\",\"needAlert\":1,"
				+ "\"startDate\":" + millis(start) + ",\"testPlanResps\":[" + resps + "],\"hba1cTarget\":7.0,\"hba1c\":-1,\"backTime\":"
				+ (backDay == null ? -1 : millis(backDay)) + ",\"msg\":\"\",\"success\":true,\"error\":0,\"joinProjectDays\":1,\"serviceCodeType\":0}");
		return context;
	}

	/** Weekdays count Monday = 1 … Sunday = 7, and days between dates are whole calendar days */
	@Test
	public void weekdaysAndDays() {
		// 2016-02-29 was a Monday and 2016-03-06 a Sunday, the two ends of the 1-to-7 numbering.
		assertEquals(1, DateTools.getDayOfWeek(DateTools.getDayOfWeek("2016-02-29")));
		assertEquals(7, DateTools.getDayOfWeek(DateTools.getDayOfWeek("2016-03-06")));
		assertEquals("周日", DateTools.getChinaDayOfWeek2("2016.03.06"));
		// 2016 is a leap year, so the interval is 366 days and the day before 2016-03-01 is
		// 2016-02-29.
		assertEquals(366, DateTools.getIntervalDays("2016-01-01", "2017-01-01"));
		assertEquals("2016-02-29", DateTools.getYestoday("2016-03-01", "yyyy-MM-dd"));
	}

	/**
	 * The day before the return visit gets extra test points in the plan week it falls in (weeks run
	 * Monday to Sunday from the plan's start), for types 3, 4, 7 and 8 only, and only before the
	 * plan's last Sunday.
	 */
	@Test
	public void extraPointsBeforeReturnVisit() {
		// With the plan starting on Wednesday 3.2, week 1 is the short run from 3.2 to 3.6. Week 2
		// runs from 3.7 to 3.13, the two-week plan's last Sunday.
		LocalDate wednesday = LocalDate.of(2016, 3, 2);
		// 复诊前一天 3.7 (Monday) is in the plan's second week
		Context context = plan(3, wednesday, wednesday.plusDays(6), 2);
		// The visit is Tuesday 3.8, so only week 2 answers true, and changing the second argument
		// from 3 to 2 gives false.
		assertTrue(JianCeFangAnUtil.isXianShiJiaCeDian(context, 2, 3));
		assertFalse(JianCeFangAnUtil.isXianShiJiaCeDian(context, 1, 3));
		assertFalse(JianCeFangAnUtil.isXianShiJiaCeDian(context, 2, 2));
		// 3.6 (Sunday) still closes the first week
		context = plan(7, wednesday, wednesday.plusDays(5), 2);
		assertTrue(JianCeFangAnUtil.isXianShiJiaCeDian(context, 1, 7));
		// past the last Sunday, 3.13
		context = plan(7, wednesday, wednesday.plusDays(13), 2);
		assertFalse(JianCeFangAnUtil.isXianShiJiaCeDian(context, 2, 7));
		context = plan(7, wednesday, null, 2);
		assertFalse(JianCeFangAnUtil.isXianShiJiaCeDian(context, 1, 7));

		LocalDate today = LocalDate.now();
		// A visit tomorrow makes today the day before it, and a visit two days out does not.
		assertTrue(JianCeFangAnUtil.isFuZhenShiJianPreDay(millis(today.plusDays(1)), 8));
		assertFalse(JianCeFangAnUtil.isFuZhenShiJianPreDay(millis(today.plusDays(2)), 8));
	}

	/** A made-up return visit comes every 14 days, or every 28 once HbA1c is at least 0.1 under its target */
	@Test
	public void madeUpReturnVisit() {
		LocalDate today = LocalDate.now();
		// With -1 in place of a visit time, an HbA1c of 8.0 against the 7.0 target gives the
		// 14-day cycle and 6.9 gives the 28-day one. The two expected days differ by the 14 extra
		// days, 25 − 11.
		assertEquals(millis(today.plusDays(11)) - 9 * 3600 * 1000L, JianCeFangAnUtil.getSaiNuoFeiBackTime(null, -1, 7.0f, 8.0f, 3));
		assertEquals(millis(today.plusDays(25)) - 9 * 3600 * 1000L, JianCeFangAnUtil.getSaiNuoFeiBackTime(null, -1, 7.0f, 6.9f, 3));
		// A visit time that is already given, here millis(today), comes back unchanged instead of
		// being made up.
		assertEquals(millis(today), JianCeFangAnUtil.getSaiNuoFeiBackTime(null, millis(today), 7.0f, 6.9f, 3));
	}
}
