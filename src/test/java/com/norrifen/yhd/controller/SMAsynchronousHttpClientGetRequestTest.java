/*
 * Covers how the app reacts to the session codes in reply envelopes, using a password change as
 * the request that meets them. An expired session is renewed silently and the request resent. A
 * failed renewal ends the request with an error toast. A session taken over on another device
 * shows a notice and sends the doctor to login. Server state is edited under its data lock before
 * the request is sent.
 */
package com.norrifen.yhd.controller;

import android.content.Intent;
import android.widget.EditText;

import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.LoginActiviy;
import com.norrifen.yhd.activity.XiuGaiMiMaActivity;
import com.norrifen.yhd.utils.LxPreferenceCenter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The reply envelope's session codes 110 and 111. */
public class SMAsynchronousHttpClientGetRequestTest extends JobTestBase {

	/** 110: the app logs in again silently and the same request, resent, succeeds. */
	@Test
	public void expiredSessionIsRenewedAndRequestResent() {
		signIn();
		String old = LxPreferenceCenter.getInstance().getDoctorSession(RuntimeEnvironment.getApplication());
		server.expireSessions();
		XiuGaiMiMaActivity change = changePassword();
		waitFor(change::isFinishing);
		// A different session shows that the relogin happened, and `passwordMd5` on the stored
		// doctor shows that the resent change reached the server.
		assertNotEquals(old, LxPreferenceCenter.getInstance().getDoctorSession(change));
		synchronized (server.data()) {
			assertTrue(server.data().getAsJsonArray("doctors").get(0).getAsJsonObject().has("passwordMd5"));
		}
	}

	/** 110 when the password was changed elsewhere: the relogin fails and the request ends as failed. */
	@Test
	public void failedReloginEndsRequest() {
		signIn();
		synchronized (server.data()) {
			// Changing the server's password stands for a change made elsewhere, so the relogin
			// with the stored password fails.
			server.data().getAsJsonArray("doctors").get(0).getAsJsonObject().addProperty("password", "abc999");
		}
		server.expireSessions();
		changePassword();
		String failed = RuntimeEnvironment.getApplication().getString(R.string.modify_code_error);
		waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 111: the notice shows; confirming it clears the password and leads to login. */
	@Test
	public void sessionSupersededLeadsToLogin() {
		signIn();
		server.loginElsewhere("1512081000000101");
		XiuGaiMiMaActivity change = changePassword();
		waitFor(() -> dialogText().contains("其他设备"));
		// The stored password is already empty while the notice shows, before it is confirmed.
		assertEquals("", LxPreferenceCenter.getInstance().getDoctorPassword(change));
		clickDialog("确认");
		assertEquals(LoginActiviy.class.getName(), nextStarted(change).getComponent().getClassName());
		assertTrue(change.isFinishing());
	}

	/**
	 * Fills in the base class's `PASSWORD` as the old password and the same new password twice,
	 * taps confirm, and returns the screen so tests can wait on it.
	 */
	private static XiuGaiMiMaActivity changePassword() {
		XiuGaiMiMaActivity change = start(XiuGaiMiMaActivity.class, new Intent());
		((EditText) change.findViewById(R.id.et_old_code)).setText(PASSWORD);
		((EditText) change.findViewById(R.id.et_new_code)).setText("abc123");
		((EditText) change.findViewById(R.id.et_new_code_confirm)).setText("abc123");
		change.findViewById(R.id.tv_xiu_gai_mi_ma_confirm).performClick();
		return change;
	}
}
