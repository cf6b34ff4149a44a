/*
 * Shows the list of tasks waiting for authentication, fetched from the server with
 * SMAsyncUtils.getMedicinePlanTasks. The fetch runs in onResume, so it runs after onCreate on
 * first start and again each time the screen comes back. A loading dialog is shown before each
 * request and dismissed in its callback. A non-null response replaces the rows that the adapter
 * shows.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.TaskAuthAdapter;
import com.norrifen.yhd.model.ModelTask;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务-待认证
 */
public class TaskAuthActivity extends FrameActivity {
	private ImageView ivBack;
	private ListView lvTaskWait;
	/**
	 * Shared with the adapter by reference and only changed in place.
	 */
	private List<ModelTask> list;
	private TaskAuthAdapter adapter;
	private Dialog mDialogLoading;
	private LinearLayout llayout_noAuthTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskauth);
		
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getHttpData();
	}
	
	@Override
	public void initVariables() {
		list = new ArrayList<ModelTask>();
		adapter = new TaskAuthAdapter(mContext, list);
	}

	@Override
	public void initViews() {
		// Created here, before onResume's first fetch, which needs the dialog to exist.
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(mContext, getResources().getString(R.string.data_loading));
		ivBack = (ImageView) findViewById(R.id.iv_taskWaitBack);
		lvTaskWait = (ListView) findViewById(R.id.lv_taskWait);
		llayout_noAuthTask = (LinearLayout) findViewById(R.id.llayout_noAuthTask);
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
		// The empty view shows only while list is empty. A null response leaves the previous
		// rows in place.
		lvTaskWait.setEmptyView(llayout_noAuthTask);
		lvTaskWait.setAdapter(adapter);
	}
	
	/**
	 * @Description: 获取数据
	 */
	private void getHttpData() {
		// Shown only when not already showing, so a second resume during a fetch does not open it
		// twice.
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}
		SMAsyncUtils.getMedicinePlanTasks(mContext, new SMAsyncUtils.SMAsyncCallBackObject() {
			@Override
			public void doCallBack(Object obj) {
				if (mDialogLoading != null && mDialogLoading.isShowing()) {
					mDialogLoading.dismiss();
				}
				
				// A null response casts to null and is skipped below; an empty list is accepted
				// and clears the rows.
				List<ModelTask> slist = (List<ModelTask>) obj;
				if (slist != null) {
					// Clear before addAll so the response replaces the old rows instead of adding
					// to them.
					list.clear();
					list.addAll(slist);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fetch still running when the screen closes leaves the loading dialog showing.
		if (mDialogLoading != null && mDialogLoading.isShowing()) {
			mDialogLoading.dismiss();
		}
	}

}
