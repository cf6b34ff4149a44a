/*
 * Exercises the medication-plan list end to end against the shared `server` fixture. Each test
 * signs in, opens the list for one patient with `open()`, and reads rows through the adapter with
 * `row()` and `text()`. It then checks the views, the server's JSON or the local medicinePlans
 * table. Server data is read and edited only inside blocks synchronized on `server.data()`, and
 * `serverPlan()` hands back deep copies, so assertions compare snapshots. Sign-in must come before
 * `open()`. Results from the scheme and picker screens are fed back by hand with `receiveResult`,
 * since the tests themselves start every activity.
 */
package com.norrifen.yhd.activity;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fang.concurrent.util.DatabaseManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.utils.DateTools;
import com.norrifen.yhd.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class YongYaoFangAnTest extends JobTestBase {

	/** 张伟: 7015 甘精 (may adjust, 3-2-1), 7016-7018 may not */
	private static final String PATIENT = "1602231000000101";

	/**
	 * Starts the list with the patient id in the "patientId" extra and returns it only after the
	 * adapter reports four rows, the number of plans this patient has in the fixture; a fixture
	 * with a different plan count would never satisfy this wait.
	 */
	private YongYaoFangAn open() {
		YongYaoFangAn a = start(YongYaoFangAn.class,
				new Intent(RuntimeEnvironment.getApplication(), YongYaoFangAn.class).putExtra("patientId", PATIENT));
		ListView list = a.findViewById(R.id.lv_yong_yao_fang_an);
		waitFor(() -> list.getAdapter().getCount() == 4);
		return a;
	}

	/** Row i as the list shows it */
	private static View row(YongYaoFangAn a, int i) {
		ListView list = a.findViewById(R.id.lv_yong_yao_fang_an);
		// Builds a fresh row view with no convertView, so each call reflects the adapter's current
		// data; listeners the adapter sets on the view still fire when a test clicks it.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** medicinePlans rows of the patient: "id doseAdjust doseAdjustion" */
	private static List<String> table() {
		List<String> rows = new ArrayList<String>();
		// The query runs in `DatabaseManager`'s callback and fills the outer list, which is
		// returned after `executeQuery` comes back.
		DatabaseManager.getInstance().executeQuery(db -> {
			Cursor c = db.rawQuery("select medicinePlansId, medicinePlansDoseAdjust, medicinePlansDoseAdjustion from medicinePlans"
					+ " where medicinePlansPatientId = ? order by medicinePlansId", new String[] { PATIENT });
			while (c.moveToNext()) {
				// A row becomes e.g. "7015 0 " when the adjust flag is 0 and the adjustion text is
				// empty; a null text would appear as "null", because string concatenation prints
				// it that way.
				rows.add(c.getString(0) + " " + c.getInt(1) + " " + c.getString(2));
			}
			c.close();
		});
		return rows;
	}

	/**
	 * Searches every patient's plans for the `medicinePlanId`, copying the match under the data
	 * lock; an unknown id fails the test with the id as its message.
	 */
	private static JsonObject serverPlan(String planId) {
		synchronized (server.data()) {
			for (JsonElement p : server.data().getAsJsonArray("patients")) {
				for (JsonElement m : p.getAsJsonObject().getAsJsonArray("medicinePlans")) {
					if (planId.equals(m.getAsJsonObject().get("medicinePlanId").getAsString())) {
						return m.getAsJsonObject().deepCopy();
					}
				}
			}
		}
		throw new AssertionError(planId);
	}

	/** The plans are listed (adjustable first) and kept in the medicinePlans table */
	@Test
	public void listsPlansAndKeepsThem() {
		signIn();
		YongYaoFangAn a = open();
		assertEquals("甘精胰岛素注射液", text(row(a, 0), R.id.tv_yong_yao_fang_an_ada_medicine_name));
		// The adjustable plan has no scheme chosen yet, so its row shows the `no_dose_adjustion`
		// text.
		assertEquals(getString(R.string.no_dose_adjustion), text(row(a, 0), R.id.tv_no_content_value));
		// Rows 1 to 3 are the non-adjustable plans; their order is not asserted, only that all
		// three names are present.
		List<String> names = new ArrayList<String>();
		for (int i = 1; i < 4; i++) {
			names.add(text(row(a, i), R.id.tv_yong_yao_fang_an_nada_medicine_name));
		}
		assertTrue(names.containsAll(List.of("阿卡波糖片", "阿托伐他汀钙片", "苯磺酸氨氯地平片")));
		// Every stored plan starts with adjust flag 0 and empty adjustion text, sorted by plan id.
		assertEquals(List.of("7015 0 ", "7016 0 ", "7017 0 ", "7018 0 "), table());
	}

	/** 没有服药时间的方案照样列出，它后面的方案也不丢 */
	@Test
	public void listsPlanWithoutTakeTimes() {
		// Empties the takeTimes array of this patient's second plan in the fixture before sign-in,
		// so the app fetches the plan in that state.
		synchronized (server.data()) {
			for (JsonElement p : server.data().getAsJsonArray("patients")) {
				if (PATIENT.equals(p.getAsJsonObject().get("patientId").getAsString())) {
					p.getAsJsonObject().getAsJsonArray("medicinePlans").get(1).getAsJsonObject().add("takeTimes", new JsonArray());
				}
			}
		}
		signIn();
		// The only check is the wait inside `open()`, which still needs all four rows.
		open();
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** A row opens the plan's detail */
	@Test
	public void rowOpensDetail() {
		signIn();
		YongYaoFangAn a = open();
		// Searches from row 1 by name, because the order of the non-adjustable rows is not fixed.
		int i = 1;
		while (!"苯磺酸氨氯地平片".equals(text(row(a, i), R.id.tv_yong_yao_fang_an_nada_medicine_name))) {
			i++;
		}
		row(a, i).findViewById(R.id.relayout_yong_yao_fang_an_nada_medicine_info).performClick();
		// The row click only fires an intent; the detail screen is started from that intent here.
		YongYaoFangAnDetail detail = start(YongYaoFangAnDetail.class, nextStarted(a));
		assertEquals("苯磺酸氨氯地平片", text(detail.getWindow().getDecorView(), R.id.tv_yongyao_fangan_name));
		assertEquals("周一、周三、周五", text(detail.getWindow().getDecorView(), R.id.tv_yongyao_fangan_chongfuzhouqi_value));
		ListView times = detail.findViewById(R.id.lv_mei_ri_yong_yao_shi_jian);
		// The first daily take time shows its time, dose and reminder state in the three standard
		// text ids.
		View time = times.getAdapter().getView(0, null, times);
		assertEquals("08:00", text(time, android.R.id.text1));
		assertEquals("1片", text(time, android.R.id.text2));
		assertEquals("提醒开", text(time, android.R.id.summary));
		// The expected date is built from the server's epoch millis with the same `DateTools`
		// formatting, so it follows whatever the screen shows for that value.
		String date = DateTools.transferLongToDate("yyyy.MM.dd", serverPlan("7018").get("prescriptionDate").getAsLong());
		assertEquals(date, text(detail.getWindow().getDecorView(), R.id.tv_chu_fang_ri_qi));
	}

	/** Allowing and stopping self-adjustment reach the server; a change made offline is sent on the next visit */
	@Test
	public void allowAndStopDoseAdjust() {
		signIn();
		YongYaoFangAn a = open();
		View row = row(a, 0);
		// Ticking the box shows the scheme area at once, and the server's `doseAdjust` becomes 1
		// afterwards.
		row.findViewById(R.id.chx_ada).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.relayout_yong_yao_fang_an_ada_content).getVisibility());
		waitFor(() -> serverPlan("7015").get("doseAdjust").getAsInt() == 1);

		// While the server fails, unticking leaves the server at 1 but stores 0 locally, so the
		// change is kept on the device.
		server.setFailing(true);
		row(a, 0).findViewById(R.id.chx_ada).performClick();
		settle(500);
		assertEquals(1, serverPlan("7015").get("doseAdjust").getAsInt());
		assertEquals("7015 0 ", table().get(0));
		server.setFailing(false);
		// Finishing and reopening the list is what sends the pending change: the server then
		// reaches 0 and the reopened row keeps its scheme area hidden.
		a.finish();

		YongYaoFangAn again = open();
		waitFor(() -> serverPlan("7015").get("doseAdjust").getAsInt() == 0);
		assertEquals(View.GONE, row(again, 0).findViewById(R.id.relayout_yong_yao_fang_an_ada_content).getVisibility());
	}

	/** The 3-2-1 scheme with a fasting target from the wheel, then a free-text scheme */
	@Test
	public void setsThreeTwoOneThenFreeTextScheme() {
		signIn();
		YongYaoFangAn a = open();
		// Allows adjustment first, then opens the scheme screen from the row's content area.
		row(a, 0).findViewById(R.id.chx_ada).performClick();
		TiaoZhengFangAn scheme = openScheme(a);
		scheme.findViewById(R.id.relayout_three_two_one_fang_an).performClick();
		// Tapping the 3-2-1 value starts the wheel picker for a fasting target; the picker is
		// started here and its result replayed to the scheme screen.
		scheme.findViewById(R.id.tv_one_two_three_content_value).performClick();
		Intent pick = nextStarted(scheme);
		WheelViewActivity wheel = start(WheelViewActivity.class, pick);
		((WheelView) wheel.findViewById(R.id.wv_address_province2)).setCurrentItem(14);
		// Wheel index 14 yields 7.0, as the assertions below show, and confirming returns result
		// code 1.
		wheel.findViewById(R.id.btn_myinfo_sure2).performClick();
		assertEquals(1, shadowOf(wheel).getResultCode());
		shadowOf(scheme).receiveResult(pick, 1, shadowOf(wheel).getResultIntent());
		saveScheme(a, scheme);
		// The scheme is stored as its name, "###" and the target value, and the same target is
		// written into the patient's `fastingBg`.
		assertEquals("3-2-1方案###7.0", serverPlan("7015").get("doseAdjustion").getAsString());
		synchronized (server.data()) {
			for (JsonElement p : server.data().getAsJsonArray("patients")) {
				if (PATIENT.equals(p.getAsJsonObject().get("patientId").getAsString())) {
					assertEquals(7.0, p.getAsJsonObject().getAsJsonObject("target").get("fastingBg").getAsDouble(), 0.001);
				}
			}
		}
		// The list refreshes after `saveScheme` replays the result, so the row's value is waited
		// for rather than read at once.
		waitFor(() -> "7.0".equals(text(row(a, 0), R.id.tv_one_two_three_content_value)));
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.llayout_three_two_one_content).getVisibility());

		// Reopening shows the stored 7.0; switching to the free-text scheme then saves the note
		// text alone as doseAdjustion, with no "###" part.
		scheme = openScheme(a);
		assertEquals("7.0", text(scheme.getWindow().getDecorView(), R.id.tv_one_two_three_content_value));
		scheme.findViewById(R.id.relayout_three_two_one_fang_an_other_fang_an).performClick();
		((TextView) scheme.findViewById(R.id.et_three_two_one_fang_an_other_fang_an_zhu_ming)).setText("每周复诊时调整");
		saveScheme(a, scheme);
		assertEquals("每周复诊时调整", serverPlan("7015").get("doseAdjustion").getAsString());
		waitFor(() -> "每周复诊时调整".equals(text(row(a, 0), R.id.tv_other_content_value)));
	}

	/**
	 * Clicks the adjustable row's content area and starts the scheme screen from the intent it
	 * fired.
	 */
	private TiaoZhengFangAn openScheme(YongYaoFangAn a) {
		row(a, 0).findViewById(R.id.relayout_yong_yao_fang_an_ada_content).performClick();
		return start(TiaoZhengFangAn.class, nextStarted(a));
	}

	/** Saves the scheme and hands its result back to the list, as the system does */
	private void saveScheme(YongYaoFangAn a, TiaoZhengFangAn scheme) {
		scheme.findViewById(R.id.tv_tiao_zheng_fang_an_save).performClick();
		// Result code 1 is what the list receives as a save.
		waitFor(scheme::isFinishing);
		assertEquals(1, shadowOf(scheme).getResultCode());
		// Passing the scheme's own intent as the request lets the shadow match it to the start the
		// list made.
		shadowOf(a).receiveResult(scheme.getIntent(), 1, shadowOf(scheme).getResultIntent());
	}

	/** The prescription link of a plan row opens the patient's case records */
	@Test
	public void prescriptionLinkOpensCaseRecords() {
		signIn();
		YongYaoFangAn a = open();
		// The prescription link sends the patient id inside a "data" bundle, not as a plain extra.
		row(a, 0).findViewById(R.id.tv_ada).performClick();
		Intent intent = nextStarted(a);
		assertEquals(PATIENT, intent.getBundleExtra("data").getString("patientId"));
		SickBingLiActivity records = start(SickBingLiActivity.class, intent);
		ListView list = records.findViewById(R.id.lv_sickBL);
		// The records screen passes once its list has any row.
		waitFor(() -> list.getAdapter().getCount() > 0);
	}
}
