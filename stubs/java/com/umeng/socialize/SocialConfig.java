/*
 * Stand-in (stubs/) for the Umeng share/sign-in SDK, which no package registry serves and whose
 * service is not rebuilt: written from the project's calls. The sign-in handlers by request code;
 * none is registered unless a caller sets one.
 */
package com.umeng.socialize;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocialConfig {

	private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<UMSsoHandler>();

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	public void setSsoHandler(int requestCode, UMSsoHandler handler) {
		ssoHandlers.put(requestCode, handler);
	}
}
