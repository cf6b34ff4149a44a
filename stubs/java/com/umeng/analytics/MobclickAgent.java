/*
 * Stand-in (stubs/) for the Umeng analytics SDK, which no package registry serves and whose
 * service is not rebuilt: written from the project's calls. Every call is accepted and nothing is
 * recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onProfileSignIn(String userId) {
	}

	public static void onProfileSignOff() {
	}

	public static void openActivityDurationTrack(boolean enabled) {
	}

	public static void setCatchUncaughtExceptions(boolean enabled) {
	}
}
