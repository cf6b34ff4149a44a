/*
 * Tests the call-task screens against the fake server. TaskCallActivity lists patients on three
 * tabs: unfinished, finished and quit. From the unfinished detail the tests dial, mark tasks done,
 * take the patient out with a reason, and open the patient file. The finished and quit details are
 * checked too. A sign-in runs before each test. The helpers find a list row by its text and click
 * it. callStatus reads the patient's call object from the server links, where status is 0
 * unfinished, 1 done and 2 quit, as the tests show.
 */
package com.norrifen.yhd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.utils.LxPreferenceCenter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 拨打任务：三个标签页、未完成任务详情、拨打、完成、已完成详情、退组、患者档案 */
public class TaskCallActivityTest extends JobTestBase {

	private static final String ZHANG = "1602231000000101"; // 张伟：未完成，两项任务两条通话记录

	@Before
	public void signInFirst() {
		signIn();
	}

	@Test
	public void threeTabsListPatientsByStatus() {
		TaskCallActivity a = start(TaskCallActivity.class, null);
		// Waiting for both names makes sure the unfinished tab has loaded.
		waitFor(() -> rows(a).contains("张伟") && rows(a).contains("刘洋"));
		assertTrue(rows(a).contains("去打电话"));
		a.findViewById(R.id.rb_taskCallType_finish).performClick();
		waitFor(() -> rows(a).contains("李娜"));
		assertTrue(rows(a).contains("查看记录"));
		assertTrue(!rows(a).contains("张伟"));
		a.findViewById(R.id.rb_taskCallType_quit).performClick();
		waitFor(() -> rows(a).contains("王强") && rows(a).contains("陈静"));
	}

	@Test
	public void openTaskShowsTasksAndCallRecords() {
		Activity d = openUnfinished();
		assertEquals("张伟", ((TextView) d.findViewById(R.id.tv_taskCallDetail_sickName)).getText().toString());
		List<String> texts = texts(d.findViewById(R.id.lv_taskCallDetail_taskList));
		assertTrue(texts.contains("血糖回访") && texts.contains("用药回访"));
		assertEquals(2, ((ListView) d.findViewById(R.id.lv_taskCallDetail_callList)).getAdapter().getCount());
		assertTrue(texts(d.findViewById(R.id.lv_taskCallDetail_callList)).contains("185 秒"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_taskCallDetail_callList_top).getVisibility());
	}

	@Test
	public void callButtonDialsThePatient() {
		Activity d = openUnfinished();
		d.findViewById(R.id.tv_taskCallDetail_call).performClick();
		Intent i = nextStarted(d);
		assertEquals(TaskCallFreeCallActivity.class.getName(), i.getComponent().getClassName());
		Activity call = start(TaskCallFreeCallActivity.class, i);
		assertEquals("13900000001", ((TextView) call.findViewById(R.id.tv_freeCallMobile)).getText().toString());
		call.findViewById(R.id.tv_freeCallDo).performClick();
		Intent dial = nextStarted(call);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
	}

	@Test
	public void markingTasksDoneMovesThePatientToFinished() {
		Activity d = openUnfinished();
		d.findViewById(R.id.tv_taskCallDetail_do).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's confirm button is found by its text inside the decor view.
		find(dialog.getWindow().getDecorView(), "确定").performClick();
		waitFor(d::isFinishing);
		assertEquals(1, callStatus(ZHANG).get("status").getAsInt());

		TaskCallActivity a = start(TaskCallActivity.class, null);
		waitFor(() -> rows(a).contains("刘洋"));
		assertTrue(!rows(a).contains("张伟"));
		a.findViewById(R.id.rb_taskCallType_finish).performClick();
		waitFor(() -> rows(a).contains("张伟"));
	}

