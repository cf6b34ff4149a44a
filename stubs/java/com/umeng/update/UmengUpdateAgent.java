/*
 * Stand-in (stubs/) for the Umeng app-update SDK, which no package registry serves and whose
 * service is not rebuilt: written from the project's calls. update finds no new version, unless a
 * test's own call to setTestUpdate(true) made one available for the next update: that one shows
 * the update dialog and reports the pressed button to the registered listener. Nothing is
 * downloaded.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UmengUpdateAgent {

	public static final int STATUS_UPDATE = 5;
	public static final int STATUS_NOT_NOW = 6;

	private static boolean testUpdate;
	private static UmengDialogButtonListener dialogListener;

	/**
	 * The flag is ignored in this stub, whereas the Umeng agent, when it is true, checks for
	 * updates only on Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	/** For tests: makes the next update find a new version. */
	public static void setTestUpdate(boolean available) {
		testUpdate = available;
	}

	public static void update(Context context) {
		if (!testUpdate) {
			return;
		}
		testUpdate = false;
		new AlertDialog.Builder(context).setTitle("发现新版本")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						report(STATUS_UPDATE);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						report(STATUS_NOT_NOW);
					}
				}).show();
	}

	private static void report(int status) {
		if (dialogListener != null) {
			dialogListener.onClick(status);
		}
	}
}
