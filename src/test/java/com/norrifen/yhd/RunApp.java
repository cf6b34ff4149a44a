/*
 * Launches the manifest's launcher activity under Robolectric and waits for the splash to start
 * another activity. It then builds that activity, prints its visible view tree and renders the
 * decor view to a PNG. launch drives the main looper in a polling loop, and dump walks the view
 * hierarchy recursively. The server URL printed first comes from the server field inherited from
 * JobTestBase.
 */
package com.norrifen.yhd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as a phone starts it, under Robolectric, against the replacement server
 * on 127.0.0.1 (README: mvn -q test -Dtest=RunApp). Named so that the plain test run skips it.
 * Launches the manifest's launcher activity, lets the splash timer run, follows the screen it opens,
 * prints that screen's views (class, id, text) and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class RunApp extends JobTestBase {

	@Test
	public void launch() throws Exception {
		System.out.println("Replacement server: " + server.url());
		Context ctx = RuntimeEnvironment.getApplication();
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// The launch intent's component is loaded by reflection, so the test follows whatever
		// activity the manifest marks as launcher; asSubclass throws ClassCastException if that
		// class is not an Activity.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
		System.out.println("Started " + cls.getSimpleName() + "; waiting for the splash timer");
		Intent next = null;
		// Polls for up to 15 s of wall time: each pass runs the main looper's due tasks, then
		// sleeps 50 ms so background work can post its reply; if nothing is started in time, the
		// splash itself is dumped.
		long end = System.currentTimeMillis() + 15000;
		while (next == null && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(splash).getNextStartedActivity();
			Thread.sleep(50);
		}
		Activity shown = splash;
		if (next != null) {
			Class<? extends Activity> nextCls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			shown = Robolectric.buildActivity(nextCls, next).setup().get();
		}
		// One more idle runs tasks posted while the next activity was being set up, before its
		// views are read and drawn.
		ShadowLooper.idleMainLooper();
		View root = shown.getWindow().getDecorView();
		System.out.println("Screen: " + shown.getClass().getSimpleName());
		dump(root, "  ");
		// Bitmap.createBitmap rejects a zero width or height, so the decor view must have been
		// laid out with a real size by now.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The path is relative to the working directory, and the target directory must already
		// exist for the stream to open.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	private static void dump(View v, String indent) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			// getResourceEntryName throws for an id with no resource entry, so the raw number is
			// printed instead.
			try {
				line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (Exception e) {
				line.append(" #").append(v.getId());
			}
		}
		// A TextView with text adds it in quotes, e.g. TextView #title "登录"; empty text adds
		// nothing.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			line.append(" \"").append(((TextView) v).getText()).append('"');
		}
		System.out.println(line);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
