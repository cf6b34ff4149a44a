/*
 * Stand-in (stubs/) for the Umeng app-update SDK, which no package registry serves and whose
 * service is not rebuilt: written from the project's calls. Told which button of the update
 * dialog was pressed.
 */
package com.umeng.update;

public interface UmengDialogButtonListener {

	/** status: UmengUpdateAgent.STATUS_UPDATE (5) or STATUS_NOT_NOW (6). */
	void onClick(int status);
}
