/*
 * Tests TaskAuthActivity against the fake server: the list of patients waiting for authorization,
 * and opening one patient's plans in YongYaoFangAn. They also cover the empty state after every
 * pending list is cleared and the screen resumes, and the loading dialog being closed when the
 * activity is destroyed mid-load. The row helper is shared from TaskCallActivityTest.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.norrifen.yhd.activity.TaskCallActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 续方授权任务：列出待授权的患者，点开患者的用药方案 */
public class TaskAuthActivityTest extends JobTestBase {

	@Test
	public void authorizationTaskOpensThePatientsPlans() {
		signIn();
		ActivityController<TaskAuthActivity> c = Robolectric.buildActivity(TaskAuthActivity.class, null).setup();
		TaskAuthActivity a = c.get();
		View list = a.findViewById(R.id.lv_taskWait);
		// The list counts as loaded once its last patient appears.
		waitFor(() -> texts(list).contains("刘洋"));
		List<String> texts = texts(list);
		assertTrue(texts.contains("续方授权") && texts.contains("张伟") && texts.contains("王强"));
		row(list, "王强").findViewById(R.id.tv_taskSickDo).performClick();
		Intent plans = nextStarted(a);
		assertEquals(YongYaoFangAn.class.getName(), plans.getComponent().getClassName());
		assertEquals("1602231000000103", plans.getStringExtra("patientId"));

		// 全部授权后回到列表：空了，显示暂无授权任务
		synchronized (server.data()) {
			for (JsonElement t : server.data().getAsJsonArray("tasks")) {
				// asList() is a live view of the Gson array, so clearing it empties the server
				// data. pause().resume() then makes the screen fetch again.
				t.getAsJsonObject().getAsJsonArray("pending").asList().clear();
			}
		}
		c.pause().resume();
		waitFor(() -> a.findViewById(R.id.llayout_noAuthTask).getVisibility() == View.VISIBLE);
		assertTrue(texts(list).isEmpty());
	}

	@Test
	public void leavingWhileLoadingClosesTheDialog() {
		signIn();
		// 按住服务器：任务还没取回就离开
		Dialog loading;
		// Holding the lock keeps the server from answering, so the loading dialog is still showing
		// when the activity is destroyed.
		synchronized (server.data()) {
			ActivityController<TaskAuthActivity> c = Robolectric.buildActivity(TaskAuthActivity.class, null).setup();
			loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			c.pause().stop().destroy();
		}
		assertFalse(loading.isShowing());
		// Lets the held request finish before the next test runs.
		settle(300);
	}
}
