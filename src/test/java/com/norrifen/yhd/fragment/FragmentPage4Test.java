/*
 * Tests for the 我的 tab (tab index 3). openMyTab signs in, opens the tab and waits for the doctor's
 * name, so every test starts from a loaded profile. The tests check the summary fetched from the
 * fake server, that it is kept in the local database and shown again when the server fails, and
 * that the rows open the detailed profile, the agreement, the about page and a customer-service
 * call.
 */
package com.norrifen.yhd.fragment;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.GuanYuActivity;
import com.norrifen.yhd.activity.MainTabActivity;
import com.norrifen.yhd.activity.XiangXiDangAnActivity;
import com.norrifen.yhd.activity.YongHuXieYiActivity;
import com.norrifen.yhd.model.ModelDoctor;
import com.norrifen.yhd.utils.DBUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab of the main screen. */
public class FragmentPage4Test extends JobTestBase {

	/** Signs in, starts the main screen and opens tab 我的 as the user does, until the doctor's name shows. */
	static MainTabActivity openMyTab() {
		signIn();
		MainTabActivity main = start(MainTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
		// Child 3 of the tab widget is the 我的 tab.
		MainTabActivity.mTabHost.getTabWidget().getChildTabViewAt(3).performClick();
		// The view can be missing until the fragment is inflated, so it is null-checked before its
		// text; non-empty text means the fetch has landed.
		waitFor(() -> main.findViewById(R.id.tv_doctor_name) != null
				&& ((TextView) main.findViewById(R.id.tv_doctor_name)).getText().length() > 0);
		return main;
	}

	@Test
	public void profileSummaryIsFetchedKeptAndShownOffline() {
		MainTabActivity main = openMyTab();
		assertEquals("王明", text(main, R.id.tv_doctor_name));
		// Sex and age are joined by three spaces.
		assertEquals("男   45岁", text(main, R.id.tv_doctor_sex_and_age));
		assertEquals("内分泌科 主任医师", text(main, R.id.tv_doctor_section_and_title));
		assertEquals("市第一人民医院", text(main, R.id.tv_doctor_hospital));
		assertEquals("1.0", text(main, R.id.tv_version_name));
		// The fetched profile must also be stored, since the offline run below can only read it
		// from here.
		ModelDoctor kept = DBUtils.getNowDoctor();
		assertEquals("王明", kept.getName());

		// With every request failing, the second screen can only show the stored profile.
		server.setFailing(true);
		MainTabActivity offline = start(MainTabActivity.class, new Intent(main, MainTabActivity.class));
		MainTabActivity.mTabHost.getTabWidget().getChildTabViewAt(3).performClick();
		// Nothing new arrives here, so the test lets the looper run for a while instead of waiting
		// for a condition.
		settle(300);
		assertEquals("王明", text(offline, R.id.tv_doctor_name));
		assertEquals("市第一人民医院", text(offline, R.id.tv_doctor_hospital));
	}

	@Test
	public void profileWithoutPhotoShows() {
		synchronized (server.data()) {
			// An empty imgUrl gives a profile with no photo. The tab is opened twice, so the
			// second run starts with that profile already stored.
			server.data().getAsJsonArray("doctors").get(0).getAsJsonObject().addProperty("imgUrl", "");
		}
		openMyTab();
		MainTabActivity again = openMyTab();
		assertEquals("王明", text(again, R.id.tv_doctor_name));
	}

	@Test
	public void doctorRowOpensTheDetailedProfile() {
		MainTabActivity main = openMyTab();
		main.findViewById(R.id.relayout_doctor_message).performClick();
		Intent intent = nextStarted(main);
		assertEquals(XiangXiDangAnActivity.class.getName(), intent.getComponent().getClassName());
		// The doctor is passed as a Serializable under key "doctor" in the "data" bundle.
		ModelDoctor doctor = (ModelDoctor) intent.getBundleExtra("data").getSerializable("doctor");
		assertEquals("主任医师", doctor.getTitle());
	}

	@Test
	public void agreementAndAboutPagesOpen() {
		MainTabActivity main = openMyTab();
		main.findViewById(R.id.relayout_yong_hu_xie_yi).performClick();
		YongHuXieYiActivity agreement = start(YongHuXieYiActivity.class, nextStarted(main));
		WebView web = (WebView) agreement.findViewById(R.id.webview);
		// The agreement comes from a page bundled in the app's assets, not from the server.
		assertEquals("file:///android_asset/user_agreement.html", shadowOf(web).getLastLoadedUrl());

		main.findViewById(R.id.relayout_guan_yu).performClick();
		GuanYuActivity about = start(GuanYuActivity.class, nextStarted(main));
		// The about page puts 版本 before the same version name the tab shows.
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_guanYuVersion)).getText().toString());
	}

	@Test
	public void customerServiceCallDials400() {
		MainTabActivity main = openMyTab();
		main.findViewById(R.id.relayout_kefu).performClick();
		// The click opens a dialog; its button is found by its text 呼叫 in the latest dialog.
		View call = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫");
		assertNotNull(call);
		call.performClick();
		Intent dial = nextStarted(main);
		// ACTION_CALL places the call directly rather than opening the dialer.
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}
}
