/*
 * Walks the task-sending flow twice against the test server. First a glucose-test task is chosen
 * on TaskChooseActivity and sent to a whole patient group; then a return-visit task with typed
 * text is sent to one patient picked from group 3. Setup signs in and waits for the patient-list
 * sync so the send screen has groups to show, and pushed reads back what the server stored for
 * each task type.
 */
package com.norrifen.yhd.activity;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.utils.SMAsyncUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** 给所选患者发测血糖任务或回访任务 */
public class TaskSendDoActivityTest extends JobTestBase {

	@Before
	public void signInAndSyncPatients() {
		signIn();
		// 患者列表先由患者标签页同步进本地库
		final boolean[] done = new boolean[1];
		// The callback only sets a flag, and waitFor blocks until it does, so the local patient
		// table is filled before any test opens the send screen.
		SMAsyncUtils.getPatientList(RuntimeEnvironment.getApplication(), () -> done[0] = true);
		waitFor(() -> done[0]);
	}

	@Test
	public void sendsGlucoseTestToAGroupAndReturnVisitWithText() {
		TaskChooseActivity choose = start(TaskChooseActivity.class, null);
		choose.findViewById(R.id.relayout_taskChooseCeXT).performClick();
		choose.findViewById(R.id.tv_taskChooseNext).performClick();
		TaskSendDoActivity send = start(TaskSendDoActivity.class, nextStarted(choose));
		// Sending before any patient is chosen must push nothing and keep the screen open;
		// settle(300) gives a late request time to appear before the count is checked.
		send.findViewById(R.id.tv_taskDoSend2).performClick();
		settle(300);
		assertEquals(0, pushed("test").size());
		assertFalse(send.isFinishing());

		assertEquals("(2)", ((TextView) send.findViewById(R.id.tv_taskSickGroup1)).getText().toString());
		// Ticking the group's select-all box chooses both of its patients, and the send button's
		// count reflects that.
		send.findViewById(R.id.cbx_taskSickGroup1qx).performClick();
		settle(100);
		assertEquals("发送(2)", ((TextView) send.findViewById(R.id.tv_taskDoSend)).getText().toString());
		send.findViewById(R.id.tv_taskDoSend).performClick();
		waitFor(() -> "已发送！".equals(ShadowToast.getTextOfLatestToast()));
		List<String> test = pushed("test");
		assertEquals(2, test.size());
		assertEquals("1602231000000101 请在接下来的7天内按照监测方案测量血糖，并及时记录测量结果。", test.get(0));
		// A successful send leaves for MainTabActivity, which is why a fresh TaskChooseActivity is
		// started for the second flow.
		assertEquals(MainTabActivity.class.getName(), nextStarted(send).getComponent().getClassName());

		TaskChooseActivity choose2 = start(TaskChooseActivity.class, null);
		choose2.findViewById(R.id.relayout_taskChooseHuiFang).performClick();
		choose2.findViewById(R.id.tv_taskChooseNext).performClick();
		// Tapping next with empty return-visit text is refused with this toast, so no send screen
		// is started yet.
		assertEquals("请输入回访内容", ShadowToast.getTextOfLatestToast());
		((EditText) choose2.findViewById(R.id.et_taskChooseHuiFang)).setText("下周三上午复诊");
		choose2.findViewById(R.id.tv_taskChooseNext).performClick();
		TaskSendDoActivity send2 = start(TaskSendDoActivity.class, nextStarted(choose2));
		send2.findViewById(R.id.relayout_taskSickGroup3).performClick();
		ListView group3 = (ListView) send2.findViewById(R.id.lv_taskSickGroup3);
		// Expanding group 3 fills its list, so the test waits for its single row before clicking
		// it.
		waitFor(() -> group3.getChildCount() == 1);
		group3.performItemClick(group3.getChildAt(0), 0, 0);
		settle(100);
		send2.findViewById(R.id.tv_taskDoSend2).performClick();
		waitFor(() -> pushed("return").size() == 1);
		assertEquals("1602231000000104 下周三上午复诊", pushed("return").get(0));
	}

	/** 服务器上某类已发给患者的任务："患者id 内容" */
	private List<String> pushed(String type) {
		List<String> out = new ArrayList<String>();
		// Reads under the lock on server.data(), as every server read in these tests does, so the
		// array is not walked while it changes. Each matching entry becomes "patientId content",
		// e.g. "1602231000000104 下周三上午复诊".
		synchronized (server.data()) {
			JsonArray tasks = server.data().getAsJsonArray("pushedTasks");
			for (JsonElement e : tasks) {
				JsonObject t = e.getAsJsonObject();
				if (type.equals(t.get("type").getAsString())) {
					out.add(t.get("patientId").getAsString() + " " + t.get("content").getAsString());
				}
			}
		}
		return out;
	}
}
