/*
 * Tests TaskWaitActivity's to-do list: one row per task type, carrying out a task for chosen
 * patients, and the call-task flow of dialing, marking done, recording a failure reason and taking
 * a patient out of the group. Setup signs in, syncs patients and builds the activity through an
 * ActivityController kept in a field, so tests can replay lifecycle steps. It then waits until a
 * known patient's name appears. Outcomes are checked on the server's tasks and links arrays,
 * through task and done, and are read under the server.data() lock.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SMAsyncUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.norrifen.yhd.activity.TaskCallActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 待办任务：各类任务、代患者执行、拨打电话任务里的拨打、完成、未完成原因和退组 */
@Config(qualifiers = "h2000dp")
public class TaskWaitActivityTest extends JobTestBase {

	/**
	 * Patient ids of 张伟 and 陈静, the two patients of call task 5003 that the call tests act on.
	 */
	private static final String ZHANG = "1602231000000101";
	private static final String CHEN = "1602231000000105";

	/**
	 * Kept so tests can pause, resume, restart or destroy the same activity; the tests rely on a
	 * pause followed by a resume to reload the list.
	 */
	private ActivityController<TaskWaitActivity> controller;
	private TaskWaitActivity wait;
	private View list;

	@Before
	public void openWaitingTasks() {
		signIn();
		final boolean[] done = new boolean[1];
		SMAsyncUtils.getPatientList(RuntimeEnvironment.getApplication(), () -> done[0] = true);
		waitFor(() -> done[0]);
		controller = Robolectric.buildActivity(TaskWaitActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TaskWaitActivity.class)).setup();
		wait = controller.get();
		list = wait.findViewById(R.id.lv_taskWait);
		// The list fills asynchronously; once 陈静 appears, the call task's patients are laid out
		// and can be looked up by name.
		waitFor(() -> texts(list).contains("陈静"));
	}

	@Test
	public void listsARowPerTaskType() {
		List<String> texts = texts(list);
		// 类型 0 到 5 各一行
		for (String name : new String[] { "入组第一周血糖监测", "请提醒患者按监测方案测血糖", "续方授权", "电话随访", "糖尿病自我管理问卷", "提醒患者按时复诊" }) {
			assertTrue(name, texts.contains(name));
		}
		assertEquals(7, ((ListView) list).getAdapter().getCount());
	}

	@Test
	public void carriesOutATaskForChosenPatients() {
		row(list, "请提醒患者按监测方案测血糖").findViewById(R.id.tv_taskDo).performClick();
		TaskWaitDoActivity doing = start(TaskWaitDoActivity.class, nextStarted(wait));
		// The do screen opens with both of the task's patients chosen, hence "发送(2)".
		assertEquals("发送(2)", ((TextView) doing.findViewById(R.id.tv_taskDoSend)).getText().toString());
		ListView sick = (ListView) doing.findViewById(R.id.lv_taskDoSickList);
		View li = row(sick, "李娜");
		// Tapping 李娜's row toggles that patient, leaving one chosen, as the "发送任务(1)" label then
		// shows.
		sick.performItemClick(li, sick.indexOfChild(li), 0);
		settle(100);
		assertEquals("发送任务(1)", ((TextView) doing.findViewById(R.id.tv_taskDoSend2)).getText().toString());
		doing.findViewById(R.id.tv_taskDoSend2).performClick();
		waitFor(doing::isFinishing);
		assertEquals("已发送！", ShadowToast.getTextOfLatestToast());
		JsonObject task = task("5002");
		// After the send, task 5002 keeps one patient pending and records the other under done.
		// Both are read from a deep copy of the server's task.
		assertEquals("[\"1602231000000102\"]", task.get("pending").toString());
		assertEquals("1602231000000104", task.getAsJsonArray("done").get(0).getAsJsonObject().get("patientId").getAsString());
	}

	@Test
	public void callingFromACallTaskCountsTheCall() {
		View zhang = callRow("张伟");
		zhang.findViewById(R.id.tv_taskSickDo).performClick();
		Intent i = nextStarted(wait);
		assertEquals(FreeCallActivity.class.getName(), i.getComponent().getClassName());
		FreeCallActivity call = start(FreeCallActivity.class, i);
		assertEquals("张伟", ((TextView) call.findViewById(R.id.tv_freeCallName)).getText().toString());
		call.findViewById(R.id.tv_freeCallDo).performClick();
		// The call screen hands off to the dialer with a tel: URI built from the patient's number.
		assertEquals("tel:13900000001", nextStarted(call).getDataString());

		// Replays returning from the dialer: restart and resume reload the list, which now reads
		// the stored call count.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> texts(callRow("张伟")).contains("已拨打1次"));
		View again = callRow("张伟");
		// Once a call is counted, the call button hides and the follow-up buttons layout shows
		// instead.
		assertEquals(View.GONE, again.findViewById(R.id.tv_taskSickDo).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.llayout_taskSickCallEd).getVisibility());
	}

	@Test
	public void marksACallDoneOrRecordsWhyItFailed() {
		calledOnce(ZHANG);
		calledOnce(CHEN);
		callRow("张伟").findViewById(R.id.tv_taskSickFinsih).performClick();
		// Finishing the call removes 张伟 from the call task's row, while 陈静 stays listed.
		waitFor(() -> !texts(row(list, "电话随访")).contains("张伟"));
		assertTrue(texts(row(list, "电话随访")).contains("陈静"));

		callRow("陈静").findViewById(R.id.tv_taskSickUndone).performClick();
		TaskCallFailActivity fail = start(TaskCallFailActivity.class, nextStarted(wait));
		fail.findViewById(R.id.tv_sickBeiZhuSave).performClick();
		// An empty reason is refused with this toast.
		assertEquals("原因不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) fail.findViewById(R.id.et_sickBeiZhuInput)).setText("无人接听，留言\"明天再打\"");
		fail.findViewById(R.id.tv_sickBeiZhuSave).performClick();
		waitFor(fail::isFinishing);
		JsonObject task = task("5003");
		assertEquals(0, task.getAsJsonArray("pending").size());
		// done strips the varying time field, so these strings compare whole. A finished call
		// stores isComplete "1" and an empty reason; a failed one stores "-1" and the typed
		// reason, with its quotes escaped as \" in JSON.
		assertEquals("{\"patientId\":\"1602231000000101\",\"isComplete\":\"1\",\"reason\":\"\"}", done(task, 0));
		assertEquals("{\"patientId\":\"1602231000000105\",\"isComplete\":\"-1\",\"reason\":\"无人接听，留言\\\"明天再打\\\"\"}", done(task, 1));
	}

	@Test
	public void takesAPatientOutWithAReason() {
		calledOnce(CHEN);
		callRow("陈静").findViewById(R.id.tv_taskSickTuiZu).performClick();
		TaskCallQuitActivity quit = start(TaskCallQuitActivity.class, nextStarted(wait));
		quit.findViewById(R.id.tv_taskCallQuitSave).performClick();
		// Saving without a chosen reason is refused.
		assertEquals("请选择退组原因", ShadowToast.getTextOfLatestToast());
		((RadioButton) find(quit.findViewById(R.id.rg_taskCallQuitReason), "拒访")).performClick();
		quit.findViewById(R.id.tv_taskCallQuitSave).performClick();
		waitFor(quit::isFinishing);
		assertFalse(task("5003").get("pending").toString().contains(CHEN));
		synchronized (server.data()) {
			for (JsonElement e : server.data().getAsJsonArray("links")) {
				JsonObject link = e.getAsJsonObject();
				// Only the link that joins 陈静 to a call must carry status 2 and the chosen quit
				// reason.
				if (link.get("patientId").getAsString().equals(CHEN) && link.has("call")) {
					assertEquals(2, link.getAsJsonObject("call").get("status").getAsInt());
					assertEquals("拒访", link.getAsJsonObject("call").get("quitReason").getAsString());
				}
			}
		}
	}

	@Test
	public void leavingWhileLoadingClosesTheDialog() {
		// 按住服务器：任务还没取回就离开
		Dialog loading;
		// Holding the server.data() monitor keeps the task fetch started by the resume unanswered
		// while the activity is destroyed.
		synchronized (server.data()) {
			controller.pause().resume();
			loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			controller.pause().stop().destroy();
		}
		// Checked after the lock is released: destroying the activity must already have dismissed
		// the loading dialog.
		assertFalse(loading.isShowing());
		// Gives the released response time to arrive after destroy, before the test ends.
		settle(300);
	}

	/** 电话随访任务里这位患者的一行 */
	private View callRow(String name) {
		// Finds the call-task row by its title, then the patient's row inside it.
		return row(row(list, "电话随访"), name);
	}

	/** 已经从这个电话任务拨打过一次，重新载入列表后显示后续按钮 */
	private void calledOnce(String patientId) {
		// Stores a call count of 1 for this patient under task 5003, the same count a call made
		// from that task leaves. The pause-resume then reloads the list so the buttons for a
		// called patient appear.
		LxPreferenceCenter.getInstance().saveFreeCallNum(wait, "5003", patientId, 1);
		controller.pause().resume();
		settle(300);
	}

	private JsonObject task(String taskId) {
		// Returns a deep copy so callers can inspect the task after the lock is released; returns
		// null when no task has that id.
		synchronized (server.data()) {
			for (JsonElement e : server.data().getAsJsonArray("tasks")) {
				if (e.getAsJsonObject().get("taskId").getAsString().equals(taskId)) {
					return e.getAsJsonObject().deepCopy();
				}
			}
		}
		return null;
	}

	private static String done(JsonObject task, int i) {
		// Copies before removing time so the task object passed in is left unchanged.
		JsonObject d = task.getAsJsonArray("done").get(i).getAsJsonObject().deepCopy();
		d.remove("time");
		return d.toString();
	}
}
