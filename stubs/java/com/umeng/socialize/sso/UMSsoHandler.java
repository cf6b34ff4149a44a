/*
 * Stand-in (stubs/) for the Umeng share/sign-in SDK, which no package registry serves and whose
 * service is not rebuilt: written from the project's calls. Receives the result of a sign-in
 * screen.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public interface UMSsoHandler {

	void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
