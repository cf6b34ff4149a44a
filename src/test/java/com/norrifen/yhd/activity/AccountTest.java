/*
 * Drives the account screens end to end against JobTestBase's server: splash routing by stored
 * credentials, the intro pager, login, the SMS-code password reset and the in-app password change.
 * Each test starts activities with start, acts on views by id, and uses waitFor for replies that
 * arrive later as toasts, dialogs or started activities. Private helpers type into EditTexts and
 * press the submit buttons. afterSplash moves the main looper's clock by hand. Server data is read
 * while holding the lock on server.data().
 */
package com.norrifen.yhd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.MD5Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, first-run intro, log in, forgotten password, change of password. */
public class AccountTest extends JobTestBase {

	/**
	 * The Robolectric application context, through which preferences are written and read.
	 */
	private static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** A stored phone and password log in silently behind the splash and open the tabs. */
	@Test
	public void splashLogsInWithStoredPassword() {
		// Credentials are stored before the splash starts, so it takes its stored-credential path.
		LxPreferenceCenter.getInstance().savePhoneNumber(ctx(), PHONE);
		LxPreferenceCenter.getInstance().saveDoctorPassword(ctx(), PASSWORD);
		assertEquals(MainTabActivity.class.getName(), afterSplash());
	}

	/** A fresh install goes to the intro; a password the server refuses goes to login. */
	@Test
	public void splashWithoutOrWithRefusedCredentials() {
		// The first call runs on empty preferences; the second relies on the stored phone together
		// with a password the server refuses.
		assertEquals(WelcomeActivity.class.getName(), afterSplash());
		LxPreferenceCenter.getInstance().savePhoneNumber(ctx(), PHONE);
		LxPreferenceCenter.getInstance().saveDoctorPassword(ctx(), "wrong1");
		assertEquals(LoginActiviy.class.getName(), afterSplash());
	}

	/** The "go" button on the third intro page opens login. */
	@Test
	public void introGoesToLogin() {
		WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
		ViewPager vp = (ViewPager) welcome.findViewById(R.id.instruction_vp);
		// Jumps straight to the third page without animation; the pager keeps several pages as
		// children, so the loop keeps the go button that is visible, and go stays null, making
		// performClick throw, if none is.
		vp.setCurrentItem(2, false);
		View go = null;
		for (int i = 0; i < vp.getChildCount(); i++) {
			View page = vp.getChildAt(i).findViewById(R.id.welcom_item_go);
			if (page.getVisibility() == View.VISIBLE) {
				go = page;
			}
		}
		go.performClick();
		assertOpens(LoginActiviy.class, welcome);
		// The intro finishes itself once it opens login.
		assertTrue(welcome.isFinishing());
	}

	/** A good number and password log in and open the tabs. */
	@Test
	public void logIn() {
		LoginActiviy login = start(LoginActiviy.class, new Intent());
		login(login, PHONE, PASSWORD);
		assertOpens(MainTabActivity.class, login);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Login stores the doctor id in preferences, and the test checks its value there.
		assertEquals("1512081000000101", LxPreferenceCenter.getInstance().getDoctorId(ctx()));
	}

	/** Ten digits leave the button off; a malformed number and a wrong password are told. */
	@Test
	public void logInRefused() {
		LoginActiviy login = start(LoginActiviy.class, new Intent());
		// Ten digits must leave the login button unclickable.
		type(login, R.id.et_phone_number, "1380000000");
		type(login, R.id.et_password, PASSWORD);
		assertFalse(login.findViewById(R.id.tv_deng_lu).isClickable());
		// "138-0000000" is eleven characters; its refusal is asserted without waiting, so the
		// account-error dialog appears at once.
		login(login, "138-0000000", PASSWORD);
		assertTrue(dialogText().contains("帐号错误"));
		login(login, PHONE, "654321");
		// The wrong password is only known after the server answers, hence the wait.
		waitFor(() -> dialogText().contains("医生登录密码错误"));
	}

	/** The code is sent and the button counts down; an unknown number is told. */
	@Test
	public void getResetCode() {
		ZhaoHuiMiMaActivity reset = forgot(PHONE);
		reset.findViewById(R.id.tv_huo_qu_yan_zheng_ma).performClick();
		TextView get = (TextView) reset.findViewById(R.id.tv_huo_qu_yan_zheng_ma);
		// The label ends in "s后重发" once the countdown is running.
		waitFor(() -> get.getText().toString().endsWith("s后重发"));
		// server.smsCode returns the code the server issued for the number, here required to be
		// six digits.
		assertTrue(server.smsCode(PHONE).matches("[0-9]{6}"));

		// A number the server does not know is refused with a dialog.
		ZhaoHuiMiMaActivity unknown = forgot("13911112222");
		unknown.findViewById(R.id.tv_huo_qu_yan_zheng_ma).performClick();
		waitFor(() -> dialogText().contains("该医生账号不存在"));
	}

