/*
 * Hosts the app's four main tabs in a FragmentTabHost and runs startup tasks. onCreate builds the
 * tabs from three parallel arrays of fragment class, icon and label, then checks for app updates
 * and starts PushService. The tab host is held in a static field so other code can switch or hide
 * tabs through setCurrentTabItemView and showHiddenTabHost. Back needs two presses within two
 * seconds to close the screen, and activity results are passed to the share controller's SSO
 * handler.
 */
package com.norrifen.yhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.controller.ShareController;
import com.norrifen.yhd.fragment.FragmentPage2;
import com.norrifen.yhd.fragment.FragmentPage3;
import com.norrifen.yhd.fragment.FragmentPage4;
import com.norrifen.yhd.fragment.SickFragmentPage;
import com.norrifen.yhd.service.PushService;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

/**
 * 主页
 */
@SuppressWarnings("deprecation")
public class MainTabActivity extends FrameActivity {

	/**
	 * Fragment classes, icons and labels are matched by index; the tab loop runs over this array's
	 * length, so the other two arrays must be at least as long.
	 */
	private Class<?> fragmentArray[] = { SickFragmentPage.class,
			FragmentPage2.class, FragmentPage3.class, FragmentPage4.class };

	private LayoutInflater layoutInflater;

	private int mImageViewArray[] = { R.drawable.tab_patient_btn,
			R.drawable.tab_mission_btn, R.drawable.tab_medical_news_btn,
			R.drawable.tab_my_btn };

	private String mTextviewArray[] = { "患者", "任务", "医讯", "我的" };

	/**
	 * Static and reassigned on each initViews, so showHiddenTabHost acts on the most recently
	 * created instance and does nothing before one exists.
	 */
	public static FragmentTabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);
		initViews();
		umengAutoUpdate();
		mContext.startService(new Intent(mContext, PushService.class));
	}

	@Override
	public void initViews() {
		super.initViews();
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab so the host knows its fragment manager and its content
		// container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		
		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			
			//没有分割线
			mTabHost.getTabWidget().setDividerDrawable(null);
			final int index = i;
			// Replaces the tab's default click handling with a direct switch to the same index; i
			// is copied into a final local so the listener can capture it.
			mTabHost.getTabWidget().getChildTabViewAt(i).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					mTabHost.setCurrentTab(index);
				}
			});
		}
	}

	/**
	 * umeng自动更新
	 */
	private void umengAutoUpdate() {
		int ignoreNumber = LxPreferenceCenter.getInstance().getIgnoreNumber(this);
		// ignoreNumber counts launches since a non-forced update was declined, and 0 means there
		// is no pending count, so the check runs. After a decline the count is saved as 1, and
		// each later launch saves 2, 3 and so on while skipping the check. Once the value exceeds
		// IGNORE_NUMBER, every launch runs the check again until another decline saves 1.
		if(ignoreNumber != 0 && ignoreNumber <= Constants.IGNORE_NUMBER){//大于15要提示更新
			LxPreferenceCenter.getInstance().saveIgnoreNumber(this, ignoreNumber + 1);
		}else{
			//检查更新，在线参数
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
		}
		OnlineConfigAgent.getInstance().updateOnlineConfig(this);
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				switch (status) {
				// For status 6, the online parameter "update_mode" decides the outcome: "1" shows
				// a notice and exits the app, and any other value restarts the skip counter at 1.
				case 6:
					String modeString = OnlineConfigAgent.getInstance().getConfigParams(MainTabActivity.this,"update_mode");
					if("1".equals(modeString)){//强制更新
						Toast.makeText(MainTabActivity.this, "非常抱歉，您需要更新应用才能继续使用",Toast.LENGTH_LONG).show();
						CustomApplication.getInstance().exit();
					}else{//非强制更新
						LxPreferenceCenter.getInstance().saveIgnoreNumber(MainTabActivity.this, 1);
					}
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
		
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		ImageView bottomLine = (ImageView) view.findViewById(R.id.imageview_bottom_line);
		bottomLine.setImageResource(R.drawable.selector_tab_bottom_line);

		
		return view;
	}
	
	public void setCurrentTabItemView(int index) {
		mTabHost.setCurrentTab(index);
	}

	/**
	 * 设置底部按钮是否可见
	 */
	public static void showHiddenTabHost(Boolean bShow) {
		if (mTabHost != null) {
			if (bShow) {
				mTabHost.setVisibility(View.VISIBLE);
			}
			else {
				mTabHost.setVisibility(View.GONE);	
			}
		}
	}
	/**
	 * 再点一次退出程序时间设置
	 */
	private long TIME;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// TIME starts at 0, so the first press always shows the hint. For example, a press at
			// t records t; a second press at t+1500 ms finishes, while one at t+2500 ms shows the
			// hint again and records the new time. Returning true consumes the key, so
			// onBackPressed is not reached.
			if ((System.currentTimeMillis() - TIME) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				TIME = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("P_Main");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("P_Main");
		super.onPause();
	}
	
	/**
	 * 把结果交给友盟SSO授权回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request codes that have a registered SSO handler are forwarded; other results stop
		// after the superclass call.
		UMSsoHandler ssoHandler = ShareController.mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
