/*
 * Lets the user pick a reason in a radio group and submit a quit request for one patient in one
 * task through SMAsyncUtils.userQuitProject. taskId and patientId arrive as plain string extras. A
 * loading dialog covers the request: on success it is dismissed and the screen closes; on failure
 * it is dismissed and a network toast appears, leaving the screen open for another try.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

/**
 * 类描述: 待办拨打任务中患者退组，选择原因后提交 task/userQuitProject
 */
public class TaskCallQuitActivity extends FrameActivity implements View.OnClickListener {

	private TextView tvBack;// 返回
	private TextView tvSave;// 提交
	private RadioGroup rgReason;// 原因

	private Dialog mDialogLoading;
	private String taskId;
	private String patientId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_task_call_quit_activity);
		initVariables();
		initViews();
		initListeners();
	}

	@Override
	public void initVariables() {
		// Built once and reused for every submit; it is shown before each request and dismissed in
		// both callbacks.
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(mContext,
				getResources().getString(R.string.data_loading));
		taskId = getIntent().getStringExtra("taskId");
		patientId = getIntent().getStringExtra("patientId");
	}

	@Override
	public void initViews() {
		tvBack = (TextView) findViewById(R.id.tv_taskCallQuitBack);
		tvSave = (TextView) findViewById(R.id.tv_taskCallQuitSave);
		rgReason = (RadioGroup) findViewById(R.id.rg_taskCallQuitReason);
	}

	@Override
	public void initListeners() {
		tvBack.setOnClickListener(this);
		tvSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_taskCallQuitBack:
			finish();
			break;
		case R.id.tv_taskCallQuitSave:
			doQuitProject();
			break;
		default:
			break;
		}
	}

	/**
	 * 函数介绍: 申请退组，所选项的文字即原因
	 */
	private void doQuitProject() {
		// -1 is RadioGroup's value when no button is checked.
		if (rgReason.getCheckedRadioButtonId() == -1) {
			showToast("请选择退组原因");
			return;
		}
		// The checked button's label is the reason sent, so editing the labels in the layout
		// changes what is submitted.
		String reason = ((RadioButton) findViewById(rgReason.getCheckedRadioButtonId())).getText().toString();

		// The isShowing check keeps show from being called on a dialog that is already up.
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}
		SMAsyncUtils.userQuitProject(mContext, taskId, patientId, reason, new SMAsyncUtils.SMAsyncCallBack() {
			@Override
			public void doCallBack() {
				if (mDialogLoading != null && mDialogLoading.isShowing()) {
					mDialogLoading.dismiss();
				}
				// Closes without setting a result.
				finish();
			}
		}, new SMAsyncUtils.SMAsyncCallBack() {
			@Override
			public void doCallBack() {
				if (mDialogLoading != null && mDialogLoading.isShowing()) {
					mDialogLoading.dismiss();
				}
				showToast(R.string.network_anomaly);
			}
		});
	}

}
