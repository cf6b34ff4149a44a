/*
 * Tests the follow-up record list XiangMuSuiFangJiLu for one patient. It covers listing own and
 * other doctors' records, adding and editing through AddOrModifySuiFangJiLu, deleting by long
 * press, sending deletes made offline, and keeping rows during a reload. Each test opens the list
 * with open, which waits for an expected row count, then reads rows through contents, where own
 * records show only their content and others show "name:content". Results from child activities
 * are fed back by hand with receiveResult. Outcomes are checked on the server's diagnosisRecords
 * through serverRecord, read as deep copies under the server.data() lock.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.view.DeleteDialog;
import com.norrifen.yhd.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class XiangMuSuiFangJiLuTest extends JobTestBase {

	/** 张伟: records 8004 and 8003 by doctor 1, 8005 by another doctor, 8006 from the follow-up centre */
	private static final String PATIENT = "1602231000000101";

	/**
	 * Waits for the exact row count the caller expects, then settles briefly so work still running
	 * after the count is reached can finish before the test acts.
	 */
	private static XiangMuSuiFangJiLu open(String patientId, int rows) {
		XiangMuSuiFangJiLu a = start(XiangMuSuiFangJiLu.class,
				new Intent(RuntimeEnvironment.getApplication(), XiangMuSuiFangJiLu.class).putExtra("patientId", patientId));
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == rows);
		settle(200);
		return a;
	}

	private static ListView list(XiangMuSuiFangJiLu a) {
		return a.findViewById(R.id.listview);
	}

	/** The content each row shows, top to bottom */
	private static List<String> contents(XiangMuSuiFangJiLu a) {
		List<String> shown = new ArrayList<String>();
		ListView list = list(a);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row fresh from the adapter rather than reading the ListView's children,
			// so rows off screen are read too.
			View row = list.getAdapter().getView(i, null, list);
			TextView own = row.findViewById(R.id.tv_can_modify_content);
			// Own records have the editable content view and show only the content. Others lack it
			// and show "doctor name:content", e.g. "李芳:会诊意见：注意监测血压。".
			shown.add(own != null ? own.getText().toString()
					: ((TextView) row.findViewById(R.id.tv_can_not_modify_doctor_name)).getText() + ":"
							+ ((TextView) row.findViewById(R.id.tv_can_not_modify_content)).getText());
		}
		return shown;
	}

	/** The row where the list shows this content (-1 none), read while a reload from the table may be filling it on another thread */
	private static int row(XiangMuSuiFangJiLu a, String content) {
		try {
			return contents(a).indexOf(content);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static JsonObject serverRecord(String key, String value) {
		// Matches the first record whose field key equals value as a string, and returns null when
		// none does.
		synchronized (server.data()) {
			for (JsonElement r : server.data().getAsJsonArray("diagnosisRecords")) {
				if (value.equals(r.getAsJsonObject().get(key).getAsString())) {
					return r.getAsJsonObject().deepCopy();
				}
			}
		}
		return null;
	}

	/** Each patient's records are listed, newest first, also after another patient's were fetched */
	@Test
	public void listsRecordsOfEachPatient() {
		signIn();
		// The other patient's single record is fetched and closed first, so the list below must
		// show only 张伟's four records and nothing left over.
		XiangMuSuiFangJiLu other = open("1602231000000102", 1);
		other.finish();
		XiangMuSuiFangJiLu a = open(PATIENT, 4);
		assertEquals(List.of("复诊：夜间低血糖一次，嘱睡前加餐。", "李芳:会诊意见：注意监测血压。", "随访中心:随访中心电话回访：患者按时用药。",
				"首次随访：调整甘精胰岛素为 16 单位。"), contents(a));
		assertEquals(View.GONE, a.findViewById(R.id.llayout_noJilu).getVisibility());
	}

	/** A new record takes its date and time from the wheels; empty content is refused */
	@Test
	public void addsRecord() {
		signIn();
		XiangMuSuiFangJiLu a = open(PATIENT, 4);
		a.findViewById(R.id.llinear_add_record).performClick();
		// The intent is kept so the editor's result can later be returned against it.
		Intent add = nextStarted(a);
		AddOrModifySuiFangJiLu editor = start(AddOrModifySuiFangJiLu.class, add);
		// Saving with empty content is refused with this toast.
		editor.findViewById(R.id.tv_add_or_modify_xiang_mu_sui_fang_ji_lu_save).performClick();
		assertEquals("请输入诊疗详情", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());

		editor.findViewById(R.id.relayout_sui_fang_date).performClick();
		Intent pickDate = nextStarted(editor);
		WheelViewDateActivity date = start(WheelViewDateActivity.class, pickDate);
		WheelView day = date.findViewById(R.id.wv_address_province3);
		// Day-wheel item 0 yields day 01, so the picked date must end in .01 whatever the current
		// year and month are.
		day.setCurrentItem(0);
		date.findViewById(R.id.btn_myinfo_sure2).performClick();
		String picked = shadowOf(date).getResultIntent().getStringExtra("date");
		assertTrue(picked, picked.matches("\\d{4}\\.\\d{2}\\.01"));
		// The date screen's result is handed to the editor by hand, because each activity here is
		// started separately.
		shadowOf(editor).receiveResult(pickDate, shadowOf(date).getResultCode(), shadowOf(date).getResultIntent());

		editor.findViewById(R.id.relayout_sui_fang_time).performClick();
		Intent pickTime = nextStarted(editor);
		WheelViewTimeActivity time = start(WheelViewTimeActivity.class, pickTime);
		((WheelView) time.findViewById(R.id.wv_address_province1)).setCurrentItem(9);
		((WheelView) time.findViewById(R.id.wv_address_province2)).setCurrentItem(5);
		// With the hour wheel at item 9 and the minute wheel at item 5, confirming returns 09:05.
		time.findViewById(R.id.btn_myinfo_sure2).performClick();
		shadowOf(editor).receiveResult(pickTime, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
		assertEquals(picked, ((TextView) editor.findViewById(R.id.tv_sui_fang_date)).getText().toString());
		assertEquals("09:05", ((TextView) editor.findViewById(R.id.tv_sui_fang_time)).getText().toString());

		((TextView) editor.findViewById(R.id.et_content)).setText("电话随访：血糖平稳。");
		editor.findViewById(R.id.tv_add_or_modify_xiang_mu_sui_fang_ji_lu_save).performClick();
		assertTrue(editor.isFinishing());
		// After the editor's result returns to the list, the record must reach the server carrying
		// the picked date, the time and this patient.
		shadowOf(a).receiveResult(add, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		waitFor(() -> serverRecord("content", "电话随访：血糖平稳。") != null);
		JsonObject record = serverRecord("content", "电话随访：血糖平稳。");
		assertEquals(picked, record.get("recordDate").getAsString());
		assertEquals("09:05", record.get("recordTime").getAsString());
		assertEquals(PATIENT, record.get("patientId").getAsString());
		// The list reload may still be filling rows on another thread, so row is polled until the
		// new content appears.
		waitFor(() -> row(a, "电话随访：血糖平稳。") >= 0);
	}

	/** Tapping one's own record edits it */
	@Test
	public void editsOwnRecord() {
		signIn();
		XiangMuSuiFangJiLu a = open(PATIENT, 4);
		ListView list = list(a);
		// Row 1 is another doctor's record, so tapping it must start nothing.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertNull(shadowOf(a).getNextStartedActivity());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent edit = nextStarted(a);
		// Row 0 is the own record 8004; tapping it opens the editor with type 1 and the record's
		// current content.
		assertEquals(1, edit.getIntExtra("type", 0));
		AddOrModifySuiFangJiLu editor = start(AddOrModifySuiFangJiLu.class, edit);
		assertEquals("复诊：夜间低血糖一次，嘱睡前加餐。", ((TextView) editor.findViewById(R.id.et_content)).getText().toString());
		((TextView) editor.findViewById(R.id.et_content)).setText("复诊：夜间低血糖一次，已减量。");
		editor.findViewById(R.id.tv_add_or_modify_xiang_mu_sui_fang_ji_lu_save).performClick();
		shadowOf(a).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		waitFor(() -> "复诊：夜间低血糖一次，已减量。".equals(serverRecord("id", "8004").get("content").getAsString()));
		// The edited record keeps its place at the top of the list.
		waitFor(() -> row(a, "复诊：夜间低血糖一次，已减量。") == 0);
	}

	/** Long-presses row i and taps the dialog's delete */
	private static void delete(XiangMuSuiFangJiLu a, int i) {
		ListView list = list(a);
		// Calls the long-click listener directly, with row i's view built from the adapter.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Tapping the first child of the dialog's content view deletes the record, and must also
		// dismiss the dialog.
		assertTrue(dialog instanceof DeleteDialog && dialog.isShowing());
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertFalse(dialog.isShowing());
	}

	/** A long press on one's own record deletes it through the dialog; one deleted offline is sent on the next visit */
	@Test
	public void deletesOwnRecord() {
		signIn();
		XiangMuSuiFangJiLu a = open(PATIENT, 4);
		ListView list = list(a);
		// A long press on another doctor's record (row 1) returns false.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1));
		delete(a, 0);
		// Row 0 was 8004, so three rows remain and the server must mark 8004 deleted.
		assertEquals(3, list.getAdapter().getCount());
		waitFor(() -> serverRecord("id", "8004").get("deleted").getAsBoolean());

		server.setFailing(true);
		// With the server failing, row 2 of the three remaining is 8003, behind 李芳's and the
		// centre's records, so its delete cannot reach the server yet.
		delete(a, 2);
		settle(500);
		assertFalse(serverRecord("id", "8003").get("deleted").getAsBoolean());
		server.setFailing(false);
		a.finish();
		// On the next visit only two rows load, and the pending delete of 8003 is sent.
		XiangMuSuiFangJiLu again = open(PATIENT, 2);
		waitFor(() -> serverRecord("id", "8003").get("deleted").getAsBoolean());
		assertEquals(List.of("李芳:会诊意见：注意监测血压。", "随访中心:随访中心电话回访：患者按时用药。"), contents(again));
	}

	/** 从编辑页回来重读本地表时，新数据读好之前列表仍是原来的行 */
	@Test
	public void listKeepsRowsWhileReloading() {
		signIn();
		XiangMuSuiFangJiLu a = open(PATIENT, 4);
		List<String> shown = contents(a);
		a.findViewById(R.id.llinear_add_record).performClick();
		Intent add = nextStarted(a);
		// 后台读库的队列先占住
		CountDownLatch held = holdBackgroundQueue();
		try {
			shadowOf(a).receiveResult(add, 1, new Intent());
			// While the reload is held, the list must still show the rows captured before it.
			assertEquals(shown, contents(a));
		} finally {
			// Released in finally so a failing assertion does not leave the queue blocked for
			// later tests.
			held.countDown();
		}
	}

	/** 服务器回错误（别的设备上移除了这位患者）时，关掉加载框，列出本地表里的记录 */
	@Test
	public void listsLocalRecordsWhenServerRefuses() {
		signIn();
		// The first open fills the local table; after removeLinks, the second open gets a refusal
		// and must still list those four rows.
		open(PATIENT, 4).finish();
		removeLinks(PATIENT);
		open(PATIENT, 4);
		// The loading dialog must be closed even though the fetch was refused.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 本地改过、还没传上去的记录，删除时服务器上的也删掉 */
	@Test
	public void deletesRecordWithPendingEdit() {
		signIn();
		XiangMuSuiFangJiLu a = open(PATIENT, 4);
		ListView list = list(a);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent edit = nextStarted(a);
		AddOrModifySuiFangJiLu editor = start(AddOrModifySuiFangJiLu.class, edit);
		((TextView) editor.findViewById(R.id.et_content)).setText("复诊：已减量。");
		// The edit is saved while the server fails, so record 8004 changes locally and its upload
		// stays pending.
		server.setFailing(true);
		editor.findViewById(R.id.tv_add_or_modify_xiang_mu_sui_fang_ji_lu_save).performClick();
		shadowOf(a).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		waitFor(() -> row(a, "复诊：已减量。") == 0);
		settle(500);
		server.setFailing(false);
		// Deleting the row that holds the pending edit must still mark 8004 deleted on the server
		// once it answers again.
		delete(a, 0);
		waitFor(() -> serverRecord("id", "8004").get("deleted").getAsBoolean());
	}
}
