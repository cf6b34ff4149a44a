/*
 * Creates loading dialogs. The single instance holds no state, and each call returns a new
 * ProgressDialog with only its message set. The caller shows and dismisses each dialog itself.
 */
package com.norrifen.yhd.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Makes the loading dialogs: each call gives a new dialog with a spinner and the message, not yet
 * shown, so each screen shows and dismisses its own.
 */
public class SettingProgressBarDialog {
	private static SettingProgressBarDialog instance = new SettingProgressBarDialog();

	private SettingProgressBarDialog() {
	}

	public static SettingProgressBarDialog getInstance() {
		return instance;
	}

	public Dialog createProgressDialog(Context context, String message) {
		// The dialog belongs to the given context, so it is shown within that context's window.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}
}
