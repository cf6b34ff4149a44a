/*
 * Tests for the patient tab (tab 0). openTab signs in, builds the main screen through a kept
 * controller and waits until the synced all-patients list has rows. Helpers read names and row
 * text from list adapters, fetch a patient's copy from the local database, and fetch the server's
 * link JSON for the signed-in doctor. Tests change links on the server while holding the server
 * data lock, or change rows in the local database, then pause and resume the controller to start a
 * sync. They then check both sides, since changes travel both ways: server edits are pulled first,
 * and pending local edits are pushed a second later.
 */
package com.norrifen.yhd.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.MainTabActivity;
import com.norrifen.yhd.activity.SickAddActivity;
import com.norrifen.yhd.activity.SickDetailActivity;
import com.norrifen.yhd.activity.SickNewActivity;
import com.norrifen.yhd.activity.SickSearchActivity;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.utils.DBUtils;
import com.norrifen.yhd.view.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 患者页（MainTabActivity 的 tab 0）：同步后的全部患者、排序、分组、新患者、搜索，以及双向同步。 */
public class SickFragmentPageTest extends JobTestBase {

	/**
	 * Set by openTab; later used to pause and resume, which starts a new sync.
	 */
	private ActivityController<MainTabActivity> controller;

	/** 登录后打开主界面，等患者页同步完、列表出来 */
	private MainTabActivity openTab() {
		signIn();
		controller = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)).setup();
		MainTabActivity main = controller.get();
		// The list fills only after the sync; count gives 0 until then, so the wait can poll
		// without a null check.
		waitFor(() -> count(main, R.id.lv_sickAllList) > 0);
		return main;
	}

	private static int count(MainTabActivity main, int id) {
		ListView lv = main.findViewById(id);
		// 0 while the view is not inflated or has no adapter yet.
		return lv == null || lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Every adapter these tests read holds ModelPatient items.
			names.add(((ModelPatient) lv.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static PopupWindow popup() {
		// The latest popup is the sort menu that the last click opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String rowText(ListView lv, int position, int id) {
		// getView with a null convertView builds a fresh row, which needs no layout pass on the
		// ListView.
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ModelPatient local(String patientId) {
		List<ModelPatient> list = new ArrayList<ModelPatient>();
		// searchIDPatientList fills the given list; an empty list gives null, which the tests read
		// as no stored patient.
		DBUtils.searchIDPatientList(list, patientId);
		return list.isEmpty() ? null : list.get(0);
	}

	private static JsonObject link(String patientId) {
		for (JsonElement e : server.data().getAsJsonArray("links")) {
			JsonObject link = e.getAsJsonObject();
			// Only links for doctor 1512081000000101 count. The result is null when there is none,
			// and callers that use it unchecked expect the link to exist.
			if (link.get("doctorId").getAsString().equals("1512081000000101")
					&& link.get("patientId").getAsString().equals(patientId)) {
				return link;
			}
		}
		return null;
	}

	@Test
	public void allPatientsAfterTheSyncWithoutTheExample() {
		MainTabActivity main = openTab();
		ListView lv = main.findViewById(R.id.lv_sickAllList);
		// Seven patients in name order; the example patient is left out because there are real
		// ones.
		assertEquals(Arrays.asList("刘洋", "孙丽", "张伟", "李娜", "王强", "赵磊", "陈静"), names(lv));
		// Under the default sort the number column shows the phone.
		assertEquals("13900000004", rowText(lv, 0, R.id.tv_sickItemNum));
		// 示例患者在表里，只是在有别的患者时不显示
		assertEquals("示例患者", local("1602231000006850").getName());
	}

	@Test
	public void fourSorts() {
		MainTabActivity main = openTab();
		ListView lv = main.findViewById(R.id.lv_sickAllList);
		TextView style = main.findViewById(R.id.tv_sickAllRank);
		// rows, firsts, numbers and ranks are indexed together: menu row i sets label ranks[i],
		// the expected first patient and what the number column shows.
		int[] rows = { R.id.sickrank_layout1, R.id.sickrank_layout2, R.id.sickrank_layout3 };
		String[] firsts = { "张伟", "张伟", "刘洋" };
		String[] numbers = { "MZ1001", "DA2001", "13900000004" };
		String[] ranks = main.getResources().getStringArray(R.array.sickrank_str);
		for (int i = 0; i < rows.length; i++) {
			// The popup closes after each choice, so it is opened again every round.
			main.findViewById(R.id.llayout_sickAllRank).performClick();
			PopupWindow popup = popup();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(rows[i]).performClick();
			// The looper is given time so the new sort takes effect before the list is read.
			settle(50);
			assertEquals(ranks[i], style.getText().toString());
			assertEquals(firsts[i], names(lv).get(0));
			assertEquals(numbers[i], rowText(lv, 0, R.id.tv_sickItemNum));
			if (i == 0) {
				// 病历号按字母数字排，空号排最后
				assertEquals(Arrays.asList("张伟", "王强", "赵磊", "孙丽", "李娜", "刘洋", "陈静"), names(lv));
			}
		}

		// 最近查看：看过的排在最前
		lv.performItemClick(null, names(lv).indexOf("陈静"), 0);
		// Opening the detail page records the view that the fourth sort ranks first.
		assertEquals(SickDetailActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.llayout_sickAllRank).performClick();
		// The fourth menu row goes with ranks[3].
		popup().getContentView().findViewById(R.id.sickrank_layout4).performClick();
		settle(50);
		assertEquals(ranks[3], style.getText().toString());
		assertEquals("陈静", names(lv).get(0));
	}

	/** 选好排序，看一位患者再回来，同步之后还是那个排序 */
	@Test
	public void sortStaysAfterReturningFromAPatient() {
		MainTabActivity main = openTab();
		main.findViewById(R.id.llayout_sickAllRank).performClick();
		popup().getContentView().findViewById(R.id.sickrank_layout1).performClick();
		settle(50);
		ListView lv = main.findViewById(R.id.lv_sickAllList);
		lv.performItemClick(null, names(lv).indexOf("陈静"), 0);
		nextStarted(main);
		synchronized (server.data()) {
			// changed is set just past the current time, so the removal is stamped later than the
			// data the device already holds.
			link("1602231000000106").addProperty("removed", true); // 这期间别的设备上移除了赵磊
			link("1602231000000106").addProperty("changed", System.currentTimeMillis() + 1);
		}

		// Resuming stands for coming back from the patient page, and it starts a sync.
		controller.pause().resume();
		// Once the removed patient is gone from the local database, the sync has been applied.
		waitFor(() -> local("1602231000000106") == null);
		lv = main.findViewById(R.id.lv_sickAllList);
		// The label still shows sort 0, and the list keeps record-number order without the removed
		// patient.
		assertEquals(main.getResources().getStringArray(R.array.sickrank_str)[0], text(main, R.id.tv_sickAllRank));
		assertEquals(Arrays.asList("张伟", "王强", "孙丽", "李娜", "刘洋", "陈静"), names(lv));
	}

	@Test
	public void groupsWithCountsAndNewPatients() {
		MainTabActivity main = openTab();
		main.findViewById(R.id.rb_sickGroup).performClick();
		// The group views exist only after switching to the group view.
		waitFor(() -> main.findViewById(R.id.tv_sickGroup0) != null);
		int[] counts = { R.id.tv_sickGroup0, R.id.tv_sickGroup1, R.id.tv_sickGroup2, R.id.tv_sickGroup3,
				R.id.tv_sickGroup4, R.id.tv_sickGroup5 };
		// Six group counts adding up to 7, one for each patient.
		String[] expected = { "1", "2", "1", "1", "1", "1" };
		for (int i = 0; i < counts.length; i++) {
			assertEquals(expected[i], ((TextView) main.findViewById(counts[i])).getText().toString());
		}
		View newRow = main.findViewById(R.id.relayout_sickGroupNew);
		ViewGroup holder = (ViewGroup) newRow.getParent();
		BadgeView badge = null;
		for (int i = 0; i < holder.getChildCount(); i++) {
			// The new-patient badge is a sibling of the row; the last BadgeView under that parent
			// is kept.
			if (holder.getChildAt(i) instanceof BadgeView) {
				badge = (BadgeView) holder.getChildAt(i);
			}
		}
		// Three patients are flagged as new in the seeded data.
		assertEquals("3", badge.getText().toString());

		ListView group1 = main.findViewById(R.id.lv_sickGroup1);
		assertEquals(View.GONE, group1.getVisibility());
		// Clicking a group's header toggles its list between GONE and VISIBLE.
		main.findViewById(R.id.relayout_sickGroup1).performClick();
		assertEquals(View.VISIBLE, group1.getVisibility());
		assertEquals(Arrays.asList("张伟", "李娜"), names(group1));
		main.findViewById(R.id.relayout_sickGroup1).performClick();
		assertEquals(View.GONE, group1.getVisibility());

		newRow.performClick();
		Intent intent = nextStarted(main);
		assertEquals(SickNewActivity.class.getName(), intent.getComponent().getClassName());
		SickNewActivity news = start(SickNewActivity.class, intent);
		ListView lv = news.findViewById(R.id.lv_sickNew);
		// The new-patient page lists exactly the three patients counted by the badge.
		assertEquals(Arrays.asList("刘洋", "孙丽", "李娜"), names(lv));
		lv.performItemClick(null, 0, 0);
		// The chosen patient is passed as a Serializable under "sick" in the "data" bundle.
		Intent detail = nextStarted(news);
		assertEquals("刘洋", ((ModelPatient) detail.getBundleExtra("data").getSerializable("sick")).getName());
		// Opening a new patient from this list clears its new flag in the local database.
		assertEquals(0, local("1602231000000104").getIsNewUser());
	}

	@Test
	public void searchByNamePhoneRecordAndArchiveNumber() {
		MainTabActivity main = openTab();
		main.findViewById(R.id.iv_sickSearch).performClick();
		Intent intent = nextStarted(main);
		assertEquals(SickSearchActivity.class.getName(), intent.getComponent().getClassName());
		SickSearchActivity search = start(SickSearchActivity.class, intent);
		EditText input = search.findViewById(R.id.et_sickSerchInput);
		ListView lv = search.findViewById(R.id.lv_sickSearchResult);
		TextView title = search.findViewById(R.id.tv_sickSearchYes);

		input.setText("张");
		// Results update as the text changes, with no submit; the title reports the count.
		assertEquals("搜索到1个结果", title.getText().toString());
		assertEquals(Arrays.asList("张伟"), names(lv));

		// A phone prefix shared by all seven patients matches all of them.
		input.setText("1390000000");
		assertEquals(7, lv.getAdapter().getCount());

		input.setText("ZY");
		assertEquals(Arrays.asList("李娜", "刘洋"), names(lv));
		// The type label names the field that matched, so the row shows which number was hit.
		assertEquals("病历号：", rowText(lv, 0, R.id.tv_sickItemType));

		input.setText("DA2006");
		assertEquals(Arrays.asList("赵磊"), names(lv));
		// The number column shows the archive number that matched.
		assertEquals("DA2006", rowText(lv, 0, R.id.tv_sickItemNum));
		lv.performItemClick(null, 0, 0);
		assertEquals(SickDetailActivity.class.getName(), nextStarted(search).getComponent().getClassName());

		input.setText("无此人");
		// With no match, the empty-result view shows, the title hides and the adapter is empty.
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_sickSearchNo).getVisibility());
		assertEquals(View.GONE, title.getVisibility());
		assertEquals(0, lv.getAdapter().getCount());
	}

	/** 查手机号，注册用户可添加，添加后打开患者详情并在服务器的列表里 */
	@Test
	public void findAPhoneAndAddThatUser() {
		MainTabActivity main = openTab();
		main.findViewById(R.id.iv_sickAdd).performClick();
		SickAddActivity add = start(SickAddActivity.class, nextStarted(main));
		EditText input = add.findViewById(R.id.et_sickAddInput);
		TextView hint = add.findViewById(R.id.tv_sickAddResult);
		ListView lv = add.findViewById(R.id.lv_sickAddResult);

		input.setText("1391111222");
		// The search runs on the IME search action; a 10-digit number is rejected with a toast.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入合法手机号！", ShadowToast.getTextOfLatestToast());

		input.setText("13911112222");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The lookup is asynchronous, so the test waits for the hint to show.
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
		assertEquals("该手机号用户还不是深敏血糖用户", hint.getText().toString());
		// 不是用户的号码：服务器发邀请短信，回 error 0
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.relayout_sickItemResult).performClick();
		waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));

		input.setText("13900000009");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A registered user's row shows the name and an 添加 action.
		waitFor(() -> "深敏用户".equals(hint.getText().toString()));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("周杰", ((TextView) row.findViewById(R.id.tv_sickItemName)).getText().toString());
		assertEquals("添加", ((TextView) row.findViewById(R.id.tv_sickItemResult)).getText().toString());
		row.findViewById(R.id.relayout_sickItemResult).performClick();
		Intent detail = nextStarted(add);
		assertEquals(SickDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1602231000000108", ((ModelPatient) detail.getBundleExtra("data").getSerializable("sick")).getPatientId());
		// Adding opens the new patient's detail page and closes the add screen.
		assertTrue(add.isFinishing());
		// The added patient is in the local database straight away.
		assertEquals("周杰", local("1602231000000108").getName());
		synchronized (server.data()) {
			// The server now has a link for this patient with removed set to false.
			assertFalse(link("1602231000000108").get("removed").getAsBoolean());
		}
	}

	/** 先查到已是自己患者的号码，再查一个查不到患者的号码：查询一开始，前一行就不能再点 */
	@Test
	public void aNewSearchDropsTheEarlierRow() {
		// The add screen is opened directly, without the main screen.
		signIn();
		SickAddActivity add = start(SickAddActivity.class, new Intent(RuntimeEnvironment.getApplication(), SickAddActivity.class));
		EditText input = add.findViewById(R.id.et_sickAddInput);
		ListView lv = add.findViewById(R.id.lv_sickAddResult);
		input.setText("13900000004");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> "该用户已是你的患者".equals(text(add, R.id.tv_sickAddResult)));
		// A number that already belongs to one of the doctor's patients still gives one row.
		assertEquals(1, lv.getCount());

		// 医生的号码：查不到患者
		input.setText(PHONE);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The list is emptied as soon as the new query starts, before its reply, so the old row
		// cannot be tapped.
		assertEquals(0, lv.getCount());
		// When the reply finds no patient, the hint is hidden.
		waitFor(() -> add.findViewById(R.id.tv_sickAddResult).getVisibility() == View.GONE);
		assertEquals(0, lv.getChildCount());
	}

	/** 删除后本地列表立即不见，下次同步时服务器也删掉 */
	@Test
	public void deleteIsLocalAtOnceAndReachesTheServerOnTheNextSync() {
		MainTabActivity main = openTab();
		ListView lv = main.findViewById(R.id.lv_sickAllList);
		lv.performItemClick(null, names(lv).indexOf("张伟"), 0);
		SickDetailActivity detail = start(SickDetailActivity.class, nextStarted(main));
		detail.findViewById(R.id.tv_sickDetailDelete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The confirm button is found by its text 删除.
		click(dialog.getWindow().getDecorView(), "删除");
		assertTrue(detail.isFinishing());
		// The delete is recorded locally with a flag of 1 until it is pushed.
		assertEquals(1, local("1602231000000101").getPatientIsDeletepatientSuccess());

		controller.pause().resume();
		// After the resume the list shows six patients, even before the sync reply.
		waitFor(() -> count(main, R.id.lv_sickAllList) == 6);
		// 列表在同步回复前就已少了这位；回复到了 1 秒后才推送删除，所以等的时候让时钟走
		waitFor(() -> {
			// Each poll moves the main looper clock on by a second, so the push scheduled a second
			// after the reply can run.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return local("1602231000000101") == null;
		});
		synchronized (server.data()) {
			// The server link is marked removed only once the push has run.
			assertTrue(link("1602231000000101").get("removed").getAsBoolean());
		}
	}

	/** 点击 root 下文字为 text 的视图 */
	private static boolean click(View root, String text) {
		// Depth-first search: the first TextView with matching text is clicked. If it has no click
		// listener, performClick returns false and the search goes on.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root.performClick();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (click(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 服务器上的改动在下次回到患者页时到达本地，本地待传的改动推上去 */
	@Test
	public void syncPullsServerChangesAndPushesPendingOnes() {
		MainTabActivity main = openTab();
		synchronized (server.data()) {
			link("1602231000000103").addProperty("memo", "服务器上改的备注");
			link("1602231000000103").addProperty("changed", System.currentTimeMillis() + 1);
			link("1602231000000106").addProperty("removed", true); // 别的设备上移除了赵磊
			link("1602231000000106").addProperty("changed", System.currentTimeMillis() + 1);
		}
		ModelPatient pending = local("1602231000000105");
		// Flag 1 marks this local edit as still waiting to be pushed.
		pending.setMedicalRecordNo("MZ5005");
		pending.setPatientIsUpdatepatientSuccess(1);
		DBUtils.updatePatient2DB(pending);

		// 后台写库的队列先占住：同步里的删除当场生效，不等它
		CountDownLatch held = holdBackgroundQueue();
		try {
			controller.pause().resume();
			waitFor(() -> "服务器上改的备注".equals(local("1602231000000103").getMemo()));
			// The removal shows in the list while the queue is still held.
			assertFalse(names(main.findViewById(R.id.lv_sickAllList)).contains("赵磊"));
		} finally {
			held.countDown();
		}
		// 拉完 1 秒后推送
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The flag goes back to 0 once the server has accepted the push.
		waitFor(() -> local("1602231000000105").getPatientIsUpdatepatientSuccess() == 0);
		synchronized (server.data()) {
			// The server now holds the pushed record number.
			assertEquals("MZ5005", link("1602231000000105").get("medicalRecordNo").getAsString());
		}
		// The local copy keeps the pushed value; the pull did not overwrite it.
		assertEquals("MZ5005", local("1602231000000105").getMedicalRecordNo());
	}
}
