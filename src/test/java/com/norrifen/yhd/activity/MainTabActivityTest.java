/*
 * Checks the main tab screen: the four tab labels read from the TabWidget, switching to the 医讯
 * fragment, and leaving with two Backs. It also checks logging out through the 我的 tab and the
 * update dialog's "not now" counter and forced mode. Each test signs in before starting
 * MainTabActivity. The update tests switch on the update agent's test mode and set the update_mode
 * online parameter, then restore both in a finally block.
 */
package com.norrifen.yhd.activity;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.norrifen.yhd.JobTestBase;
import com.norrifen.yhd.R;
import com.norrifen.yhd.fragment.FragmentPage3;
import com.norrifen.yhd.service.PushService;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out, the four tabs, the update check. */
public class MainTabActivityTest extends JobTestBase {

	/** Four tabs, 医讯 among them; Back twice within 2 s leaves. */
	@Test
	public void tabsAndBackTwice() {
		signIn();
		MainTabActivity main = start(MainTabActivity.class, new Intent());
		TabWidget tabs = ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
		StringBuilder labels = new StringBuilder();
		// Each tab's label sits in its indicator's R.id.textview; the four are concatenated in tab
		// order.
		for (int i = 0; i < tabs.getTabCount(); i++) {
			labels.append(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.textview)).getText());
		}
		assertEquals("患者任务医讯我的", labels.toString());
		tabs.getChildTabViewAt(2).performClick();
		// settle lets the fragment transaction run; the fragment's tag is the tab label.
		settle(200);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("医讯") instanceof FragmentPage3);

		// The first Back only shows the toast; the second, sent straight after and so well within
		// 2 s, finishes the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	/** 我的 → 退出登录 → confirm: the push service stops, the password goes, login opens. */
	@Test
	public void logOut() {
		signIn();
		MainTabActivity main = start(MainTabActivity.class, new Intent());
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
		settle(200);
		main.findViewById(R.id.tv_tui_chu_deng_lu).performClick();
		clickDialog("确定退出");
		assertEquals(LoginActiviy.class.getName(), nextStarted(main).getComponent().getClassName());
		// Logging out must also stop the push service.
		assertEquals(PushService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// The stored password is cleared to an empty string.
		assertEquals("", LxPreferenceCenter.getInstance().getDoctorPassword(main));
		assertTrue(main.isFinishing());
	}

	/** "not now" starts the skip counter, which the next launches count up; update_mode "1" exits. */
	@Test
	public void updateNotNow() {
		signIn();
		// Test update mode is switched on before each start that expects the update dialog.
		UmengUpdateAgent.setTestUpdate(true);
		MainTabActivity main = start(MainTabActivity.class, new Intent());
		clickDialog("以后再说");
		assertEquals(1, LxPreferenceCenter.getInstance().getIgnoreNumber(main));
		// The second launch counts the skip up to 2 with no click at all.
		start(MainTabActivity.class, new Intent());
		assertEquals(2, LxPreferenceCenter.getInstance().getIgnoreNumber(main));
		assertFalse(main.isFinishing());

		// With the counter reset and update_mode "1", "not now" shows the toast and finishes both
		// instances.
		LxPreferenceCenter.getInstance().saveIgnoreNumber(main, 0);
		OnlineConfigAgent.getInstance().setConfigParam("update_mode", "1");
		UmengUpdateAgent.setTestUpdate(true);
		try {
			MainTabActivity forced = start(MainTabActivity.class, new Intent());
			clickDialog("以后再说");
			assertEquals("非常抱歉，您需要更新应用才能继续使用", ShadowToast.getTextOfLatestToast());
			assertTrue(forced.isFinishing());
			assertTrue(main.isFinishing());
		} finally {
			// Restores the parameter and test mode so that later tests never see the forced
			// update.
			OnlineConfigAgent.getInstance().setConfigParam("update_mode", "");
			UmengUpdateAgent.setTestUpdate(false);
		}
	}
}
