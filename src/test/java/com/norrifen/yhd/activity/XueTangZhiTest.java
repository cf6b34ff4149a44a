/*
 * Tests QuanBuXueTangLiShi's glucose trend chart and its date picker CheckDateActivity, plus the
 * ShuRuXueTangZhiActivity keypad. The chart is checked through the javascript: URL last loaded
 * into its WebView; the URL's bracket nesting and length tell the default data from the 30-day
 * data. tap walks the calendar's views to click a given day. The keypad test presses buttons by id
 * through press and reads the value returned.
 */
package com.norrifen.yhd.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.utils.DateTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The single trend screen with its calendar, and the glucose keypad. */
public class XueTangZhiTest extends JobTestBase {

	private static final String PATIENT = "1602231000000101";

	/** Taps a day of the calendar: the month titled "yyyy年M月", then the cell showing the day. */
	private static void tap(CheckDateActivity picker, Calendar day) {
		// The picker's first child holds one view per month. In each month, child 0 is the title
		// and rows of day cells start at child 2.
		ViewGroup months = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.pickerView)).getChildAt(0);
		String title = day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月";
		for (int m = 0; m < months.getChildCount(); m++) {
			ViewGroup month = (ViewGroup) months.getChildAt(m);
			if (title.equals(((TextView) month.getChildAt(0)).getText().toString())) {
				for (int r = 2; r < month.getChildCount(); r++) {
					ViewGroup row = (ViewGroup) month.getChildAt(r);
					for (int c = 0; c < row.getChildCount(); c++) {
						TextView cell = (TextView) row.getChildAt(c);
						// Matches the day number as text and clicks the first matching cell in the
						// titled month.
						if (String.valueOf(day.get(Calendar.DAY_OF_MONTH)).equals(cell.getText().toString())) {
							cell.performClick();
							return;
						}
					}
				}
			}
		}
		// Reached only when no displayed month has that title and day.
		throw new AssertionError("no " + title + day.get(Calendar.DAY_OF_MONTH));
	}

	/** The trend screen charts the patient's readings; a past day picked in the calendar becomes its date. */
	@Test
	public void trendScreenPicksItsDate() {
		signIn();
		QuanBuXueTangLiShi a = start(QuanBuXueTangLiShi.class,
				new Intent(RuntimeEnvironment.getApplication(), QuanBuXueTangLiShi.class).putExtra("patientId", PATIENT));
		WebView web = (WebView) a.findViewById(R.id.wv_celiang_graph_quxian);
		// The chart data is pushed into the page as a javascript: call once the readings arrive.
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:loadQushiData.apply(null,[[["));
		a.findViewById(R.id.celiang_button_thirty).performClick();
		String month = shadowOf(web).getLastLoadedUrl();
		// The 30-day view nests one bracket level deeper and carries far more data than the
		// default view.
		assertTrue(month, month.startsWith("javascript:loadQushiData.apply(null,[[[[") && month.length() > 500);
		// segments 1-8 fall into the page's five columns [1-5, result]
		assertFalse(month, month.matches(".*\\[[06-9],.*"));

		a.findViewById(R.id.relayout_ce_tang_li_shi_right).performClick();
		Intent ask = nextStarted(a);
		// The picker is asked with today's date, its dashes replaced by dots.
		assertEquals(DateTools.getCurrentDate().replace("-", "."), ask.getStringExtra("date"));
		CheckDateActivity picker = Robolectric.buildActivity(CheckDateActivity.class, ask).setup().get();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		tap(picker, day);
		// Tomorrow is refused with this toast, and the picker stays open.
		assertEquals("请选择今天之前的时间", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		// Going back 11 days from tomorrow reaches ten days ago, which the picker accepts before
		// closing.
		day.add(Calendar.DAY_OF_MONTH, -11);
		tap(picker, day);
		assertTrue(picker.isFinishing());
		shadowOf(a).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		String date = DateTools.getFormatDateAdd(new Date(), -10, "yyyy-MM-dd");
		// The screen shows the chosen date as yyyy-MM-dd, ten days before today.
		assertEquals(date, ((TextView) a.findViewById(R.id.tv_celiang_time)).getText().toString());
		// the refetch ends ten days earlier, so the 30-day window holds other readings
		waitFor(() -> !month.equals(shadowOf(web).getLastLoadedUrl()));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:loadQushiData.apply(null,[[[["));
	}

	/** A refusing server (the patient was removed elsewhere) closes the loading dialog and the chart is drawn. */
	@Test
	public void trendScreenClosesLoadingWhenServerRefuses() {
		signIn();
		// removeLinks makes the server refuse this patient's data before the screen opens.
		removeLinks(PATIENT);
		QuanBuXueTangLiShi a = start(QuanBuXueTangLiShi.class,
				new Intent(RuntimeEnvironment.getApplication(), QuanBuXueTangLiShi.class).putExtra("patientId", PATIENT));
		WebView web = (WebView) a.findViewById(R.id.wv_celiang_graph_quxian);
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:loadQushiData"));
		// Even after the refusal, the chart call is loaded and the loading dialog is closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static void press(ShuRuXueTangZhiActivity a, int... keys) {
		for (int key : keys) {
			a.findViewById(key).performClick();
		}
	}

	/** The keypad starts from the given value, refuses 35.0 and returns 8.5. */
	@Test
	public void keypadReturnsValueInRange() {
		ShuRuXueTangZhiActivity a = start(ShuRuXueTangZhiActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShuRuXueTangZhiActivity.class).putExtra("value", "12.5"));
		// The starting value 12.5 is split over the two left digits and the right one.
		assertEquals("1", ((TextView) a.findViewById(R.id.tv_left_one)).getText().toString());
		assertEquals("2", ((TextView) a.findViewById(R.id.tv_left_two)).getText().toString());
		assertEquals("5", ((TextView) a.findViewById(R.id.tv_right)).getText().toString());
		// Three deletes clear 12.5, then 3, 5 and 0 enter 35.0, which is outside the range the
		// toast names, so confirm refuses it.
		press(a, R.id.tv_delete, R.id.tv_delete, R.id.tv_delete, R.id.tv_three, R.id.tv_five, R.id.tv_zero, R.id.tv_confirm);
		assertEquals("血糖值范围：07.0~33.0mmol/L", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// After clearing, 0, 8 and 5 fill the three places as 08.5 and the extra 9 leaves them
		// unchanged, so confirm2 returns "8.5" with result code 1.
		press(a, R.id.tv_delete, R.id.tv_delete, R.id.tv_delete, R.id.tv_zero, R.id.tv_eight, R.id.tv_five, R.id.tv_nine,
				R.id.tv_confirm2);
		assertTrue(a.isFinishing());
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("8.5", shadowOf(a).getResultIntent().getStringExtra("value"));
	}
}
