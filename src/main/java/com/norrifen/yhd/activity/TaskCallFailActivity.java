/*
 * Collects the reason a call attempt failed and submits it for one task and patient. The task id
 * and patient id come from intent string extras. Save rejects empty input, shows a loading dialog
 * and sends a one-patient list marked -1 with the reason through executeWaitingTask. On success
 * the stored free-call count for that task and patient is reset to 0 and the screen closes; on
 * failure a toast is shown and the typed text stays.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import java.util.ArrayList;
import java.util.List;

public class TaskCallFailActivity extends FrameActivity implements View.OnClickListener {
	private ImageView ivBack;
	private EditText etInput;
	private TextView tvSave;
	private TextView tv_sickBeiZhuTitle;


	/**
	 * Read from intent string extras and passed on unchanged; they are null if the caller did not
	 * supply them.
	 */
	private String taskId;
	private String patientId;
	private Dialog mDialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_taskcall_fail);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(mContext, getResources().getString(R.string.data_loading));
		taskId = getIntent().getStringExtra("taskId");
		patientId = getIntent().getStringExtra("patientId");

	}

	@Override
	public void initViews() {

		ivBack = (ImageView) findViewById(R.id.iv_sickBeiZhuBack);
		tv_sickBeiZhuTitle = (TextView) findViewById(R.id.tv_sickBeiZhuTitle);
		tvSave = (TextView) findViewById(R.id.tv_sickBeiZhuSave);
		etInput = (EditText) findViewById(R.id.et_sickBeiZhuInput);

	}

	@Override
	public void initListeners() {
		ivBack.setOnClickListener(this);
		tv_sickBeiZhuTitle.setOnClickListener(this);
		tvSave.setOnClickListener(this);
	}

	@Override
	public void bindData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sickBeiZhuBack:
			finish();
			break;
		case R.id.tv_sickBeiZhuSave:
			String reason = etInput.getText().toString();
			// Only an empty field is rejected; whitespace-only text such as "  " passes and is
			// submitted as the reason.
			if (reason == null || "".equals(reason)) {
				showToast("原因不能为空！");
				break;
			}
			//显示ProgressDialog
			if(mDialogLoading != null && !mDialogLoading.isShowing()){
				mDialogLoading.show();
			}

			List<ModelPatient> pList = new ArrayList<ModelPatient>();
			// A one-element list, so only this patient's result is sent for the task.
			pList.add(new ModelPatient(patientId, -1, reason));           //不成功的标记为-1
			SMAsyncUtils.executeWaitingTask(mContext,taskId,pList,new  SMAsyncUtils.SMAsyncCallBack(){

				@Override
				public void doCallBack() {
					//隐藏ProgressDialog
					if(mDialogLoading != null && mDialogLoading.isShowing()){
						mDialogLoading.dismiss();
					}
					// Resets the free-call counter kept for this taskId and patientId pair to 0
					// before closing.
					LxPreferenceCenter.getInstance().saveFreeCallNum(mContext, taskId,patientId,0);
					finish();

				}
			},new  SMAsyncUtils.SMAsyncCallBack(){
				@Override
				public void doCallBack() {
					//隐藏ProgressDialog
					if(mDialogLoading != null && mDialogLoading.isShowing()){
						mDialogLoading.dismiss();
					}
					// The screen stays open with the typed reason, so the user can tap save again.
					Toast.makeText(mContext, "网络异常！", Toast.LENGTH_SHORT).show();

				}
			});

			break;
		}


	}

}
