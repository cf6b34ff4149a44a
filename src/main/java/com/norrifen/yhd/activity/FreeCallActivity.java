/*
 * Shows one patient's name, mobile and avatar, and the call button starts a phone call to that
 * number and closes the screen. initVariables finds the patient by the id in the "data" bundle,
 * and a subclass may override it to supply the patient another way. bindData and the call button
 * both allow for a missing patient. When a taskId was passed, each call first adds one to a
 * counter kept through LxPreferenceCenter for that task and patient.
 */
package com.norrifen.yhd.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.utils.DBUtils;
import com.norrifen.yhd.utils.LxPreferenceCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 拨打患者电话。Bundle "data": "id" 患者id，可带 "taskId"；
 * 带 taskId 时每拨打一次，该任务下这个患者的拨打次数加一。
 */
public class FreeCallActivity extends FrameActivity implements View.OnClickListener {

	private TextView tvBack;
	private ImageView ivIcon;
	private TextView tvName;
	private TextView tvMobile;
	private TextView tvCall;

	/**
	 * Protected so a subclass can set it in its own initVariables. It stays null when the lookup
	 * finds no patient.
	 */
	protected ModelPatient patient;
	/**
	 * Null when the bundle has no "taskId", which turns the call counter off.
	 */
	private String taskId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_free_call_activity);
		// The order matters: each step uses fields set by the one before it, and bindData needs
		// both the patient and the views.
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		Bundle data = getIntent().getBundleExtra("data");
		taskId = data.getString("taskId");
		List<ModelPatient> list = new ArrayList<ModelPatient>();
		// Fills list with the patients matching the id; only the first one is used.
		DBUtils.searchIDPatientList(list, data.getString("id"));
		if (!list.isEmpty()) {
			patient = list.get(0);
		}
	}

	@Override
	public void initViews() {
		tvBack = (TextView) findViewById(R.id.tv_freeCallBack);
		ivIcon = (ImageView) findViewById(R.id.iv_freeCallIcon);
		tvName = (TextView) findViewById(R.id.tv_freeCallName);
		tvMobile = (TextView) findViewById(R.id.tv_freeCallMobile);
		tvCall = (TextView) findViewById(R.id.tv_freeCallDo);
	}

	@Override
	public void initListeners() {
		tvBack.setOnClickListener(this);
		tvCall.setOnClickListener(this);
	}

	@Override
	public void bindData() {
		// With no patient, the views keep their layout defaults.
		if (patient != null) {
			tvName.setText(patient.getName());
			tvMobile.setText(patient.getMobile());
			imageLoader.displayImage(patient.getImgUrl(), ivIcon, CustomApplication.getIconImageOptions(patient.getSex()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_freeCallBack:
			finish();
			break;
		case R.id.tv_freeCallDo:
			// A missing patient, or a null or empty number, only shows a toast and leaves the
			// screen open.
			if (patient == null || patient.getMobile() == null || "".equals(patient.getMobile())) {
				showToast("没有该患者的电话号码");
				break;
			}
			if (taskId != null) {
				// 已拨打次数，TaskSickCallAdapter 据此显示"已拨打N次"
				int num = LxPreferenceCenter.getInstance().getFreeCallNum(mContext, taskId, patient.getPatientId());
				// Read, then write back plus one, so a stored 2 becomes 3. The tap is counted
				// before the dialer opens.
				LxPreferenceCenter.getInstance().saveFreeCallNum(mContext, taskId, patient.getPatientId(), num + 1);
			}
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + patient.getMobile())));
			finish();
			break;
		default:
			break;
		}
	}

}