	/** A wrong code is refused; the right one sets the password, and login takes it. */
	@Test
	public void resetPasswordWithCode() {
		ZhaoHuiMiMaActivity reset = forgot(PHONE);
		reset.findViewById(R.id.tv_huo_qu_yan_zheng_ma).performClick();
		waitFor(() -> server.smsCode(PHONE) != null);
		String code = server.smsCode(PHONE);
		// Chooses a wrong code that can never equal the real one: "111111" if the code happens to
		// be "000000", otherwise "000000".
		type(reset, R.id.et_validate_code, code.equals("000000") ? "111111" : "000000");
		type(reset, R.id.et_she_zhi_xin_mi_ma, "abc123");
		reset.findViewById(R.id.tv_ti_jiao).performClick();
		waitFor(() -> dialogText().contains("短信验证码错误"));

		type(reset, R.id.et_validate_code, code);
		reset.findViewById(R.id.tv_ti_jiao).performClick();
		waitFor(() -> dialogText().contains("修改密码成功！"));
		// Confirming the success dialog starts login with the phone number in the "data" bundle.
		clickDialog("确定");
		Intent next = nextStarted(reset);
		assertEquals(PHONE, next.getBundleExtra("data").getString("phoneNumber"));

		// Starting login with that same intent pre-fills the number field.
		LoginActiviy login = start(LoginActiviy.class, next);
		assertEquals(PHONE, ((EditText) login.findViewById(R.id.et_phone_number)).getText().toString());
		login(login, PHONE, "abc123");
		assertOpens(MainTabActivity.class, login);
	}

	/** A wrong old password and a differing confirmation are refused; then the change lands. */
	@Test
	public void changePassword() {
		signIn();
		XiuGaiMiMaActivity change = start(XiuGaiMiMaActivity.class, new Intent());
		changeTo(change, "654321", "abc123", "abc123");
		// Asserted without waiting, so the wrong old password is refused as soon as the button is
		// pressed.
		assertEquals(ctx().getString(R.string.old_code_error), ShadowToast.getTextOfLatestToast());
		changeTo(change, PASSWORD, "abc123", "abc124");
		assertEquals(ctx().getString(R.string.new_code_and_confirm_code_not_equal), ShadowToast.getTextOfLatestToast());

		changeTo(change, PASSWORD, "abc123", "abc123");
		// The success path finishes the screen only after the server's reply.
		waitFor(change::isFinishing);
		assertEquals(ctx().getString(R.string.modify_code_success), ShadowToast.getTextOfLatestToast());
		assertEquals("abc123", LxPreferenceCenter.getInstance().getDoctorPassword(ctx()));
		// The lock on server.data() is taken before reading it; the stored hash is compared
		// case-insensitively with MD5Utils' digest of the new password.
		synchronized (server.data()) {
			String md5 = server.data().getAsJsonArray("doctors").get(0).getAsJsonObject().get("passwordMd5").getAsString();
			assertTrue(md5.equalsIgnoreCase(MD5Utils.getMD5Str("abc123")));
		}
	}

	/**
	 * Starts the splash and returns the screen it opens; its delayed message needs the main
	 * looper's clock to move with the real time it waits for the login.
	 */
	private static String afterSplash() {
		SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		Intent[] next = new Intent[1];
		waitFor(() -> {
			// Each poll moves the looper clock on by 20 ms, so the splash's delayed message fires
			// after enough polls; the one-element array lets the lambda hand the started intent
			// out.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
		});
		return next[0].getComponent().getClassName();
	}

	private static ZhaoHuiMiMaActivity forgot(String phone) {
		Bundle b = new Bundle();
		b.putString("phoneNumber", phone);
		// The phone goes inside a "data" bundle, the extra the reset screen is started with here.
		return start(ZhaoHuiMiMaActivity.class, new Intent().putExtra("data", b));
	}

	private static void assertOpens(Class<?> cls, Activity from) {
		// Compares the class name of the next started activity with the expected one.
		assertEquals(cls.getName(), nextStarted(from).getComponent().getClassName());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void login(LoginActiviy login, String phone, String password) {
		type(login, R.id.et_phone_number, phone);
		type(login, R.id.et_password, password);
		// Fills both fields first, so the button's state reflects them before it is pressed.
		login.findViewById(R.id.tv_deng_lu).performClick();
	}

	private static void changeTo(XiuGaiMiMaActivity a, String old, String now, String confirm) {
		type(a, R.id.et_old_code, old);
		type(a, R.id.et_new_code, now);
		type(a, R.id.et_new_code_confirm, confirm);
		// Fills all three fields and presses confirm; the result shows as a toast or as the screen
		// finishing.
		a.findViewById(R.id.tv_xiu_gai_mi_ma_confirm).performClick();
	}
}
