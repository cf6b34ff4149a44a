/*
 * Gives Robolectric tests one replacement backend per JVM and helpers that drive the app the way a
 * user would. Callbacks posted to the main looper run only when the looper is idled, so waitFor
 * idles it in a loop until a condition holds; settle, signIn, nextStarted and clickDialog all wait
 * through it. The view helpers walk view trees depth-first to read texts and find buttons, inside
 * dialogs too.
 */
package com.norrifen.yhd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SMAsyncUtils.SMAsyncCallBack;
import com.norrifen.yhd.utils.SMAsyncUtils.SMAsyncCallBackObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import replacement.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the job tests: one replacement server for the test JVM, whose address reaches
 * Constants through the yhd.* system properties before the application starts, reset to its seed
 * before each test; helpers to drive the main looper while requests are under way.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	/** Doctor 1 of the seed, who holds most of its data. */
	protected static final String PHONE = "13800000001";
	protected static final String PASSWORD = "123456";

	/**
	 * Static, so the server started by the first test class is reused by every later class in the
	 * same JVM.
	 */
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() {
		// @BeforeClass runs for every subclass, and the null check makes the start and the
		// property setup happen only once.
		if (server == null) {
			server = BackendServer.start();
			System.setProperty("yhd.basePath", server.url() + "frontend/");
			System.setProperty("yhd.H5basePath", server.url() + "tang/");
			System.setProperty("yhd.YHD_H5BASEPATH", server.url() + "yhdH5/");
		}
	}

	@Before
	public void resetServer() {
		// Clears any failure mode left by an earlier test before the data is reset.
		server.setFailing(false);
		server.reset();
	}

	/** Runs the main looper until the condition holds, or fails after 20 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Each pass idles the main looper and then sleeps 20 ms, which gives work on other
			// threads time to post results.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// This final idle runs callbacks that were posted just before the condition became true.
		ShadowLooper.idleMainLooper();
	}

	/** Lets the main looper run for the given time (a request whose outcome is nothing visible). */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Signs doctor 1 in through the app's own login call, as LoginActiviy does. */
	protected static void signIn() {
		// Index 0 records the success callback and index 1 the failure one; an array lets the
		// anonymous callbacks write to a final local.
		final boolean[] done = new boolean[2];
		SMAsyncUtils.doctorLogin(RuntimeEnvironment.getApplication(), PHONE, PASSWORD, new SMAsyncCallBack() {
			@Override
			public void doCallBack() {
				done[0] = true;
			}
		}, new SMAsyncCallBackObject() {
			@Override
			public void doCallBack(Object o) {
				done[1] = true;
			}
		});
		waitFor(() -> done[0] || done[1]);
		// The wait ends on either callback, and the assertion then separates a failed login from
		// success.
		assertTrue("sign-in failed", done[0]);
	}

	/** Starts an activity as the system would, through its whole start-up. */
	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The intent an activity started last, after letting pending callbacks run. */
	protected static Intent nextStarted(Activity a) {
		final Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the intent that ended the wait, so the intent
		// is not read a second time.
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The text of a TextView of the activity. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every text shown in the view tree, in order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// INVISIBLE and GONE views are skipped along with their whole subtree, so hidden labels
		// never appear.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** The TextView (or button) in the view tree that shows this text, or null. */
	protected static View find(View v, String text) {
		// Visibility is not checked here, and the first match in depth-first order wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** All texts of the dialog showing last. */
	protected static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns an empty string when no dialog was shown or the latest one was dismissed, and
		// otherwise one text per line.
		return d == null || !d.isShowing() ? "" : String.join("\n", texts(d.getWindow().getDecorView()));
	}

	/** Clicks the button with this text in the topmost showing dialog that has one. */
	protected static void clickDialog(String text) {
		View button = null;
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the most recently shown dialog backward and stops at the first one that
		// holds the text.
		for (int i = shown.size() - 1; i >= 0 && button == null; i--) {
			if (shown.get(i).isShowing()) {
				button = find(shown.get(i).getWindow().getDecorView(), text);
			}
		}
		button.performClick();
		// An always-true condition just idles the main looper once, so the click's callbacks run.
		waitFor(() -> true);
	}

	/** Removes the patient's links on the server, as another device does; its requests then answer error 1. */
	protected static void removeLinks(String patientId) {
		// The data object stays locked while the links are marked, so code that synchronizes on it
		// sees all of them change at once.
		synchronized (server.data()) {
			for (JsonElement l : server.data().getAsJsonArray("links")) {
				if (patientId.equals(l.getAsJsonObject().get("patientId").getAsString())) {
					l.getAsJsonObject().addProperty("removed", true);
				}
			}
		}
	}

	/** Holds the background database queue (AsyncTask.SERIAL_EXECUTOR) until the latch counts down. */
	protected static CountDownLatch holdBackgroundQueue() {
		CountDownLatch held = new CountDownLatch(1);
		// The serial executor runs one task at a time, so this blocking task keeps every later
		// task queued until the latch counts down; an interrupt ends the hold early.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
			}
		});
		return held;
	}
}
