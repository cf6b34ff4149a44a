/*
 * Checks the monitoring-plan screen for one seeded patient: which week button is checked and which
 * day is highlighted, each day row's checkboxes against the plan in the server's data, the loading
 * dialog when the plan cannot be fetched, and the footer's guide link. open signs in, starts the
 * screen with the patient id as an extra and waits for the list to become visible. row asks the
 * adapter for a view by position so each row can be inspected.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JianCeFangAnActivityTest extends JobTestBase {

	/** 张伟: a four-week plan that started 40 days ago */
	private static final String PATIENT = "1602231000000101";
	/**
	 * One checkbox per test point; their order matches the seven 0/1 entries of each day's array
	 * in the server's plan.
	 */
	private static final int[] BOXES = { R.id.chx_kong_fu, R.id.chx_zao_can_hou, R.id.chx_wu_can_qian, R.id.chx_wu_can_hou,
			R.id.chx_wan_can_qian, R.id.chx_wan_can_hou, R.id.chx_shui_qian };
	/**
	 * The JSON keys of the seven day arrays, Monday first, indexed by day - 1.
	 */
	private static final String[] DAYS = { "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday" };

	private JianCeFangAnActivity open() {
		signIn();
		JianCeFangAnActivity a = start(JianCeFangAnActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), JianCeFangAnActivity.class).putExtra("patientId", PATIENT));
		StickyListHeadersListView list = a.findViewById(R.id.lv_celiang_graph_tubiao);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		return a;
	}

	/** The plan's list with its header (0), seven day rows (1-7) and footer (8) */
	private static ListAdapter rows(JianCeFangAnActivity a) {
		return ((StickyListHeadersListView) a.findViewById(R.id.lv_celiang_graph_tubiao)).getWrappedList().getAdapter();
	}

	private static View row(JianCeFangAnActivity a, int position) {
		ListView list = ((StickyListHeadersListView) a.findViewById(R.id.lv_celiang_graph_tubiao)).getWrappedList();
		// getView is given no view to reuse, so each call builds a fresh row from the adapter's
		// current state.
		return list.getAdapter().getView(position, null, list);
	}

	/** The current week opens with today highlighted; another chosen week shows its own test points */
	@Test
	public void showsCurrentWeekWithTodayThenChosenWeek() {
		JianCeFangAnActivity a = open();
		LocalDate today = LocalDate.now();
		LocalDate start = today.minusDays(40);
		// Weeks between the Mondays of the plan's start and of today, modulo 4, plus 1. For
		// example, on a Wednesday the start 40 days back is a Friday; its Monday is 44 days ago
		// and today's Monday is 2 days ago, giving 6 weeks, 6 % 4 = 2, so week 3.
		int week = (int) (ChronoUnit.WEEKS.between(start.with(DayOfWeek.MONDAY), today.with(DayOfWeek.MONDAY)) % 4) + 1;
		View header = row(a, 0);
		int[] buttons = { R.id.rb_di_yi_zhou, R.id.rb_di_er_zhou, R.id.rb_di_san_zhou, R.id.rb_di_si_zhou };
		assertTrue(((RadioButton) header.findViewById(buttons[week - 1])).isChecked());
		assertEquals("强化监测方案", ((TextView) a.findViewById(R.id.iv_jian_ce_fang_an_title)).getText().toString());
		// getValue is 1 for Monday through 7 for Sunday, matching the day rows at positions 1 to
		// 7.
		assertShows(a, week, today.getDayOfWeek().getValue());

		// The next week round: 1 → 2, 2 → 3, 3 → 4, 4 → 1.
		int other = week % 4 + 1;
		header.findViewById(buttons[other - 1]).performClick();
		// Passing -1 means no row may be highlighted, since the chosen week is not the current
		// one.
		assertShows(a, other, -1);
	}

	/** Rows show the seeded week's test points; only the given day (1 = Monday, -1 none) is highlighted */
	private void assertShows(JianCeFangAnActivity a, int week, int highlighted) {
		JsonObject plan;
		synchronized (server.data()) {
			plan = patientPlan().getAsJsonArray("testPlanResps").get(week - 1).getAsJsonObject();
		}
		for (int day = 1; day <= 7; day++) {
			View row = row(a, day);
			TextView label = row.findViewById(R.id.tv_shi_jian);
			// The label's background must be a ColorDrawable; only the highlighted day may be
			// blue_eight.
			assertEquals(day == highlighted, ((ColorDrawable) label.getBackground()).getColor()
					== a.getResources().getColor(R.color.blue_eight));
			JsonArray points = plan.getAsJsonArray(DAYS[day - 1]);
			for (int i = 0; i < 7; i++) {
				// The message "week day index" names the cell that differs.
				assertEquals(week + " " + day + " " + i, points.get(i).getAsInt() == 1,
						((CheckBox) row.findViewById(BOXES[i])).isChecked());
			}
		}
		// The footer at position 8 shows the plan's alertTime1 as the fasting reminder time.
		assertEquals(plan.get("alertTime1").getAsString(), ((TextView) row(a, 8).findViewById(R.id.tv_txsj_kong_fu)).getText().toString());
	}

	private static JsonObject patientPlan() {
		for (com.google.gson.JsonElement p : server.data().getAsJsonArray("patients")) {
			if (PATIENT.equals(p.getAsJsonObject().get("patientId").getAsString())) {
				return p.getAsJsonObject().getAsJsonObject("testPlan");
			}
		}
		// A seed without this patient fails the test with the patient id as the message.
		throw new AssertionError(PATIENT);
	}

	/** 取不到方案时（断网，或服务器回错误码）加载框关闭，不再挡住页面 */
	@Test
	public void loadingClosesWhenPlanCannotBeHad() {
		signIn();
		// While failing is on, the server's replies fail, so failing is turned off again before
		// the second case.
		server.setFailing(true);
		assertLoadingCloses(PATIENT);
		server.setFailing(false);
		// 不是这位医生的患者：服务器回 error 1
		assertLoadingCloses("1602231000009999");
	}

	private static void assertLoadingCloses(String patientId) {
		start(JianCeFangAnActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), JianCeFangAnActivity.class).putExtra("patientId", patientId));
		// Taken right after start, the latest dialog is the loading dialog, which must close once
		// the request ends.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	/** The footer's guide link opens the monitoring guide page */
	@Test
	public void guideLinkOpensGuidePage() {
		JianCeFangAnActivity a = open();
		// The last adapter position is the footer, which holds the link.
		TextView link = row(a, rows(a).getCount() - 1).findViewById(R.id.text_two);
		Spanned text = (Spanned) link.getText();
		// Calls the first ClickableSpan's onClick directly, in place of a tap on the link.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
		Intent intent = nextStarted(a);
		assertEquals(H5WebViewActivity.class.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra("url");
		assertEquals(Constants.YHD_H5BASEPATH + "?resetPage=checkGuide", url);
		// The H5 base path must point at the test server.
		assertTrue(url.startsWith(server.url()));
		H5WebViewActivity page = start(H5WebViewActivity.class, intent);
		// The started page must load exactly that URL and stay open.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_h5)).getLastLoadedUrl());
		assertFalse(page.isFinishing());
	}
}
