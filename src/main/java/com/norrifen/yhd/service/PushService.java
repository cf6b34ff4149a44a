/*
 * A started service that polls the server on a timer. After 5 s, and then every 10 minutes, a
 * TimerTask posts message 0 to a Handler, which starts two asynchronous requests through
 * SMAsyncUtils. The waiting-tasks result comes back as message 1. That message sets two static
 * counters, broadcasts them with the action "hasNewDoctorWaitingTasks", and shows or hides the red
 * dot on tab 1 of MainTabActivity. Each start command adds another repeating task to the same
 * Timer, and onDestroy cancels them all together.
 */
package com.norrifen.yhd.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.MainTabActivity;
import com.norrifen.yhd.utils.SMAsyncUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service {
	
	private Context context;
	private Timer mTimer;
	
	/**
	 * Public and static, these keep the last counts parsed in case 1 even after the service stops;
	 * only case 1 writes them.
	 */
	public static int newCallPhoneTaskNum = 0;
	public static int newAuthorizeTaskNum = 0;
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SMAsyncUtils.hasNewDoctorWaitingTasks(context,
						new SMAsyncUtils.SMAsyncCallBackObject() {
					@Override
					public void doCallBack(Object obj) {
						// The result is forwarded as message 1 rather than handled here, so
						// parsing and the tab update happen inside handleMessage.
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = obj;
						handler.sendMessage(msg);
					}
				});
				SMAsyncUtils.requestPushMsg(context, new SMAsyncUtils.SMAsyncCallBackObject() {
					
					@Override
					public void doCallBack(Object obj) {
						int msgId = (Integer)obj;
						if (msgId == 100) {
							handler.sendEmptyMessage(2);
						}else if (msgId == 101) {
							handler.sendEmptyMessage(3);
						}
					}
				});
				break;
			case 1:
				
				// Expects obj in the form "calls-authorizations", so "3-0" gives 3 and 0; a string
				// with no dash or with a non-number throws inside handleMessage.
				String[] strs = ((String)msg.obj).split("-");
				newCallPhoneTaskNum = Integer.parseInt(strs[0]);
				newAuthorizeTaskNum = Integer.parseInt(strs[1]);
				
				Intent intent = new Intent();
				intent.setAction("hasNewDoctorWaitingTasks");
				intent.putExtra("newCallPhoneTaskNum", newCallPhoneTaskNum);
				intent.putExtra("newAuthorizeTaskNum", newAuthorizeTaskNum);
				sendBroadcast(intent);
				
				// For "3-0" the sum is 3, so the dot on tab index 1 is shown; for "0-0" it is
				// hidden.
				if ((newCallPhoneTaskNum + newAuthorizeTaskNum) != 0) {
						changeTabHostImageRedDot(1, true);           //更换图标 
				}else {
					changeTabHostImageRedDot(1, false);           //更换图标 
				}
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		mTimer = new Timer();
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 延迟5s启动 定时器，  每10分钟刷新一次
		mTimer.schedule(new TimerTask() {
			public void run() {
				// The timer thread only posts a message; all the work runs on the handler's
				// thread.
				handler.sendEmptyMessage(0);
			}
		}, 5000, 600000);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling discards every scheduled task, so no more messages are posted after destroy.
		mTimer.cancel();
	}
	
	/**
	 * 绘制图标
	 * @param pPosition  指定位置
	 * @param show  是否显示
	 */
	public static void changeTabHostImageRedDot(int pPosition,Boolean show){
		// This does nothing until MainTabActivity has set its static tab host; when it is set, a
		// tab must exist at pPosition.
		if(MainTabActivity.mTabHost != null){
			if(show){
				ImageView rd = (ImageView)MainTabActivity.mTabHost.getTabWidget().getChildTabViewAt(pPosition).findViewById(R.id.iv_reddot);
				if(rd != null){
					rd.setVisibility(View.VISIBLE);
				}
			}else{
				ImageView rd = (ImageView)MainTabActivity.mTabHost.getTabWidget().getChildTabViewAt(pPosition).findViewById(R.id.iv_reddot);
				if(rd != null){
					rd.setVisibility(View.GONE);
				}
			}
		}
		
	}
}