	@Test
	public void finishedTaskShowsItsBatchesAndCallRecords() {
		TaskCallActivity a = start(TaskCallActivity.class, null);
		a.findViewById(R.id.rb_taskCallType_finish).performClick();
		waitFor(() -> rows(a).contains("李娜"));
		Activity d = start(TaskCallDetailFinishActivity.class, clickRow(a, "李娜"));
		ListView batches = (ListView) d.findViewById(R.id.lv_taskCallDetail_taskList);
		// Counts laid-out children instead of adapter items. With two batches, child 0 is the
		// newest.
		waitFor(() -> batches.getChildCount() == 2);
		View newest = batches.getChildAt(0);
		List<String> texts = texts(newest);
		assertTrue(texts.contains("询问餐后血糖") && texts.contains("饮食回访") && texts.contains("260 秒"));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.tv_taskCallDetail_callList_top).getVisibility());
	}

	@Test
	public void patientTakenOutWithAReasonShowsInQuitTab() {
		Activity d = openUnfinished();
		d.findViewById(R.id.tv_taskCallDetail_quit).performClick();
		Activity q = start(TaskCallSickQuitActivity.class, nextStarted(d));
		// Saving without a reason shows a toast and leaves the server status at 0.
		q.findViewById(R.id.tv_sickBeiZhuSave).performClick();
		assertEquals("请选择退组原因", ShadowToast.getTextOfLatestToast());
		assertEquals(0, callStatus(ZHANG).get("status").getAsInt());

		// The second option uploads the reason 要求退组 and status 2.
		q.findViewById(R.id.relayout_taskcall_quit2).performClick();
		q.findViewById(R.id.tv_sickBeiZhuSave).performClick();
		Intent shown = nextStarted(q);
		assertEquals(TaskCallDetailQuitActivity.class.getName(), shown.getComponent().getClassName());
		JsonObject call = callStatus(ZHANG);
		assertEquals(2, call.get("status").getAsInt());
		assertEquals("要求退组", call.get("quitReason").getAsString());

		TaskCallActivity a = start(TaskCallActivity.class, null);
		a.findViewById(R.id.rb_taskCallType_quit).performClick();
		waitFor(() -> rows(a).contains("张伟"));
		Activity detail = start(TaskCallDetailQuitActivity.class, clickRow(a, "张伟"));
		// The quit detail joins the 已退组- prefix with the reason.
		assertEquals("已退组-要求退组", ((TextView) detail.findViewById(R.id.tv_taskCallDetail_sickQuitReason)).getText().toString());
		assertEquals("待确认", ((TextView) detail.findViewById(R.id.tv_taskCallDetail_sickQuitState)).getText().toString());
	}

	@Test
	public void patientFileOpensItsScreens() {
		Activity d = openUnfinished();
		d.findViewById(R.id.relayout_taskCallDetail_sick).performClick();
		Activity file = start(TaskCallSickDetailActivity.class, nextStarted(d));
		TextView name = (TextView) file.findViewById(R.id.tv_sickDetailName);
		waitFor(() -> "张伟".equals(name.getText().toString()));
		// 档案一开就取来患者自己的控糖目标，血糖记录按它着色
		waitFor(() -> "6.5,7.0,9.0,10.0,10.0".equals(LxPreferenceCenter.getInstance().getPatientBgTarget(file, ZHANG)));
		// rows and screens pair up by index.
		int[] rows = { R.id.relayout_sickDetailInfo, R.id.relayout_sickDetailXueTang, R.id.relayout_sickDetailYongYao,
				R.id.relayout_sickDetailJianCe, R.id.relayout_sickDetailMuBiao, R.id.relayout_sickDetailBingLi };
		Class<?>[] screens = { SickInfoActivity.class, QuanBuXueTangLiShi2.class, YongYaoFangAn.class,
				JianCeFangAnActivity.class, SickKongTangMuBiaoActivity.class, SickBingLiActivity.class };
		for (int i = 0; i < rows.length; i++) {
			file.findViewById(rows[i]).performClick();
			Intent next = nextStarted(file);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			Bundle b = next.getBundleExtra("data");
			// The patient id is taken, in order, from a patientId extra, from the ModelPatient
			// under "sick" in the "data" bundle, or from patientId in that bundle.
			String id = next.hasExtra("patientId") ? next.getStringExtra("patientId")
					: b.containsKey("sick") ? ((ModelPatient) b.getSerializable("sick")).getPatientId() : b.getString("patientId");
			assertEquals(ZHANG, id);
		}
	}

	/** 从未完成标签页点开张伟 */
	private Activity openUnfinished() {
		TaskCallActivity a = start(TaskCallActivity.class, null);
		waitFor(() -> rows(a).contains("张伟"));
		Intent i = clickRow(a, "张伟");
		assertEquals(TaskCallDetailUnfinishActivity.class.getName(), i.getComponent().getClassName());
		Activity d = start(TaskCallDetailUnfinishActivity.class, i);
		ListView records = (ListView) d.findViewById(R.id.lv_taskCallDetail_callList);
		// A non-null records adapter shows the detail has finished loading.
		waitFor(() -> records.getAdapter() != null);
		return d;
	}

	private static Intent clickRow(Activity a, String name) {
		ListView lv = (ListView) a.findViewById(R.id.lv_taskCallList);
		View row = row(lv, name);
		// The row's index among the ListView's children is passed as the position. It equals the
		// adapter position while the list shows its first row at the top.
		lv.performItemClick(row, lv.indexOfChild(row), 0);
		return nextStarted(a);
	}

	private static List<String> rows(Activity a) {
		View lv = a.findViewById(R.id.lv_taskCallList);
		// Gives an empty list while the view is missing, so waitFor predicates can poll safely.
		return lv == null ? new ArrayList<String>() : texts(lv);
	}

	/**
	 * Takes the first link for the patient that has a call object, whatever its doctor. deepCopy
	 * keeps the returned object unchanged after the lock is released.
	 */
	private JsonObject callStatus(String patientId) {
		synchronized (server.data()) {
			for (JsonElement e : server.data().getAsJsonArray("links")) {
				JsonObject link = e.getAsJsonObject();
				if (link.get("patientId").getAsString().equals(patientId) && link.has("call")) {
					return link.getAsJsonObject("call").deepCopy();
				}
			}
		}
		return null;
	}

	/** 列表里写着 name 的那一行 */
	static View row(View root, String name) {
		// Climbs from the view holding the text until its parent is the ListView. That view is the
		// row.
		View v = find(root, name);
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}
}
