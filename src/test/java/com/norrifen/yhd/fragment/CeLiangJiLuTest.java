/*
 * Tests one patient's glucose records hub and its four tabs (list, table, curve and trend) against
 * readings kept in the fake server's JSON. `hub()` signs in and prefetches the patient's targets
 * before starting the hub, so colours and target bands use this patient's values. `tab()` clicks a
 * tab button and returns the fragment then in the content frame. Expected counts are rebuilt from
 * the server with `readings()`, using `midnight()` and `DAY` for half-open day windows. Chart tabs
 * are checked by replaying the page load with `chartPush()` and parsing the script pushed into the
 * WebView.
 */
package com.norrifen.yhd.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.QuanBuXueTangLiShi2;
import com.norrifen.yhd.activity.WheelViewDateActivity;
import com.norrifen.yhd.utils.DateTools;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The records hub and its list, table, curve and trend tabs. */
public class CeLiangJiLuTest extends JobTestBase {

	/** 张伟, whose fasting target (6.5) differs from the app's default (7.0). */
	private static final String PATIENT = "1602231000000101";
	/**
	 * Windows are built as a midnight plus whole multiples of this, e.g. today's midnight + DAY
	 * ends today.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** Opens the hub as the patient's detail screen does, after its target prefetch. */
	private static QuanBuXueTangLiShi2 hub() {
		signIn();
		// A one-element array lets the anonymous callback set a flag that the lambda below can
		// read.
		final boolean[] done = new boolean[1];
		SMAsyncUtils.getPatientBgTarget(RuntimeEnvironment.getApplication(), PATIENT, new SMAsyncUtils.SMAsyncCallBackObject() {
			@Override
			public void doCallBack(Object o) {
				done[0] = true;
			}
		}, null);
		// The hub starts only after the target callback has run.
		waitFor(() -> done[0]);
		return start(QuanBuXueTangLiShi2.class, new Intent(RuntimeEnvironment.getApplication(), QuanBuXueTangLiShi2.class)
				.putExtra("patientId", PATIENT));
	}

	private static Fragment tab(QuanBuXueTangLiShi2 hub, int button) {
		hub.findViewById(button).performClick();
		// Gives the fragment switch time to take place before the content frame is queried.
		settle(50);
		return hub.getSupportFragmentManager().findFragmentById(R.id.relayout_content);
	}

	/** The patient's readings on the server as {time, segment, value}, with from ≤ time < to. */
	private static List<double[]> readings(long from, long to) {
		List<double[]> rows = new ArrayList<double[]>();
		synchronized (server.data()) {
			for (JsonElement p : server.data().getAsJsonArray("patients")) {
				if (PATIENT.equals(p.getAsJsonObject().get("patientId").getAsString())) {
					for (JsonElement r : p.getAsJsonObject().getAsJsonArray("readings")) {
						JsonObject o = r.getAsJsonObject();
						long time = o.get("time").getAsLong();
						if (time >= from && time < to) {
							// Time is held as a double here; epoch millis stay exact below 2^53,
							// so the casts back to long elsewhere lose nothing.
							rows.add(new double[] { time, o.get("status").getAsInt(), o.get("result").getAsDouble() });
						}
					}
				}
			}
		}
		return rows;
	}

	private static long midnight(String date) {
		// Gives the millis at the start of a "yyyy-MM-dd" day as `DateTools` reads it.
		return DateTools.transferStringDateToLong("yyyy-MM-dd", date);
	}

