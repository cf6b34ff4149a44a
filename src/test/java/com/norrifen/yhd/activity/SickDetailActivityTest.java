/*
 * Tests the patient overview and the screens it opens, against the fake server that JobTestBase
 * exposes as server, with its data(), url() and setFailing. Each test signs in, syncs the patient
 * table into the local database, and opens SickDetailActivity with the local ModelPatient under
 * "sick" in the "data" bundle, as the list does. Child screens are reached by clicking and then
 * starting the exact intent the click produced. Their results are handed back with returnResult,
 * because Robolectric does not deliver them between separately started activities. Edits are
 * checked in the server's links array through waitFor, since uploads finish asynchronously, and
 * then in the local database flags.
 */
package com.norrifen.yhd.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.utils.DBUtils;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 患者概况（SickDetailActivity）和从它打开的设置、档案、病历、电话和任务。 */
public class SickDetailActivityTest extends JobTestBase {

	/**
	 * The patient id most tests open.
	 */
	private static final String ZHANG = "1602231000000101";

	/** 登录、同步患者表，然后像列表那样带着表里的患者打开概况 */
	private static SickDetailActivity open(String patientId) {
		signIn();
		// The lambda cannot assign a local variable, so it sets a one-element array instead.
		// Waiting on it makes sure local() finds the synced row.
		final boolean[] synced = new boolean[1];
		SMAsyncUtils.getPatientList(RuntimeEnvironment.getApplication(), () -> synced[0] = true);
		waitFor(() -> synced[0]);
		Bundle bundle = new Bundle();
		bundle.putSerializable("sick", local(patientId));
		return start(SickDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), SickDetailActivity.class)
				.putExtra("data", bundle));
	}

	/**
	 * get(0) throws if the patient is not in the local table, so this is called only after the
	 * sync.
	 */
	private static ModelPatient local(String patientId) {
		List<ModelPatient> list = new ArrayList<ModelPatient>();
		DBUtils.searchIDPatientList(list, patientId);
		return list.get(0);
	}

	/**
	 * Reads under the lock on server.data(), the same lock that stalls the server in
	 * TaskAuthActivityTest. It returns the field of the link for the fixed doctorId and the given
	 * patient, or null when there is no such link.
	 */
	private static String server(String patientId, String key) {
		synchronized (server.data()) {
			for (JsonElement e : server.data().getAsJsonArray("links")) {
				JsonObject link = e.getAsJsonObject();
				if (link.get("doctorId").getAsString().equals("1512081000000101")
						&& link.get("patientId").getAsString().equals(patientId)) {
					return link.get(key).getAsString();
				}
			}
		}
		return null;
	}

	/** 点击 id，起动它打开的界面 */
	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		Intent intent = nextStarted(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** 把 picker 的结果交回给打开它的界面 */
	private static void returnResult(Activity caller, Activity picker) {
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(caller).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	@Test
	public void overviewShowsProfileCountsGroupKeyAndMemo() {
		SickDetailActivity detail = open(ZHANG);
		ModelPatient p = local(ZHANG);
		assertEquals("张伟", text(detail, R.id.tv_sickDetailName));
		assertEquals("年龄：56岁", text(detail, R.id.tv_sickDetailAge));
		// Index 2 of the diabetesType array is the type this patient is seeded with.
		assertEquals("糖尿病类型：" + detail.getResources().getStringArray(R.array.diabetesType)[2], text(detail, R.id.tv_sickDetailType));
		assertEquals("糖龄：8年", text(detail, R.id.tv_sickDetailTime));
		assertEquals("并发症：视网膜病变、高血压", text(detail, R.id.tv_sickDetailOther));
		// 最近 24 小时的 8 次读数分在三栏里
		int sum = 0;
		for (int id : new int[] { R.id.tv_sickDetailXT1, R.id.tv_sickDetailXT2, R.id.tv_sickDetailXT3 }) {
			// Each column reads like 3次\n正常. The count before 次 is parsed, and the three counts
			// add up to the eight readings.
			sum += Integer.parseInt(text(detail, id).split("次")[0]);
		}
		assertEquals(8, sum);
		assertEquals(p.getLatest24HoursTest().getNormalNum() + "次\n正常", text(detail, R.id.tv_sickDetailXT1));
		assertEquals(detail.getResources().getStringArray(R.array.sickgroup_str)[1], text(detail, R.id.tv_sickDetailFenZu));
		assertTrue(((CheckBox) detail.findViewById(R.id.cbx_sickDetailZhongDian)).isChecked());
		assertEquals("注意夜间低血糖", text(detail, R.id.tv_sickDetailBeiZhu));
		// 预取控糖目标，作为血糖颜色的界限
		waitFor(() -> "6.5,7.0,9.0,10.0,10.0".equals(LxPreferenceCenter.getInstance().getPatientBgTarget(detail, ZHANG)));
	}

	/** 分组、重点关注、备注都经 setPatientAttributes 到服务器 */
	@Test
	public void groupKeyFlagAndMemoReachTheServer() {
		SickDetailActivity detail = open(ZHANG);
		SickFenZuActivity fenzu = open(detail, R.id.relayout_sickDetailFenZu, SickFenZuActivity.class);
		fenzu.findViewById(R.id.relayout_sickChangeGroup3).performClick();
		// Runs the group screen's delayed main-thread work, so its result is set before
		// returnResult checks for RESULT_OK.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		returnResult(detail, fenzu);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		String group3 = detail.getResources().getStringArray(R.array.sickgroup_str)[3];
		assertEquals(group3, text(detail, R.id.tv_sickDetailFenZu));
		waitFor(() -> "3".equals(server(ZHANG, "groupId")));

		// The box starts checked (see the overview test), so one click uploads specialAttention 0.
		detail.findViewById(R.id.cbx_sickDetailZhongDian).performClick();
		waitFor(() -> "0".equals(server(ZHANG, "specialAttention")));

		SickBeiZhuActivity memo = open(detail, R.id.relayout_sickDetailBeiZhu, SickBeiZhuActivity.class);
		EditText input = memo.findViewById(R.id.et_sickBeiZhuInput);
		assertEquals("注意夜间低血糖", input.getText().toString());
		input.setText("下周复查眼底");
		memo.findViewById(R.id.tv_sickBeiZhuSave).performClick();
		returnResult(detail, memo);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("下周复查眼底", text(detail, R.id.tv_sickDetailBeiZhu));
		waitFor(() -> "下周复查眼底".equals(server(ZHANG, "memo")));
		// The local upload flag returns to 0 once the attribute upload has gone through. Only then
		// does the local row hold groupId 3.
		waitFor(() -> local(ZHANG).getPatientIsSetpatientattributesSuccess() == 0);
		assertEquals(3, local(ZHANG).getGroupId());
	}

	/** 档案；患者类型、病历号、就诊医院经 updatePatient 到服务器，不许的字符被拒 */
	@Test
	public void archiveAndItsEdits() {
		SickDetailActivity detail = open(ZHANG);
		SickInfoActivity info = open(detail, R.id.relayout_sickDetailInfo, SickInfoActivity.class);
		assertEquals("门诊患者", text(info, R.id.tv_sickInfoHZLX));
		assertEquals("MZ1001", text(info, R.id.tv_sickInfoBLH));
		assertEquals("DA2001", text(info, R.id.tv_sickInfoCDBH));
		assertEquals("市第一人民医院", text(info, R.id.tv_sickInfoJZYY));
		assertEquals("175cm", text(info, R.id.tv_sickInfoHeight));
		assertEquals("82kg", text(info, R.id.tv_sickInfoWeight));
		assertEquals("是", text(info, R.id.tv_sickInfoSmoke));

		WheelViewSickTypeActivity type = open(info, R.id.relayout_sickInfoHZLX, WheelViewSickTypeActivity.class);
		((WheelView) type.findViewById(R.id.wv_address_province2)).setCurrentItem(2);
		type.findViewById(R.id.btn_myinfo_sure2).performClick();
		returnResult(info, type);
		assertEquals("住院患者", text(info, R.id.tv_sickInfoHZLX));
		waitFor(() -> "2".equals(server(ZHANG, "patientType")));

		SickInfoEditActivity edit = open(info, R.id.relayout_sickInfoBLH, SickInfoEditActivity.class);
		EditText input = edit.findViewById(R.id.et_sickInfoEditInput);
		// The hyphen is not a letter, digit or Chinese character, so saving is refused and the
		// editor stays open with no result.
		input.setText("MZ-9001");
		edit.findViewById(R.id.tv_sickInfoEditSave).performClick();
		assertEquals("只允许输入字母、数字和汉字", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		input.setText("MZ9001");
		edit.findViewById(R.id.tv_sickInfoEditSave).performClick();
		returnResult(info, edit);
		assertEquals("MZ9001", text(info, R.id.tv_sickInfoBLH));
		waitFor(() -> "MZ9001".equals(server(ZHANG, "medicalRecordNo")));

		edit = open(info, R.id.relayout_sickInfoJZYY, SickInfoEditActivity.class);
		((EditText) edit.findViewById(R.id.et_sickInfoEditInput)).setText("市中医院");
		edit.findViewById(R.id.tv_sickInfoEditSave).performClick();
		returnResult(info, edit);
		waitFor(() -> "市中医院".equals(server(ZHANG, "diagnosisHospital")));
		// The local copy is checked only after the update flag has cleared.
		waitFor(() -> local(ZHANG).getPatientIsUpdatepatientSuccess() == 0);
		assertEquals("MZ9001", local(ZHANG).getMedicalRecordNo());
	}

	/** 没有患者时打开档案，点一项不打开编辑 */
	@Test
	public void archiveWithoutAPatientOpensNoEditor() {
		// A "data" bundle without "sick" leaves the archive with no patient, so tapping a row
		// starts nothing.
		SickInfoActivity info = start(SickInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SickInfoActivity.class).putExtra("data", new Bundle()));
		info.findViewById(R.id.relayout_sickInfoBLH).performClick();
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	/** 按天的病历，连不上服务器时用缓存；点一张看大图 */
	@Test
	public void caseRecordsByDayAndFromTheCache() {
		SickDetailActivity detail = open(ZHANG);
		SickBingLiActivity records = open(detail, R.id.relayout_sickDetailBingLi, SickBingLiActivity.class);
		ListView lv = records.findViewById(R.id.lv_sickBL);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		// The day title shows only on the first record of each day, so the second record, which
		// shares a day with the first, hides it.
		int[] titles = { View.VISIBLE, View.GONE, View.VISIBLE };
		for (int i = 0; i < titles.length; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(titles[i], row.findViewById(R.id.tv_sickBLItemTitle).getVisibility());
		}
		lv.performItemClick(null, 0, 0);
		Intent big = nextStarted(records);
		assertEquals(SickBingLiBigAcitivty.class.getName(), big.getComponent().getClassName());
		assertTrue(big.getStringExtra("imgUrl").endsWith("/files/case/B6.png"));
		start(SickBingLiBigAcitivty.class, big);

		// The offline load works only because the first successful load filled the cache. The
		// failing server is set after it for that reason.
		server.setFailing(true);
		SickBingLiActivity offline = open(detail, R.id.relayout_sickDetailBingLi, SickBingLiActivity.class);
		ListView cached = offline.findViewById(R.id.lv_sickBL);
		waitFor(() -> cached.getAdapter().getCount() == 3);
	}

	/** 参与任务页带着医生、患者和会话打开；电话按钮拨患者的号码 */
	@Test
	public void joinTaskPageAndCall() {
		SickDetailActivity detail = open(ZHANG);
		H5WebViewActivity page = open(detail, R.id.relayout_sickDetailTask, H5WebViewActivity.class);
		String url = page.getIntent().getStringExtra("url");
		// The task page URL joins the server base, the doctor and patient ids, the stored doctor
		// session and version=1. The WebView must load exactly this URL.
		assertEquals(server.url() + "yhdH5/?resetPage=joinTask&doctorId=1512081000000101&patientId=" + ZHANG
				+ "&sessionid=" + LxPreferenceCenter.getInstance().getDoctorSession(detail) + "&version=1", url);
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wv_h5)).getLastLoadedUrl());

		FreeCallActivity call = open(detail, R.id.btn_sickDetailCall, FreeCallActivity.class);
		assertEquals("张伟", text(call, R.id.tv_freeCallName));
		call.findViewById(R.id.tv_freeCallDo).performClick();
		Intent dial = nextStarted(call);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals(Uri.parse("tel:13900000001"), dial.getData());
	}

	/** 给这位患者发测血糖任务和回访任务；示例患者不行 */
	@Test
	public void sendTestAndReturnVisitTasks() {
		SickDetailActivity detail = open(ZHANG);
		SendTaskActivity send = open(detail, R.id.btn_sickDetailTask, SendTaskActivity.class);
		// A glucose-test task is sent without further input. A return-visit task needs text, or it
		// shows a toast.
		send.findViewById(R.id.relayout_taskChooseCeXT).performClick();
		send.findViewById(R.id.tv_taskChooseNext).performClick();
		waitFor(send::isFinishing);
		assertEquals("已发送！", ShadowToast.getTextOfLatestToast());

		send = open(detail, R.id.btn_sickDetailTask, SendTaskActivity.class);
		send.findViewById(R.id.relayout_taskChooseHuiFang).performClick();
		send.findViewById(R.id.tv_taskChooseNext).performClick();
		assertEquals("请输入回访内容", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.et_taskChooseHuiFang)).setText("请下周一来门诊复查");
		send.findViewById(R.id.tv_taskChooseNext).performClick();
		waitFor(send::isFinishing);
		synchronized (server.data()) {
			// pushedTasks keeps sending order: the test task first, carrying the text shown in
			// tv_taskDesc, then the return visit.
			assertEquals(2, server.data().getAsJsonArray("pushedTasks").size());
			JsonObject test = server.data().getAsJsonArray("pushedTasks").get(0).getAsJsonObject();
			assertEquals("test", test.get("type").getAsString());
			assertEquals(ZHANG, test.get("patientId").getAsString());
			assertEquals(text(send, R.id.tv_taskDesc), test.get("content").getAsString());
			JsonObject visit = server.data().getAsJsonArray("pushedTasks").get(1).getAsJsonObject();
			assertEquals("return", visit.get("type").getAsString());
			assertEquals("请下周一来门诊复查", visit.get("content").getAsString());
		}

		Bundle example = new Bundle();
		example.putSerializable("sick", local("1602231000006850"));
		// The intent is built directly, since this patient is refused with the example-patient
		// toast and the screen stays open.
		send = start(SendTaskActivity.class, new Intent(detail, SendTaskActivity.class).putExtra("data", example));
		send.findViewById(R.id.relayout_taskChooseCeXT).performClick();
		send.findViewById(R.id.tv_taskChooseNext).performClick();
		assertEquals("示例病患不可操作！", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
	}
}
