/*
 * Task tab screen: it inflates its layout once and wires five rows, which open task activities or
 * H5 pages, and it keeps count badges on the call-phone and authorize rows. Counts come from three
 * places. onResume first shows the static counters held on PushService, then replaces them with
 * the async server reply, which also sets the red dot on tab 1. The receiver registered in
 * bindData updates the badges whenever a "hasNewDoctorWaitingTasks" broadcast arrives. initViews
 * must run before bindData, because both update paths hand the row views and badge objects to
 * showNumTip.
 */
package com.norrifen.yhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.H5WebViewActivity;
import com.norrifen.yhd.activity.TaskAuthActivity;
import com.norrifen.yhd.activity.TaskCallActivity;
import com.norrifen.yhd.activity.TaskChooseActivity;
import com.norrifen.yhd.activity.base.BaseFragment;
import com.norrifen.yhd.service.PushService;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.view.BadgeView;
import com.umeng.analytics.MobclickAgent;

//任务
public class FragmentPage2 extends BaseFragment implements View.OnClickListener {
	
	/**
	 * The call and authorize rows are also the targets that showNumTip attaches the two badges to.
	 */
	private RelativeLayout relayout_taskCall;
	private RelativeLayout relayout_taskSQ;
	private RelativeLayout relayoutSend; //任务发送
	private RelativeLayout relayoutXMJTJBB; //项目进度报表
	private RelativeLayout relayout_taskYSHFHS; //访问描述
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// rootView is reused on later calls, so initViews, initListeners and bindData run once per
		// fragment instance, and the receiver is registered only once.
		if(rootView == null){
			//防止重复初始化该布局
			rootView = inflater.inflate(R.layout.fragment_2, null);
	
			initViews();
			initListeners();
			bindData();
		}
		
		//防止重复初始化该布局
    	ViewGroup p = (ViewGroup)rootView.getParent();
    	if (p != null) {
        p.removeView(rootView);
    	}
		