	/** Lets the chart page "finish loading", and returns the script the app then pushes into it. */
	private static String chartPush(WebView webView) {
		// Replaying `onPageFinished` makes the fragment load its data script, so the last loaded
		// URL is then that javascript: call.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** The hub opens on the table tab and switches between its four tabs. */
	@Test
	public void hubOpensOnTableTab() {
		QuanBuXueTangLiShi2 hub = hub();
		Fragment shown = hub.getSupportFragmentManager().findFragmentById(R.id.relayout_content);
		// The table fragment is already shown on open, and switching to the list hides it rather
		// than stacking over it.
		assertTrue(shown instanceof CeLiangJiLuTuBiaoFragment);
		assertTrue(shown.isVisible());
		Fragment list = tab(hub, R.id.rb_lie_biao);
		assertTrue(list instanceof CeLiangJiLuLieBiaoFragment);
		assertTrue(list.isVisible());
		assertFalse(shown.isVisible());
		assertTrue(tab(hub, R.id.rb_qu_xian_tu) instanceof CeLiangJiLuQuXianTuFragment);
		assertTrue(tab(hub, R.id.rb_qu_shi_tu) instanceof CeLiangJiLuQuShiTuFragment);
		hub.findViewById(R.id.iv_ce_liang_ji_lu_return).performClick();
		assertTrue(hub.isFinishing());
	}

	private static ListAdapter listOf(Fragment list) {
		final ListView lv = (ListView) list.getView().findViewById(R.id.swipeDismissListView);
		// The list fills after the fragment is shown, so the adapter is returned only once it has
		// rows.
		waitFor(() -> lv.getAdapter().getCount() > 0);
		return lv.getAdapter();
	}

	private static int color(int res) {
		// Resolves a colour resource so `rows()` can compare it with a row's text colour.
		return RuntimeEnvironment.getApplication().getResources().getColor(res);
	}

	/** The record rows of the list tab as "segment value colour". */
	private static List<String> rows(ListAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, null);
			TextView value = (TextView) row.findViewById(R.id.tv_value);
			// Only views that have a tv_value and a visible relayout_item_top count as reading
			// rows; day titles are skipped.
			if (value != null && row.findViewById(R.id.relayout_item_top).getVisibility() == View.VISIBLE) {
				int c = value.getCurrentTextColor();
				// The text colour maps to red, yellow or blue by resource, and any other colour to
				// "?".
				String name = c == color(R.color.red_jilu) ? "red" : c == color(R.color.yellow_jilu) ? "yellow"
						: c == color(R.color.blue_jilu) ? "blue" : "?";
				rows.add(((TextView) row.findViewById(R.id.tv_test_segment)).getText() + " " + value.getText() + " " + name);
			}
		}
		return rows;
	}

	/** The list tab shows the readings up to now, grouped under a title per day, coloured by the patient's targets. */
	@Test
	public void listGroupsReadingsByDay() {
		// Readings at or after this moment are excluded, matching a list that shows readings only
		// up to now.
		long now = System.currentTimeMillis();
		ListAdapter adapter = listOf(tab(hub(), R.id.rb_lie_biao));
		List<double[]> all = readings(0, now);
		List<String> rows = rows(adapter);
		assertEquals(all.size(), rows.size());
		// the first row titles the newest day
		View first = adapter.getView(0, null, null);
		// The last reading in server order is taken as the newest, so the fixture must keep its
		// readings in time order.
		String newest = DateTools.transferLongToDate("yyyy-MM-dd", (long) all.get(all.size() - 1)[0]);
		assertEquals(newest, ((TextView) first.findViewById(R.id.tv_title_date)).getText().toString());
		assertEquals(DateTools.getChinaDayOfWeek2(newest), ((TextView) first.findViewById(R.id.tv_title_xingqi)).getText().toString());
		// Each reading takes two adapter positions and each day one title position: 10 readings
		// over 4 days give 10 × 2 + 4 = 24.
		assertEquals(all.size() * 2 + days(all), adapter.getCount());
		// fasting 7.0 is above this patient's 6.5 target; 3.4 before bed is low; after-meal 10.9 exceeds 9.0
		assertTrue(rows.contains("空腹 7.0 yellow"));
		assertTrue(rows.contains("空腹 5.7 blue"));
		assertTrue(rows.contains("睡前 3.4 red"));
		assertTrue(rows.contains("晚餐后 10.9 yellow"));
	}

	private static int days(List<double[]> readings) {
		Set<String> days = new HashSet<String>();
		for (double[] r : readings) {
			days.add(DateTools.transferLongToDate("yyyy-MM-dd", (long) r[0]));
		}
		return days.size();
	}

	/** Opens a drop-down menu's tab and taps one option of its grid. */
	private static void choose(View menu, int tab, int option) {
		((ViewGroup) ((ViewGroup) menu).getChildAt(0)).getChildAt(tab).performClick();
		// The menu's child 0 is its tab bar; the popups sit at child 2 of its child 1, one per
		// tab, in tab order.
		ViewGroup popups = (ViewGroup) ((ViewGroup) ((ViewGroup) menu).getChildAt(1)).getChildAt(2);
		assertEquals(View.VISIBLE, popups.getChildAt(tab).getVisibility());
		((GridView) popups.getChildAt(tab).findViewById(R.id.constellation)).performItemClick(null, option, option);
	}

	/** The segment and status filters narrow the list; "全部" restores it. */
	@Test
	public void listFiltersBySegmentAndStatus() {
		Fragment list = tab(hub(), R.id.rb_lie_biao);
		ListAdapter adapter = listOf(list);
		int all = adapter.getCount();
		View menu = list.getView().findViewById(R.id.dropDownMenu);
		// Segment option 1 is fasting, the segment whose readings carry status 1 on the server.
		choose(menu, 0, 1);
		List<String> fasting = rows(adapter);
		assertEquals(readingsIn(1), fasting.size());
		for (String row : fasting) {
			assertTrue(row, row.startsWith("空腹 "));
		}
		// Status option 5 keeps fasting rows coloured blue only, fewer than all fasting rows, and
		// the status tab's text then starts with that option's label.
		choose(menu, 1, 5);
		List<String> onTarget = rows(adapter);
		assertTrue(onTarget.size() > 0 && onTarget.size() < fasting.size());
		for (String row : onTarget) {
			assertTrue(row, row.startsWith("空腹 ") && row.endsWith(" blue"));
		}
		assertTrue(((TextView) ((ViewGroup) ((ViewGroup) menu).getChildAt(0)).getChildAt(1)).getText().toString().startsWith("达标"));
		// Option 0 on both tabs restores the full count.
		choose(menu, 0, 0);
		choose(menu, 1, 0);
		assertEquals(all, adapter.getCount());
	}

	private static int readingsIn(int segment) {
		// Counts the readings up to now whose status equals the segment.
		int n = 0;
		for (double[] r : readings(0, System.currentTimeMillis())) {
			if (r[1] == segment) {
				n++;
			}
		}
		return n;
	}

	/** The table's day rows as "M月 dd | fasting | … | random". */
	private static List<String> table(Fragment table) {
		// Each day row reads ten text views: month, day, then the segment columns, each followed
		// by "|".
		StickyListHeadersListView lv = (StickyListHeadersListView) table.getView().findViewById(R.id.lv_celiang_graph_tubiao);
		ListAdapter adapter = lv.getAdapter();
		List<String> rows = new ArrayList<String>();
		int[] ids = { R.id.text0, R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6, R.id.text7, R.id.text8,
				R.id.text9 };
		for (int i = 0; i < adapter.getCount(); i++) {
			// The wrapped ListView is passed as the parent for each built row.
			View row = adapter.getView(i, null, lv.getWrappedList());
			StringBuilder sb = new StringBuilder();
			for (int id : ids) {
				sb.append(((TextView) row.findViewById(id)).getText()).append("|");
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	/** The table tab shows the default week, one row per day and a column per segment, and its doughnut. */
	@Test
	public void tableShowsTheWeek() {
		QuanBuXueTangLiShi2 hub = hub();
		Fragment table = hub.getSupportFragmentManager().findFragmentById(R.id.relayout_content);
		TextView start = (TextView) table.getView().findViewById(R.id.tv_celiang_start_time);
		TextView end = (TextView) table.getView().findViewById(R.id.tv_celiang_end_time);
		// The default range is seven days: six days back through today.
		assertEquals(DateTools.getCurrentDate(), end.getText().toString());
		assertEquals(DateTools.getFormatDateAdd(new Date(), -6, "yyyy-MM-dd"), start.getText().toString());
		waitFor(() -> table(table).size() > 0);
		// The end day is included by adding `DAY` to its midnight.
		List<double[]> week = readings(midnight(start.getText().toString()), midnight(end.getText().toString()) + DAY);
		List<String> rows = table(table);
		assertEquals(days(week), rows.size());
		// yesterday's row holds its fasting reading in the fasting column
		long yesterday = midnight(end.getText().toString()) - DAY;
		double[] fasting = null;
		for (double[] r : week) {
			// The fixture needs a fasting reading yesterday for the check below; if there are
			// several, the last one in server order is kept.
			if (r[1] == 1 && r[0] >= yesterday && r[0] < yesterday + DAY) {
				fasting = r;
			}
		}
		String mmdd = DateTools.transferLongToDate("MM-dd", yesterday);
		// The prefix drops the month's leading zero but keeps the day's: "03-07" becomes "3月|07|".
		String day = Integer.parseInt(mmdd.split("-")[0]) + "月|" + mmdd.split("-")[1] + "|";
		// The value is printed as a float, e.g. 5.7 as "5.7", as the table shows it.
		assertTrue(rows.toString(), rows.toString().contains(day + (float) fasting[2] + "|"));
		// the doughnut counts every reading of the week in one of its three parts
		String push = chartPush((WebView) table.getView().findViewById(R.id.wv_celiang_graph_huan_tu));
		assertTrue(push, push.startsWith("javascript:loadDoughnutData.apply(null,[[{\"value\":"));
		int sum = 0;
		// Splitting on "value": leaves each part starting with its number; parts starting with a
		// digit add the number up to the next comma, e.g. "3,…" adds 3.
		for (String part : push.split("\"value\":")) {
			if (Character.isDigit(part.charAt(0))) {
				sum += Integer.parseInt(part.substring(0, part.indexOf(',')));
			}
		}
		assertEquals(week.size(), sum);
		// The label carries an escaped line break inside the script, written here as two
		// backslashes and n.
		assertTrue(push.contains("正常\\\\n"));
		// the "控糖目标" row opens the patient's targets
		table.getView().findViewById(R.id.ll_celiang_graph_mubiao).performClick();
		// The targets screen receives the patient id inside a "data" bundle.
		assertEquals(PATIENT, nextStarted(hub).getBundleExtra("data").getString("patientId"));
	}

	/** A start date picked a year back refetches the table; a future date or a start after the end is refused. */
	@Test
	public void tablePicksItsDates() {
		QuanBuXueTangLiShi2 hub = hub();
		Fragment table = hub.getSupportFragmentManager().findFragmentById(R.id.relayout_content);
		waitFor(() -> table(table).size() > 0);
		int week = table(table).size();
		TextView start = (TextView) table.getView().findViewById(R.id.tv_celiang_start_time);
		TextView end = (TextView) table.getView().findViewById(R.id.tv_celiang_end_time);
		start.performClick();
		Intent ask = nextStarted(hub);
		assertEquals(WheelViewDateActivity.class.getName(), ask.getComponent().getClassName());
		// The picker is built directly and its result replayed to the hub.
		WheelViewDateActivity picker = Robolectric.buildActivity(WheelViewDateActivity.class, ask).setup().get();
		WheelView year = (WheelView) picker.findViewById(R.id.wv_address_province1);
		// Moving the year wheel back one item picks the same day a year earlier; the picker
		// returns dots, and the start field shows dashes.
		year.setCurrentItem(year.getCurrentItem() - 1);
		picker.findViewById(R.id.btn_myinfo_sure2).performClick();
		String picked = shadowOf(picker).getResultIntent().getStringExtra("date");
		shadowOf(hub).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(picked.replace(".", "-"), start.getText().toString());
		// A year's range has more days with readings than the week, so the row count must grow.
		waitFor(() -> table(table).size() > week);
		assertEquals(days(readings(midnight(start.getText().toString()), midnight(end.getText().toString()) + DAY)),
				table(table).size());

		// A future end date is refused with a toast, and the end field keeps today.
		String tomorrow = DateTools.getFormatDateAdd(new Date(), 1, "yyyy.MM.dd");
		end.performClick();
		ask = nextStarted(hub);
		shadowOf(hub).receiveResult(ask, 1, new Intent().putExtra("date", tomorrow));
		assertEquals("选择时间不能大于当前日期", ShadowToast.getTextOfLatestToast());
		assertEquals(DateTools.getCurrentDate(), end.getText().toString());
		end.performClick();
		ask = nextStarted(hub);
		// Day −400 lies before the start, which is about a year back, so this second refusal is
		// about ordering, not the future.
		shadowOf(hub).receiveResult(ask, 1, new Intent().putExtra("date", DateTools.getFormatDateAdd(new Date(), -400, "yyyy.MM.dd")));
		assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals(DateTools.getCurrentDate(), end.getText().toString());
	}

	/** The curve tab pushes the chosen window's readings and, for one segment, its target band. */
	@Test
	public void curveForDaysAndSegment() throws Exception {
		Fragment curve = tab(hub(), R.id.rb_qu_xian_tu);
		View root = curve.getView();
		WebView web = (WebView) root.findViewById(R.id.wv_celiang_graph_quxian);
		String today = DateTools.getCurrentDate();
		String tomorrow = DateTools.getFormatDateAdd(new Date(), 1, "yyyy-MM-dd");
		// The chart WebView reloads once the data has arrived; only after that does replaying the
		// page load push data.
		waitFor(() -> shadowOf(web).getReloadInvocations() > 0);
		String push = chartPush(web);
		assertTrue(push, push.startsWith("javascript:loadLineData.apply(null,[["));
		// The default push ends with an all-zero band, window code 1 and tomorrow's date, and
		// holds one "[\"" entry per reading of today.
		assertTrue(push, push.endsWith("],[0,0,0,0],1,\"" + tomorrow + "\"]);"));
		assertEquals(readings(midnight(today), midnight(today) + DAY).size(), count(push, "[\""));

		// The thirty-day button switches the code to 4 and the window to the 29 days before today
		// plus today.
		root.findViewById(R.id.celiang_button_thirty).performClick();
		push = chartPush(web);
		assertTrue(push, push.endsWith(",4,\"" + tomorrow + "\"]);"));
		assertEquals(readings(midnight(today) - 29 * DAY, midnight(today) + DAY).size(), count(push, "[\""));

		// the segment menu: 空腹 alone, with the fasting band 3.9 / 4.3 / target 6.5 / 9.8
		root.findViewById(R.id.celiang_button_seven).performClick();
		// Segment 1 on the seven-day window gives code 3 and the fasting band built by `band()`.
		choose(root.findViewById(R.id.dropDownMenu), 0, 1);
		push = chartPush(web);
		assertTrue(push, push.endsWith("]]," + band(6.5f, 9.8f) + ",3,\"" + tomorrow + "\"]);"));
		int fasting = 0;
		for (double[] r : readings(midnight(today) - 6 * DAY, midnight(today) + DAY)) {
			fasting += r[1] == 1 ? 1 : 0;
		}
		assertEquals(fasting, count(push, "[\""));

		// an end date ten days back refetches and ends the chart there
		root.findViewById(R.id.ll_celiang_time).performClick();
		Intent ask = nextStarted(curve.getActivity());
		int reloads = shadowOf(web).getReloadInvocations();
		// The picked end is day −10, the chart's end date is the day after (−9), and the seven-day
		// window counted runs from midnight of day −16 to midnight of day −9.
		shadowOf(curve.getActivity()).receiveResult(ask, 1,
				new Intent().putExtra("date", DateTools.getFormatDateAdd(new Date(), -10, "yyyy.MM.dd")));
		assertEquals(DateTools.getFormatDateAdd(new Date(), -10, "yyyy-MM-dd"), ((TextView) root.findViewById(R.id.tv_celiang_time)).getText().toString());
		waitFor(() -> shadowOf(web).getReloadInvocations() > reloads);
		push = chartPush(web);
		assertTrue(push, push.endsWith(",3,\"" + DateTools.getFormatDateAdd(new Date(), -9, "yyyy-MM-dd") + "\"]);"));
		fasting = 0;
		for (double[] r : readings(midnight(today) - 16 * DAY, midnight(today) - 9 * DAY)) {
			fasting += r[1] == 1 ? 1 : 0;
		}
		assertEquals(fasting, count(push, "[\""));
	}

	/** A target band as the app pushes it: its floats widened to doubles. */
	private static String band(float target, float top) throws Exception {
		// `org.json` keeps the floats as widened doubles, so 9.8f prints as that float's exact
		// double value rather than 9.8, matching how the app builds the same array.
		return new org.json.JSONArray().put(3.9f).put(4.3f).put(target).put(top).toString();
	}

	private static int count(String s, String part) {
		// The -1 limit keeps trailing empty parts, so a match at the very end still counts: "a[\""
		// split on "[\"" gives two parts, which is one match.
		return s.split(Pattern.quote(part), -1).length - 1;
	}

	/** The trend tab pushes points and per-segment averages for the window, with the eight target bands. */
	@Test
	public void trendForDays() throws Exception {
		Fragment trend = tab(hub(), R.id.rb_qu_shi_tu);
		View root = trend.getView();
		WebView web = (WebView) root.findViewById(R.id.wv_celiang_graph_quxian);
		waitFor(() -> shadowOf(web).getReloadInvocations() > 0);
		root.findViewById(R.id.celiang_button_seven).performClick();
		String push = chartPush(web);
		assertTrue(push, push.startsWith("javascript:loadQushiData.apply(null,[[[["));
		// The trend push ends with eight bands; the first uses this patient's fasting target of
		// 6.5.
		assertTrue(push, push.endsWith("[" + band(6.5f, 9.8f) + "," + band(9f, 13.2f) + "," + band(7f, 9.8f) + "," + band(9f, 13.2f)
				+ "," + band(7f, 9.8f) + "," + band(9f, 13.2f) + "," + band(10f, 13.2f) + "," + band(10f, 13.2f) + "]]);"));
		String today = DateTools.getCurrentDate();
		List<double[]> week = readings(midnight(today) - 6 * DAY, midnight(today) + DAY);
		// Starting at the fourth bracket of "[[[[" and ending after the first "]]", the slice
		// holds exactly one "[" per point.
		String points = push.substring(push.indexOf("[[[[") + 3, push.indexOf("]],[[") + 2);
		assertEquals(week.size(), count(points, "["));
		double sum = 0;
		int n = 0;
		for (double[] r : week) {
			if (r[1] == 1) {
				sum += r[2];
				n++;
			}
		}
		String averages = push.substring(push.indexOf("]],[[") + 5);
		// The first average begins two characters after "]],[[" and runs to the next "]"; it must
		// equal the mean of the week's fasting values, e.g. 7.0 and 5.7 give 6.35.
		assertEquals(sum / n, Double.parseDouble(averages.substring(2, averages.indexOf(']'))), 0.001);

		root.findViewById(R.id.celiang_button_thirty).performClick();
		push = chartPush(web);
		points = push.substring(push.indexOf("[[[[") + 3, push.indexOf("]],[[") + 2);
		assertEquals(readings(midnight(today) - 29 * DAY, midnight(today) + DAY).size(), count(points, "["));
	}

	/** The curve and trend tabs still chart the readings they hold after their view is rebuilt. */
	@Test
	public void chartsKeepReadingsWhenViewIsRebuilt() {
		QuanBuXueTangLiShi2 hub = hub();
		for (int button : new int[] { R.id.rb_qu_xian_tu, R.id.rb_qu_shi_tu }) {
			Fragment chart = tab(hub, button);
			WebView web = (WebView) chart.getView().findViewById(R.id.wv_celiang_graph_quxian);
			waitFor(() -> shadowOf(web).getReloadInvocations() > 0);
			chart.getView().findViewById(R.id.celiang_button_thirty).performClick();
			String push = chartPush(web);
			// Detaching then attaching the fragment rebuilds its view; the replayed page load must
			// push the same script, so the thirty-day readings survive the rebuild.
			hub.getSupportFragmentManager().beginTransaction().detach(chart).commit();
			hub.getSupportFragmentManager().executePendingTransactions();
			hub.getSupportFragmentManager().beginTransaction().attach(chart).commit();
			hub.getSupportFragmentManager().executePendingTransactions();
			assertEquals(push, chartPush(web));
		}
	}

	/** A refusing server (the patient was removed elsewhere) closes the table's and the charts' loading dialogs. */
	@Test
	public void tabsCloseLoadingWhenServerRefuses() {
		QuanBuXueTangLiShi2 hub = hub();
		Fragment table = hub.getSupportFragmentManager().findFragmentById(R.id.relayout_content);
		waitFor(() -> table(table).size() > 0);
		// From here on the server refuses this patient's requests.
		removeLinks(PATIENT);
		table.getView().findViewById(R.id.tv_celiang_start_time).performClick();
		shadowOf(hub).receiveResult(nextStarted(hub), 1,
				new Intent().putExtra("date", DateTools.getFormatDateAdd(new Date(), -10, "yyyy.MM.dd")));
		// The latest dialog right after the date result is taken as the table's loading dialog,
		// and it must close although the fetch fails.
		Dialog tableLoading = ShadowDialog.getLatestDialog();
		assertTrue(tableLoading.isShowing());
		waitFor(() -> !tableLoading.isShowing());
		Dialog last = tableLoading;
		for (int button : new int[] { R.id.rb_qu_shi_tu, R.id.rb_qu_xian_tu }) {
			tab(hub, button);
			Dialog chartLoading = ShadowDialog.getLatestDialog();
			// Each chart tab must show its own new loading dialog, which also closes with the
			// history-failure toast; the toast is reset so the next tab cannot pass on the
			// previous one.
			assertTrue(chartLoading != last);
			waitFor(() -> !chartLoading.isShowing());
			assertEquals("获取血糖历史失败", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			last = chartLoading;
		}
	}

	/** A range over New Year lists the January days above the December ones. */
	@Test
	public void tableListsNewestDayFirstOverNewYear() {
		Calendar day = Calendar.getInstance();
		int year = day.get(Calendar.YEAR);
		synchronized (server.data()) {
			for (JsonElement p : server.data().getAsJsonArray("patients")) {
				if (PATIENT.equals(p.getAsJsonObject().get("patientId").getAsString())) {
					for (int d = 0; d < 2; d++) {
						// Adds fasting readings of 6.0 at 08:00 on 31 December of last year and 1
						// January of this year, with item ids unique to this test.
						day.set(year - 1 + d, d == 0 ? Calendar.DECEMBER : Calendar.JANUARY, d == 0 ? 31 : 1, 8, 0, 0);
						JsonObject reading = new JsonObject();
						reading.addProperty("itemId", "newyear-" + d);
						reading.addProperty("time", day.getTimeInMillis());
						reading.addProperty("status", 1);
						reading.addProperty("result", 6.0);
						p.getAsJsonObject().getAsJsonArray("readings").add(reading);
					}
				}
			}
		}
		QuanBuXueTangLiShi2 hub = hub();
		Fragment table = hub.getSupportFragmentManager().findFragmentById(R.id.relayout_content);
		waitFor(() -> table(table).size() > 0);
		table.getView().findViewById(R.id.tv_celiang_start_time).performClick();
		// A start of 30 December last year makes the range cross the year end.
		shadowOf(hub).receiveResult(nextStarted(hub), 1, new Intent().putExtra("date", (year - 1) + ".12.30"));
		waitFor(() -> table(table).toString().contains("12月|31|"));
		List<String> rows = table(table);
		int january = -1, december = -1;
		for (int i = 0; i < rows.size(); i++) {
			// The last row matching each prefix is kept; January must come before December, so
			// rows are ordered by full date, not by month and day alone.
			january = rows.get(i).startsWith("1月|01|") ? i : january;
			december = rows.get(i).startsWith("12月|31|") ? i : december;
		}
		assertTrue(rows.toString(), january >= 0 && january < december);
	}
}
