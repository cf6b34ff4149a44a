/*
 * Checks how HistDataBloodsugar turns a glucose reading into a status band, a display name and a
 * record colour, given a segment number and the targets stored for one patient. The status, color
 * and res helpers pass the Robolectric application and the fixed id PATIENT to the static methods,
 * so every check reads the targets last saved for that id. Each test saves its targets as a JSON
 * string through LxPreferenceCenter before relying on them. Only the first two checks of
 * statusBandsFollowTheTargets run before that save.
 */
package com.norrifen.yhd.history;

import android.content.Context;

import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.utils.LxPreferenceCenter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.norrifen.yhd.history.HistDataBloodsugar.CXT_VALUE_HIGH_1;
import static com.norrifen.yhd.history.HistDataBloodsugar.CXT_VALUE_HIGH_2;
import static com.norrifen.yhd.history.HistDataBloodsugar.CXT_VALUE_HIGH_3;
import static com.norrifen.yhd.history.HistDataBloodsugar.CXT_VALUE_HIGH_4;
import static com.norrifen.yhd.history.HistDataBloodsugar.CXT_VALUE_LOW_1;
import static com.norrifen.yhd.history.HistDataBloodsugar.CXT_VALUE_LOW_2;
import static com.norrifen.yhd.history.HistDataBloodsugar.CXT_VALUE_NORMAL;
import static org.junit.Assert.assertEquals;

/** The glucose status bands and colours that the record screens rest on, against a patient's targets. */
public class HistDataBloodsugarTest extends JobTestBase {

	private static final String PATIENT = "p1";

	private static int status(int segment, float value) {
		return HistDataBloodsugar.statusForChinaStardard(RuntimeEnvironment.getApplication(), segment, value, PATIENT);
	}

	private static int color(int segment, float value) {
		return HistDataBloodsugar.colorForChinaStardard(RuntimeEnvironment.getApplication(), segment, value, PATIENT);
	}

	/**
	 * getColor turns the resource id into the colour int that colorForChinaStardard returns, so
	 * the assertions compare actual colours rather than ids.
	 */
	private static int res(int color) {
		return RuntimeEnvironment.getApplication().getResources().getColor(color);
	}

	@Test
	public void statusBandsFollowTheTargets() {
		Context ctx = RuntimeEnvironment.getApplication();
		// no stored targets: 7.0 fasting and before meals, 10.0 after
		assertEquals(CXT_VALUE_NORMAL, status(1, 7.0f));
		assertEquals(CXT_VALUE_HIGH_1, status(1, 7.1f));
		// From here on the patient's targets are 6.0 fasting, 6.5 before meals, 8.0 after meals,
		// 9.0 at bedtime and 11.0 for random checks.
		LxPreferenceCenter.getInstance().savePatientBgTarget(ctx, "{\"fastingBg\":6.0,\"beforeMealBg\":6.5,\"afterMealBg\":8.0,"
				+ "\"bedtimeBg\":9.0,\"justCheckingBg\":11.0}", PATIENT);
		// fasting, each band's upper edge included; values rounded to one decimal first
		assertEquals(CXT_VALUE_LOW_2, status(1, 3.9f));
		// 4.34 rounds to 4.3 and stays LOW_1, while 4.36 rounds to 4.4 and is already NORMAL.
		assertEquals(CXT_VALUE_LOW_1, status(1, 4.34f));
		assertEquals(CXT_VALUE_NORMAL, status(1, 4.36f));
		// With the fasting target at 6.0, the edges asserted here are: NORMAL up to 6.0, HIGH_1
		// from 6.1 to 9.8, HIGH_2 from 9.9, HIGH_3 at 22.1 and HIGH_4 from 22.2.
		assertEquals(CXT_VALUE_NORMAL, status(1, 6.0f));
		assertEquals(CXT_VALUE_HIGH_1, status(1, 6.1f));
		assertEquals(CXT_VALUE_HIGH_1, status(1, 9.8f));
		assertEquals(CXT_VALUE_HIGH_2, status(1, 9.9f));
		assertEquals(CXT_VALUE_HIGH_2, status(1, 16.6f));
		assertEquals(CXT_VALUE_HIGH_3, status(1, 22.1f));
		assertEquals(CXT_VALUE_HIGH_4, status(1, 22.2f));
		// before lunch and supper use the before-meal target; after meals 13.2 tops "exceeded"
		assertEquals(CXT_VALUE_HIGH_1, status(3, 6.6f));
		assertEquals(CXT_VALUE_NORMAL, status(5, 6.5f));
		assertEquals(CXT_VALUE_NORMAL, status(2, 8.0f));
		assertEquals(CXT_VALUE_HIGH_1, status(4, 13.2f));
		assertEquals(CXT_VALUE_HIGH_2, status(6, 13.3f));
		// bedtime and random have their own targets
		assertEquals(CXT_VALUE_HIGH_1, status(7, 9.5f));
		assertEquals(CXT_VALUE_NORMAL, status(8, 10.5f));
		assertEquals("超标", HistDataBloodsugar.nameForState(status(7, 9.5f)));
		assertEquals("低血糖临界", HistDataBloodsugar.nameForState(CXT_VALUE_LOW_1));
	}

	@Test
	public void coloursFollowTheFiveSegmentBands() {
		// The test saves the same targets itself, so it does not depend on
		// statusBandsFollowTheTargets having run first.
		LxPreferenceCenter.getInstance().savePatientBgTarget(RuntimeEnvironment.getApplication(), "{\"fastingBg\":6.0,"
				+ "\"beforeMealBg\":6.5,\"afterMealBg\":8.0,\"bedtimeBg\":9.0,\"justCheckingBg\":11.0}", PATIENT);
		// On fasting values the colours follow the status bands: red for LOW_2 (3.9) and HIGH_2
		// (9.9), yellow for LOW_1 (4.3) and HIGH_1 (9.8), and blue for NORMAL (6.0).
		assertEquals(res(R.color.red_jilu), color(1, 3.9f));
		assertEquals(res(R.color.yellow_jilu), color(1, 4.3f));
		assertEquals(res(R.color.blue_jilu), color(1, 6.0f));
		assertEquals(res(R.color.yellow_jilu), color(1, 9.8f));
		assertEquals(res(R.color.red_jilu), color(1, 9.9f));
		// Colour segments are numbered apart from status segments: here 13.2 and 13.3 straddle the
		// after-meal edge under segment 3, where status used 4 and 6 for them.
		assertEquals(res(R.color.yellow_jilu), color(2, 6.6f));
		assertEquals(res(R.color.yellow_jilu), color(3, 13.2f));
		assertEquals(res(R.color.red_jilu), color(3, 13.3f));
		assertEquals(res(R.color.blue_jilu), color(4, 9.0f));
		assertEquals(res(R.color.blue_jilu), color(5, 11.0f));
		// Segment 8 lies outside the five colour segments and gives 0, no colour, rather than
		// throwing.
		assertEquals(0, color(8, 5.0f));
	}
}
