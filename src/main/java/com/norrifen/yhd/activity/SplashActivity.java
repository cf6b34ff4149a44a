/*
 * Shows the launch screen while it tries an automatic login and runs a 3-second countdown at the
 * same time. When the countdown ends, the timer posts message 0 to mHandler on the main thread.
 * With no saved phone number that opens WelcomeActivity. Otherwise it opens the login or main
 * screen depending on isAutoLogIn, and if no login result has come back yet it waits another 3
 * seconds through message 1. The login callbacks and the handler share isAutoLogIn, and the
 * handler reads it to pick the next screen.
 */
package com.norrifen.yhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SMAsyncUtils;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 欢迎页，软件启动时首先显示的界面
 */
public class SplashActivity extends FrameActivity{
	private Timer mTimer;
	/**
	 * -1 while the login result is pending, 1 after the first login callback, 0 after the second.
	 */
	private int isAutoLogIn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_splash_activity);
		
		//初始化变量
		initVariables();
		//初始化控件
		initViews();
		//初始化控件监听器
		initListeners();
		//根据数据绑定控件属性
		bindData();
	}
	
	@Override
	public void initVariables() {
		super.initVariables();
		//-1 表示还没有返回登录结果
		isAutoLogIn = -1;
	}

	@Override
	public void initViews() {
		super.initViews();
	}

	@Override
	public void initListeners() {
		super.initListeners();
	}

	@Override
	public void bindData() {
		super.bindData();
		//启动倒计时
		mTimer = new Timer();
		// TimerTask runs on the timer's background thread, so it only posts a message; mHandler is
		// built in a field initializer on the main thread and handles it there, where starting
		// activities happens.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				//停止并清空timer
				mTimer.cancel(); 
				mTimer = null; 
				
				mHandler.sendMessage(mHandler.obtainMessage(0));
			}
		}, 3000);
		//自动登录
		logInApp();
	}
	
	/**
	 * @Description: 自动登录应用
	 */
	private void logInApp() {
		SMAsyncUtils.doctorLogin(mContext, new SMAsyncUtils.SMAsyncCallBack() {
			@Override
			public void doCallBack() {
				isAutoLogIn = 1;
			}
		}, new SMAsyncUtils.SMAsyncCallBack() {
			@Override
			public void doCallBack() {
				isAutoLogIn = 0;
			}
		});
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//* ----------------------定时器------------------------ *//
			case 0:
				//没有登录过应用则进入欢迎页
				if ("".equals(LxPreferenceCenter.getInstance().getPhoneNumber(mContext))) {
					intent2Activity(WelcomeActivity.class, true);
				} else {
					if (0 == isAutoLogIn) {
						//跳转到登录页面
						Intent intentLogIn = new Intent(SplashActivity.this, LoginActiviy.class);
						SplashActivity.this.startActivity(intentLogIn);
						SplashActivity.this.finish();
					} else if (1 == isAutoLogIn) {
						//跳转到主页面
						Intent intentMainTabActivity = new Intent(SplashActivity.this, MainTabActivity.class);
						SplashActivity.this.startActivity(intentMainTabActivity);
						SplashActivity.this.finish();
					} else {
						//还没有返回登录结果，再等一会
						mHandler.sendEmptyMessageDelayed(1, 3000);
					}
				}
				break;
			//* ---------------------欢迎页到点------------------------*//
			case 1:
				// Any value other than 1, including a result still pending at -1, goes to the
				// login page, so the splash never waits past the second delay.
				if (1 == isAutoLogIn) {
					//跳转到主页面
					Intent intentMainTabActivity = new Intent(SplashActivity.this, MainTabActivity.class);
					SplashActivity.this.startActivity(intentMainTabActivity);
					SplashActivity.this.finish();
				} else {
					//跳转到登录页面
					Intent intentLogIn = new Intent(SplashActivity.this, LoginActiviy.class);
					SplashActivity.this.startActivity(intentLogIn);
					SplashActivity.this.finish();
				}
				break;
			}
		}
	};
}
