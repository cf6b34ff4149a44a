/*
 * Tests for the task tab (tab index 1) of the main screen. The call and authorization badges and
 * the tab's red dot must match counts worked out from the fake server's data. Tests change that
 * data under its lock, then make the app fetch again, either by pausing and resuming the activity
 * or by starting PushService. PushService keeps its counts in static fields that outlive a test,
 * so setup clears them first. The last test checks that the report row and the script row each
 * open an H5 page for the signed-in session, and that the server serves that page.
 */
package com.norrifen.yhd.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.H5WebViewActivity;
import com.norrifen.yhd.activity.MainTabActivity;
import com.norrifen.yhd.service.PushService;
import com.norrifen.yhd.view.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 任务标签页：角标和红点、PushService 的轮询，项目报表和回访话术页 */
public class FragmentPage2Test extends JobTestBase {

	/**
	 * Kept so tests can drive the lifecycle: pause and resume fetches the counts again, and
	 * destroy leaves the main screen.
	 */
	private ActivityController<MainTabActivity> controller;
	private MainTabActivity main;

	@Before
	public void openTaskTab() {
		signIn();
		// These counters are static, so a value left by an earlier test could satisfy a later wait
		// before any fetch has run.
		PushService.newCallPhoneTaskNum = 0;
		PushService.newAuthorizeTaskNum = 0;
		controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		main = controller.get();
		// Child 1 of the tab widget is the task tab; clicking it as a user would is what loads the
		// fragment.
		MainTabActivity.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
		settle(100);
	}

	@Test
	public void badgesAndRedDotShowTheServerCounts() {
		View call = main.findViewById(R.id.relayout_taskCall);
		View auth = main.findViewById(R.id.relayout_taskSQ);
		// Counts arrive asynchronously, so the test waits rather than asserting at once; the
		// seeded data gives two call tasks.
		waitFor(() -> "2".equals(badge(call)));
		// 续方授权：5001 两位、5006 一位
		assertEquals("3", badge(auth));
		// The red dot sits on the tab view itself, not in the fragment.
		View dot = MainTabActivity.mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.iv_reddot);
		assertEquals(View.VISIBLE, dot.getVisibility());
	}

	@Test
	public void pushServicePollsTheCountsAndTheBadgesFollow() {
		View call = main.findViewById(R.id.relayout_taskCall);
		waitFor(() -> "2".equals(badge(call)));
		// 刘洋的回访任务在别处做完了
		synchronized (server.data()) {
			for (JsonElement e : server.data().getAsJsonArray("links")) {
				JsonObject link = e.getAsJsonObject();
				if ("1602231000000104".equals(link.get("patientId").getAsString())) {
					// Status 1 marks this one call as done, which leaves one of the two call
					// tasks: the badge should go from 2 to 1.
					link.getAsJsonObject("call").addProperty("status", 1);
				}
			}
		}
		// 启动 5 秒后第一次轮询
		ServiceController<PushService> service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		try {
			waitFor(() -> "1".equals(badge(call)));
			assertEquals(1, PushService.newCallPhoneTaskNum);
			// The edit touched no authorization data, so that count stays at 3.
			assertEquals(3, PushService.newAuthorizeTaskNum);
			assertEquals("3", badge(main.findViewById(R.id.relayout_taskSQ)));
		} finally {
			// Destroyed in finally so the polling service stops even when an assertion fails, and
			// cannot change the counters in later tests.
			service.destroy();
		}
	}

	@Test
	public void badgesAndRedDotGoWhenNoTaskIsLeft() {
		View call = main.findViewById(R.id.relayout_taskCall);
		waitFor(() -> "2".equals(badge(call)));
		synchronized (server.data()) {
			for (JsonElement e : server.data().getAsJsonArray("links")) {
				// Not every link has a call object, and getAsJsonObject on a missing member gives
				// null.
				if (e.getAsJsonObject().has("call")) {
					e.getAsJsonObject().getAsJsonObject("call").addProperty("status", 1);
				}
			}
			for (JsonElement e : server.data().getAsJsonArray("tasks")) {
				// An empty pending array on every task takes the authorization count to zero.
				e.getAsJsonObject().add("pending", new JsonArray());
			}
		}
		controller.pause().resume();
		// badge returns null once no BadgeView is visible, which is how a zero count shows.
		waitFor(() -> badge(call) == null);
		assertNull(badge(main.findViewById(R.id.relayout_taskSQ)));
		View dot = MainTabActivity.mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.iv_reddot);
		assertEquals(View.GONE, dot.getVisibility());
	}

	@Test
	public void countsArrivingAfterLeavingAreKept() {
		View call = main.findViewById(R.id.relayout_taskCall);
		waitFor(() -> "2".equals(badge(call)));
		// Cleared so that only the fetch started below can set it back to 2.
		PushService.newCallPhoneTaskNum = 0;
		// 按住服务器：数目回来之前已离开主界面
		synchronized (server.data()) {
			// The resume starts a fetch whose reply cannot come while the lock is held, and the
			// activity is destroyed before it can.
			controller.pause().resume();
			controller.pause().stop().destroy();
		}
		// The reply arrives after the screen is gone, and its count must still end up on
		// PushService.
		waitFor(() -> PushService.newCallPhoneTaskNum == 2);
	}

	@Test
	public void reportAndScriptPagesOpen() throws Exception {
		// pages and rows are parallel: row i must open the page whose resetPage value is pages[i].
		String[] pages = { "projectCharts", "visitDescription" };
		int[] rows = { R.id.relayout_taskXMJTJBB, R.id.relayout_taskYSHFHS };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Intent intent = nextStarted(main);
			String url = intent.getStringExtra("url");
			// Only the prefix is fixed; the session id that ends the URL is not known to the test.
			assertTrue(url, url.startsWith(server.url() + "yhdH5/?resetPage=" + pages[i] + "&doctorId=1512081000000101&sessionid="));
			H5WebViewActivity h5 = start(H5WebViewActivity.class, intent);
			// The H5 activity must load exactly the URL it was handed.
			assertEquals(url, shadowOf((WebView) h5.findViewById(R.id.wv_h5)).getLastLoadedUrl());
			// Fetching the URL directly shows the server answers it; index 0 expects the report
			// heading, index 1 the script heading.
			try (InputStream in = new URL(url).openStream()) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(i == 0 ? "项目进度" : "回访话术"));
			}
		}
	}

	/** 行上叠着的数字提示，不显示时为 null */
	private static String badge(View row) {
		// The badge is a sibling of the row under the same parent, not a child of it; the first
		// visible BadgeView found wins.
		ViewGroup p = (ViewGroup) row.getParent();
		for (int i = 0; i < p.getChildCount(); i++) {
			if (p.getChildAt(i) instanceof BadgeView && p.getChildAt(i).getVisibility() == View.VISIBLE) {
				return ((BadgeView) p.getChildAt(i)).getText().toString();
			}
		}
		return null;
	}
}
