package com.norrifen.yhd.controller;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.H5WebViewActivity;
import com.norrifen.yhd.activity.LoginActiviy;
import com.norrifen.yhd.activity.MainTabActivity;
import com.norrifen.yhd.utils.LxPreferenceCenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 pages and the bridge back into the app. */
public class JsWebViewControllerTest extends JobTestBase {

	private static final String PATIENT = "1602231000000101";

	/** The 医讯 tab loads its page from the server; the page hides and shows the tab bar. */
	@Test
	public void newsTabShowsItsPage() throws Exception {
		signIn();
		MainTabActivity main = start(MainTabActivity.class, new Intent());
		FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		// Tab index 2 is the news tab; its URL carries the doctor id and the session stored at
		// sign-in.
		tabHost.getTabWidget().getChildTabViewAt(2).performClick();
		settle(200);
		WebView web = (WebView) main.findViewById(R.id.wv_h5);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.url() + "tang/counseling?doctorId=1512081000000101&sessionid="
				+ LxPreferenceCenter.getInstance().getDoctorSession(main), url);
		// The URL is fetched from the fake server to show that it serves a page containing the
		// tab's title.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("医讯"));
		}

		// A `fullScreen` true call hides the whole tab host, and false shows it again.
		pageCalls(web, "webviewlayoutHandler", "{\"fullScreen\":true}");
		assertEquals(View.GONE, tabHost.getVisibility());
		pageCalls(web, "webviewlayoutHandler", "{\"fullScreen\":false}");
		assertEquals(View.VISIBLE, tabHost.getVisibility());
	}

	/** Share opens the share sheet with the page's title and link and answers the page; close closes. */
	@Test
	public void pageSharesAndCloses() {
		H5WebViewActivity page = h5();
		WebView web = (WebView) page.findViewById(R.id.wv_h5);
		// The empty imgUrl shows that the share text needs only the title and link, joined by a
		// newline.
		pageCalls(web, "shareHandler", "{\"title\":\"回访话术\",\"link\":\"http://h5/visit\",\"imgUrl\":\"\"}");
		Intent chooser = nextStarted(page);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("回访话术\nhttp://h5/visit", send.getStringExtra(Intent.EXTRA_TEXT));
		// The app answers through a script load whose text names the handler and reports success.
		String reply = shadowOf(web).getLastLoadedUrl();
		assertTrue(reply, reply.contains("\"handlerName\":\"shareHandler\"") && reply.contains("success"));

		// A null payload is enough for the close handler.
		pageCalls(web, "closewebviewHandler", "null");
		assertTrue(page.isFinishing());
	}

	/** A removed patient leads home with a toast; a forced quit clears the password and leads to login. */
	@Test
	public void pageSendsHomeOrToLogin() {
		signIn();
		H5WebViewActivity page = h5();
		// The removed-patient call starts the main tab screen, shows a toast and finishes the
		// page.
		pageCalls((WebView) page.findViewById(R.id.wv_h5), "deletedPatientHandler", "{}");
		assertEquals(MainTabActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		assertEquals("医患关系已不存在！", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());

		H5WebViewActivity other = h5();
		pageCalls((WebView) other.findViewById(R.id.wv_h5), "forceQuitAppHandler", "{}");
		// The password is already cleared when the call arrives, before the dialog is confirmed;
		// confirming then leads to login.
		assertEquals("", LxPreferenceCenter.getInstance().getDoctorPassword(other));
		clickDialog("确认");
		assertEquals(LoginActiviy.class.getName(), nextStarted(other).getComponent().getClassName());
		assertTrue(other.isFinishing());
	}

	/** Log in again hands the page the new session; the sugar target call refreshes the cached targets. */
	@Test
	public void pageLogsInAgainAndRefreshesTargets() {
		signIn();
		H5WebViewActivity page = h5();
		WebView web = (WebView) page.findViewById(R.id.wv_h5);
		// With every session expired, the relogin produces a new session, and the reply script
		// must carry it as newSessionid.
		server.expireSessions();
		pageCalls(web, "loginAgainHandler", "{}");
		waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("loginAgainHandler"));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains(
				"\"newSessionid\":\"" + LxPreferenceCenter.getInstance().getDoctorSession(page) + "\""));

		// The wait below expects PATIENT's cached target to start with 5.5, so this edit to
		// patients entry 1 is what the refresh must pick up.
		synchronized (server.data()) {
			server.data().getAsJsonArray("patients").get(1).getAsJsonObject()
					.getAsJsonObject("target").addProperty("fastingBg", 5.5);
		}
		pageCalls(web, "updateSugarTargetHandler", "{\"patientId\":\"" + PATIENT + "\"}");
		waitFor(() -> LxPreferenceCenter.getInstance().getPatientBgTarget(page, PATIENT).startsWith("5.5,7.0,9.0"));
	}

	private static H5WebViewActivity h5() {
		// Opens a fixed visit page on the fake server; the "url" extra is all the activity is
		// given.
		String url = server.url() + "yhdH5/?resetPage=visitDescription&doctorId=1512081000000101&version=1";
		return start(H5WebViewActivity.class, new Intent().putExtra("url", url));
	}

	/**
	 * Delivers a call from the page as the bridge's injected script does: once the page has
	 * loaded, its queue arrives as a wvjbscheme:// address the client intercepts.
	 */
	private static void pageCalls(WebView web, String handler, String data) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		// `onPageFinished` comes first so the client treats the page as loaded before the queue
		// URL arrives.
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// One message with a fixed callback id; its JSON is URI-encoded into the path of the
		// bridge URL.
		String queue = "[{\"handlerName\":\"" + handler + "\",\"data\":" + data + ",\"callbackId\":\"js_cb_1\"}]";
		// A true return means the client handled the bridge URL itself instead of loading it.
		assertTrue(client.shouldOverrideUrlLoading(web, "wvjbscheme://__WVJB_QUEUE_MESSAGE__/" + Uri.encode(queue)));
		// Gives work posted by the handler time to run before the caller asserts.
		settle(100);
	}
}
