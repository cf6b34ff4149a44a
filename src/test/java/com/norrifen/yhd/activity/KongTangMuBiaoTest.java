/*
 * Tests the control-targets screen for one seeded patient. It checks the labels filled from the
 * server, an edit through WheelViewActivity whose result is fed back by hand, and that edits are
 * refused while targets could not be loaded. It also checks the history list expanding and
 * collapsing and the HbA1c history coloured against the target. targets signs in and waits until
 * the "XXX" placeholder is gone. Server data is read through patient while holding the lock on
 * server.data().
 */
package com.norrifen.yhd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient's control targets, editing one, their history, and the HbA1c history. */
public class KongTangMuBiaoTest extends JobTestBase {

	/** 张伟: fasting target 6.5, five fasting targets in his history. */
	private static final String PATIENT = "1602231000000101";

	/**
	 * Returns null if the patient is absent, so callers would fail with NullPointerException;
	 * callers hold the lock on server.data().
	 */
	private static JsonObject patient() {
		for (JsonElement p : server.data().getAsJsonArray("patients")) {
			if (PATIENT.equals(p.getAsJsonObject().get("patientId").getAsString())) {
				return p.getAsJsonObject();
			}
		}
		return null;
	}

	/** Opens the targets screen as the table tab's "控糖目标" row does, once the targets are shown. */
	private static SickKongTangMuBiaoActivity targets() {
		signIn();
		Bundle bundle = new Bundle();
		bundle.putString("patientId", PATIENT);
		SickKongTangMuBiaoActivity a = start(SickKongTangMuBiaoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SickKongTangMuBiaoActivity.class).putExtra("data", bundle));
		TextView fasting = (TextView) a.findViewById(R.id.tv_ktmb_kongfu);
		// The fasting label holds "XXX" until the targets arrive.
		waitFor(() -> !fasting.getText().toString().contains("XXX"));
		return a;
	}

	/** Each target's value fills its label. */
	@Test
	public void showsTargets() {
		SickKongTangMuBiaoActivity a = targets();
		assertEquals("空腹血糖 ≤ 6.5 mmol/L", text(a, R.id.tv_ktmb_kongfu));
		assertEquals("餐后血糖 ≤ 9.0 mmol/L", text(a, R.id.tv_ktmb_canhou));
		assertEquals("低血糖下限 3.9 mmol/L", text(a, R.id.tv_ktmb_xtdx));
		assertEquals("糖化血红蛋白 < 6.5 %", text(a, R.id.tv_ktmb_thxhdb));
		assertEquals("每周主动有氧活动时间 ≥ 150 分钟", text(a, R.id.tv_ktmb_yyhdsj));
		assertEquals("收缩压 < 130 mmHg", text(a, R.id.tv_ktmb_ssy));
	}

	/** A fasting target picked on the wheel is shown and held by the server; a failed save says so. */
	@Test
	public void editsTargetWithWheel() {
		SickKongTangMuBiaoActivity a = targets();
		a.findViewById(R.id.relayout_ktmb_kongfu).performClick();
		Intent ask = nextStarted(a);
		// The picker is started with the current target as text.
		assertEquals("6.5", ask.getStringExtra("initValue"));
		// setup runs the picker's lifecycle up to resumed without going through start.
		WheelViewActivity wheel = Robolectric.buildActivity(WheelViewActivity.class, ask).setup().get();
		WheelView wv = (WheelView) wheel.findViewById(R.id.wv_address_province2);
		// From 5.6 to 9.9 in steps of 0.1 there are 44 items, so index 43 is 9.9.
		wv.setCurrentItem(43); // 5.6-9.9 的最后一格
		wheel.findViewById(R.id.btn_myinfo_sure2).performClick();
		assertEquals("9.9", shadowOf(wheel).getResultIntent().getStringExtra("value"));
		// Hands the picker's result back with the original request so onActivityResult runs as it
		// would after the picker closes.
		shadowOf(a).receiveResult(ask, shadowOf(wheel).getResultCode(), shadowOf(wheel).getResultIntent());
		assertEquals("空腹血糖 ≤ 9.9 mmol/L", text(a, R.id.tv_ktmb_kongfu));
		waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.data()) {
			// Only fastingBg changes; afterMealBg stays at 9.0.
			assertEquals(9.9, patient().getAsJsonObject("target").get("fastingBg").getAsDouble(), 1e-9);
			assertEquals(9.0, patient().getAsJsonObject("target").get("afterMealBg").getAsDouble(), 1e-9);
		}

		server.setFailing(true);
		a.findViewById(R.id.relayout_ktmb_canhou).performClick();
		ask = nextStarted(a);
		// The picker is skipped: result code 1 and the value "10.0" are passed in by hand; with
		// the server failing, afterMealBg must stay 9.0.
		shadowOf(a).receiveResult(ask, 1, new Intent().putExtra("value", "10.0"));
		waitFor(() -> "修改失败！".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.data()) {
			assertEquals(9.0, patient().getAsJsonObject("target").get("afterMealBg").getAsDouble(), 1e-9);
		}
	}

	/** While the targets could not be loaded, an edit row opens no picker. */
	@Test
	public void noEditWithoutLoadedTargets() {
		signIn();
		server.setFailing(true);
		Bundle bundle = new Bundle();
		bundle.putString("patientId", PATIENT);
		SickKongTangMuBiaoActivity a = start(SickKongTangMuBiaoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SickKongTangMuBiaoActivity.class).putExtra("data", bundle));
		// The network toast shows that the failed load has ended.
		waitFor(() -> "请检查网络连接！".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.relayout_ktmb_kongfu).performClick();
		// No picker was started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Joins each row's target and time text into one string so that whole lists compare with
	 * equals.
	 */
	private static List<String> rows(Activity a, int list) {
		ListView lv = (ListView) a.findViewById(list);
		ListAdapter adapter = lv.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, lv);
			rows.add(((TextView) row.findViewById(R.id.tv_ktmbls_target)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tv_ktmbls_time)).getText());
		}
		return rows;
	}

	/** The history shows three targets a category; one category expands from the server and collapses. */
	@Test
	public void targetHistoryExpandsAndCollapses() {
		SickKongTangMuBiaoActivity targets = targets();
		targets.findViewById(R.id.tv_ktmb_lishi).performClick();
		Intent open = nextStarted(targets);
		SickKongTangMuBiaoLiShiActivity a = start(SickKongTangMuBiaoLiShiActivity.class, open);
		// The history content becomes visible once the server's reply has been shown.
		waitFor(() -> a.findViewById(R.id.llayout_allShow).getVisibility() == View.VISIBLE);
		List<String> fasting = rows(a, R.id.lv_xtmbls_kongfu);
		// Only three of the five fasting targets are listed at first.
		assertEquals(3, fasting.size());
		assertTrue(fasting.get(0), fasting.get(0).startsWith("≤ 6.5 mmol/L "));
		assertTrue(rows(a, R.id.lv_xtmbls_thxhdb).get(0).startsWith("< 6.5 % "));
		assertEquals(View.VISIBLE, a.findViewById(R.id.llayout_kongfu_more).getVisibility());
		// A category without more entries hides its "more" row.
		assertEquals(View.GONE, a.findViewById(R.id.llayout_canqian_more).getVisibility());

		a.findViewById(R.id.llayout_kongfu_more).performClick();
		// Expanding fetches the remaining entries from the server, hence the wait until there are
		// five.
		waitFor(() -> rows(a, R.id.lv_xtmbls_kongfu).size() == 5);
		assertEquals("收起", text(a, R.id.tv_kongfu_more));
		assertTrue(rows(a, R.id.lv_xtmbls_kongfu).get(4).startsWith("≤ 8.0 mmol/L "));
		a.findViewById(R.id.llayout_kongfu_more).performClick();
		// Collapsing needs no reply; after a short settle the list must equal the first three rows
		// again.
		settle(50);
		assertEquals(fasting, rows(a, R.id.lv_xtmbls_kongfu));
		assertEquals("查看更多历史记录", text(a, R.id.tv_kongfu_more));
	}

	/** The monitoring plan's HbA1c row opens the history, each value coloured against the target. */
	@Test
	public void hba1cHistoryAgainstTarget() {
		synchronized (server.data()) {
			// The HbA1c target is raised to 7.5 before sign-in, so the plan screen reads the
			// changed value.
			patient().getAsJsonObject("target").addProperty("bgHemoglobin", 7.5);
		}
		signIn();
		JianCeFangAnActivity plan = start(JianCeFangAnActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), JianCeFangAnActivity.class).putExtra("patientId", PATIENT));
		// The value view can be null until its row is inflated, so it is checked before its text.
		waitFor(() -> plan.findViewById(R.id.tv_tang_hua_xue_hong_dan_bai_value) != null
				&& text(plan, R.id.tv_tang_hua_xue_hong_dan_bai_value).length() > 0);
		plan.findViewById(R.id.relayout_tang_hua_xue_hong_dan_bai).performClick();
		Intent open = nextStarted(plan);
		// The target travels to the history screen as a float extra.
		assertEquals(7.5f, open.getFloatExtra("hba1cTarget", 0), 0);
		JianCeFangAnHemoglobin a = start(JianCeFangAnHemoglobin.class, open);
		ListView lv = (ListView) a.findViewById(R.id.lv_jcfa_thxhdb);
		waitFor(() -> lv.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		int blue = a.getResources().getColor(R.color.blue_eight);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			TextView value = (TextView) v.findViewById(R.id.tv_jcfa_thxhdb_value);
			rows.add(((TextView) v.findViewById(R.id.tv_jcfa_thxhdb_time)).getText() + " " + value.getText() + " "
					+ (value.getCurrentTextColor() == blue ? "blue" : "red"));
		}
		assertEquals(4, rows.size());
		// Values at or below the 7.5 target are blue and those above are red: 6.9 and 7.4 blue,
		// 8.2 red.
		assertTrue(rows.get(0), rows.get(0).endsWith(" 6.9 blue"));
		// Each row begins with a yyyy-MM-dd date.
		assertTrue(rows.get(0), rows.get(0).matches("\\d{4}-\\d\\d-\\d\\d .*"));
		assertTrue(rows.get(1), rows.get(1).endsWith(" 7.4 blue"));
		assertTrue(rows.get(2), rows.get(2).endsWith(" 8.2 red"));
	}
}
