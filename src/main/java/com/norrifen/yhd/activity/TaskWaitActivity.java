/*
 * Shows the waiting tasks fetched asynchronously by SMAsyncUtils.getWaitingTasks and drops any
 * task that has no patients. The fetch runs again each time the screen resumes and whenever the
 * "update_TaskWaitActivity" broadcast arrives. Both paths go through getHttpData, which shows the
 * loading dialog and refills the one list that backs the adapter. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.TaskWaitAdapter;
import com.norrifen.yhd.model.ModelTask;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 待做任务界面
 */
public class TaskWaitActivity extends FrameActivity{
	// 返回
	private ImageView ivBack;
	// 待做任务列表
	private ListView lvTaskWait;
	// 没有新任务时提示
	private LinearLayout llayoutNo;
	// 待做任务list
	private List<ModelTask> list;
	// 待做任务adapter
	private TaskWaitAdapter adapter;
	// 加载框
	private Dialog mDialogLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskwait);
		initVariables();
		initViews();
		initListeners();
		bindData();
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_TaskWaitActivity");
		registerReceiver(broadcast, filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the first, so onCreate itself starts no fetch.
		getHttpData();
	}
	
	@Override
	public void initVariables() {
		// getHttpData clears and refills this same list object and then notifies the adapter.
		list = new ArrayList<ModelTask>();
		adapter = new TaskWaitAdapter(mContext, list);
	}

	@Override
	public void initViews() {
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(mContext, getResources().getString(R.string.data_loading));
		ivBack = (ImageView) findViewById(R.id.iv_taskWaitBack);
		lvTaskWait = (ListView) findViewById(R.id.lv_taskWait);
		llayoutNo = (LinearLayout) findViewById(R.id.llayout_noTask);
	}

	@Override
	public void initListeners() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void bindData() {
		lvTaskWait.setEmptyView(llayoutNo);
		lvTaskWait.setAdapter(adapter);
		// The empty view is hidden right after binding, so the no-task prompt does not show before
		// the first fetch returns.
		llayoutNo.setVisibility(View.GONE);
	}
	
	private void getHttpData(){
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
            mDialogLoading.show();
        }
		SMAsyncUtils.getWaitingTasks(mContext, new SMAsyncUtils.SMAsyncCallBackObject() {
			@SuppressWarnings({ "unchecked" })
			@Override
			public void doCallBack(Object obj) {
				if (mDialogLoading != null && mDialogLoading.isShowing()) {
		        	mDialogLoading.dismiss();
		        }
				// A null result leaves the current list as it is.
				if(obj != null){
					List<ModelTask> cList = (List<ModelTask>) obj;
					// 移除没有病人的任务
					for (int i = 0; i < cList.size(); i++) {
						if(cList.get(i).getPatients() == null || cList.get(i).getPatients().size() == 0){
							cList.remove(i);
							// After a removal the next task shifts into index i, so i is stepped
							// back to check it; removing index 1 of [a, b, c] moves c to index 1.
							i--;
						}
					}
					list.clear();
					list.addAll(cList);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private BroadcastReceiver broadcast = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if("update_TaskWaitActivity".equals(intent.getAction())){
				getHttpData();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fetch still running when the screen closes leaves the loading dialog showing.
		if (mDialogLoading != null && mDialogLoading.isShowing()) {
			mDialogLoading.dismiss();
		}
		try {
			// Kept in a try block because unregisterReceiver throws when the receiver is not
			// registered.
			unregisterReceiver(broadcast);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
