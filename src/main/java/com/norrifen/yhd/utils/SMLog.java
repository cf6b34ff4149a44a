/*
 * Sends info and error lines to Android's Log under one fixed tag, so filtering by that tag shows
 * all the app's output.
 */
package com.norrifen.yhd.utils;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class SMLog {
	private static final String TAG = "yhd";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