		return rootView;
	}

	@Override
	public void initViews() {
		relayout_taskCall = (RelativeLayout)rootView.findViewById(R.id.relayout_taskCall);
		relayout_taskSQ = (RelativeLayout)rootView.findViewById(R.id.relayout_taskSQ);
		relayoutSend = (RelativeLayout)rootView.findViewById(R.id.relayout_taskSend);
		relayoutXMJTJBB = (RelativeLayout)rootView.findViewById(R.id.relayout_taskXMJTJBB);
		relayout_taskYSHFHS = (RelativeLayout)rootView.findViewById(R.id.relayout_taskYSHFHS);
		
		//新任务提示
		badgeNewCall = new BadgeView(mContext);
		badgeNewSQ = new BadgeView(mContext);
	}

	@Override
	public void initListeners() {
		relayout_taskCall.setOnClickListener(this);
		relayout_taskSQ.setOnClickListener(this);
		relayoutSend.setOnClickListener(this);
		relayoutXMJTJBB.setOnClickListener(this);
		relayout_taskYSHFHS.setOnClickListener(this);
	}

	@Override
	public void bindData() {
		//新增任务通知
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("hasNewDoctorWaitingTasks");
		// The receiver is registered on the hosting activity, so onDestroy must unregister it from
		// the activity with the same br instance.
		getActivity().registerReceiver(br, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//取消新增任务通知
		try{
			getActivity().unregisterReceiver(br);
		}catch(Exception exception){
			exception.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relayout_taskCall:	//拨打任务
			intent2Activity(TaskCallActivity.class);
			break;
		case R.id.relayout_taskSQ:	//授权任务
			intent2Activity(TaskAuthActivity.class);
			break;
		case R.id.relayout_taskSend:	//任务发送
			MobclickAgent.onEvent(mContext, "P_task_tosend");
			intent2Activity(TaskChooseActivity.class);
			break;
		
		case R.id.relayout_taskYSHFHS:  //访问描述
			Intent intent2h5 = new Intent(getContext(), H5WebViewActivity.class);
			// The query selects the H5 page through resetPage and adds the doctor id and session
			// from preferences plus a fixed version=1. It is passed under the extra key "url".
			String url2h5 = Constants.YHD_H5BASEPATH+"?resetPage=visitDescription"
					+"&doctorId="+LxPreferenceCenter.getInstance().getDoctorId(getContext())
					+"&sessionid="+LxPreferenceCenter.getInstance().getDoctorSession(getContext())
					+"&version="+"1";
			intent2h5.putExtra("url", url2h5);
			getContext().startActivity(intent2h5);
			break;
			
		case R.id.relayout_taskXMJTJBB: //项目进度报表 
			MobclickAgent.onEvent(mContext, "P_task_projectandreport");
			// Same query shape as the visit-description link, with resetPage=projectCharts.
			String urlBB = Constants.YHD_H5BASEPATH+"?resetPage=projectCharts"
					+"&doctorId="+LxPreferenceCenter.getInstance().getDoctorId(mContext)
					+"&sessionid="+LxPreferenceCenter.getInstance().getDoctorSession(mContext)
					+"&version="+"1";
			Intent baobiao = new Intent(mContext, H5WebViewActivity.class);
			baobiao.putExtra("url", urlBB);
			startActivity(baobiao);
			break;

		default:
			break;
		}
	}
	
	private BadgeView badgeNewCall, badgeNewSQ;
	/**
	 * The receiver is a field that is built once, so registerReceiver and unregisterReceiver get
	 * the same object, which unregistering requires.
	 */
	private BroadcastReceiver br = new BroadcastReceiver() {
			
		@Override
		public void onReceive(Context context, Intent intent) {
			if("hasNewDoctorWaitingTasks".equals(intent.getAction())){
				// Missing extras default to 0, and 0 is still passed to setBadgeCount.
				showNumTip(relayout_taskCall, badgeNewCall, intent.getIntExtra("newCallPhoneTaskNum", 0));
				showNumTip(relayout_taskSQ, badgeNewSQ, intent.getIntExtra("newAuthorizeTaskNum", 0));
			}
		}
	};
	/**
	 * 任务新增提示
	 */
	public void showNumTip(View v, BadgeView badgeNew, int num){  
			
	     badgeNew.setBadgeGravity(Gravity.CENTER | Gravity.RIGHT);//显示的位置：右侧居中
	     badgeNew.setBadgeCount(num); //需要展示的数字内容 
	     // Each update calls setTargetView again with the same badge and row view.
	     badgeNew.setTargetView(v); //需要给那个控件设置提示。 
	     
	     
		// The 30dp right margin is converted by dp2px and written into the badge's existing params
		// in place.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) badgeNew.getLayoutParams(); 
		mlp.setMargins(0, 0, dp2px(30), 0); 
	}  
		
	private int dp2px(int dp){
			// applyDimension returns a float and the cast truncates; 30dp at density 1.5 gives
			// 45px. mContext's resources stay usable when a late reply comes after the fragment
			// is detached.
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,mContext.getResources().getDisplayMetrics());
	}

	@Override
	public void onResume() {
		// Page tracking starts here and is ended by onPageEnd in onPause.
		MobclickAgent.onPageStart("P_task");
		super.onResume();
		// Cached counts are shown at once, so the badges are not blank while the request is in
		// flight.
		showNumTip(relayout_taskCall, badgeNewCall, PushService.newCallPhoneTaskNum);
		showNumTip(relayout_taskSQ, badgeNewSQ, PushService.newAuthorizeTaskNum);
		SMAsyncUtils.hasNewDoctorWaitingTasks(mContext, new SMAsyncUtils.SMAsyncCallBackObject() {
			@Override
			public void doCallBack(Object obj) {
				// The reply is read as "call-authorize". For example, "3-1" gives 3 call tasks and
				// 1 authorize task. A reply with no "-" throws ArrayIndexOutOfBoundsException, and
				// non-numeric parts throw NumberFormatException.
				String[] strs = ((String)obj).split("-");
				PushService.newCallPhoneTaskNum = Integer.parseInt(strs[0]);
				PushService.newAuthorizeTaskNum = Integer.parseInt(strs[1]);
				showNumTip(relayout_taskCall, badgeNewCall, PushService.newCallPhoneTaskNum);
				showNumTip(relayout_taskSQ, badgeNewSQ, PushService.newAuthorizeTaskNum);
				
				// The red dot on tab 1 shows when the sum is non-zero: 0+2 sets it, and 0+0 clears
				// it.
				if(PushService.newCallPhoneTaskNum+PushService.newAuthorizeTaskNum != 0){
					PushService.changeTabHostImageRedDot(1, true);
				}else{
					PushService.changeTabHostImageRedDot(1, false);
				}
			}
		});
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("P_task");
		super.onPause();
	}

}
