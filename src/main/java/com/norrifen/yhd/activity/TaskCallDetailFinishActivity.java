/*
 * Shows one follow-up patient with the groups of tasks already done for that patient. The
 * ModelTaskCall arrives in the intent and feeds the header and the request through
 * SMAsyncUtils.getCallPhonePatientTaskList. The response fills list, which the adapter shows. A
 * row's call button opens TaskCallFreeCallActivity with a patient built from that ModelTaskCall
 * and that row's task ids. The quit label and the patient header open the quit and patient-detail
 * screens.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.TaskCallFinishAdapter;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.model.ModelTaskCall;
import com.norrifen.yhd.model.ModelTaskCallDetail;
import com.norrifen.yhd.utils.DataCastUtils;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 回访（完成）任务详情
 */
public class TaskCallDetailFinishActivity extends FrameActivity implements View.OnClickListener{
	/**
	 * Set in initVariables; the header, the request and every click handler read it, so
	 * initVariables must run before the other init steps.
	 */
	private ModelTaskCall taskCall;
	private List<ModelTaskCallDetail> list;
	private TaskCallFinishAdapter adapter;
	private ImageView iv_back;
	private TextView tv_taskCallDetail_quit;
	private RelativeLayout relayout_taskCallDetail_sick;
	private ImageView iv_taskCallDetail_sickIcon;
	private TextView tv_taskCallDetail_sickName;
	private TextView tv_taskCallDetail_sickAge;
	private ImageView iv_taskCallDetail_sickSex;
	private TextView tv_taskCallDetail_sickSex;
	private ListView lv_taskCallDetail_taskList;
	private Dialog mDialogLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskcall_detail_finish);
		
		//初始化变量
		initVariables();
		//初始化控件
		initViews();
		//初始化控件监听器
		initListeners();
		//绑定数据
		bindData();
	}
	
	@Override
	public void initVariables() {
		super.initVariables();
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(mContext, getResources().getString(R.string.data_loading));
		// Needs a bundle extra "data" holding "taskCall"; without that bundle getBundleExtra
		// returns null and this line throws a NullPointerException.
		taskCall = (ModelTaskCall) getIntent().getBundleExtra("data").getSerializable("taskCall");
		list = new ArrayList<ModelTaskCallDetail>();
		adapter = new TaskCallFinishAdapter(mContext, list);
	}
	
	@Override
	public void initViews() {
		super.initViews();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_taskCallDetail_quit = (TextView) findViewById(R.id.tv_taskCallDetail_quit);
		relayout_taskCallDetail_sick = (RelativeLayout) findViewById(R.id.relayout_taskCallDetail_sick);
		iv_taskCallDetail_sickIcon = (ImageView) findViewById(R.id.iv_taskCallDetail_sickIcon);
		tv_taskCallDetail_sickName = (TextView) findViewById(R.id.tv_taskCallDetail_sickName);
		tv_taskCallDetail_sickAge = (TextView) findViewById(R.id.tv_taskCallDetail_sickAge);
		iv_taskCallDetail_sickSex = (ImageView) findViewById(R.id.iv_taskCallDetail_sickSex);
		tv_taskCallDetail_sickSex = (TextView) findViewById(R.id.tv_taskCallDetail_sickSex);
		lv_taskCallDetail_taskList = (ListView) findViewById(R.id.lv_taskCallDetail_taskList);
	}
	
	@Override
	public void initListeners() {
		super.initListeners();
		iv_back.setOnClickListener(this);
		tv_taskCallDetail_quit.setOnClickListener(this);
		relayout_taskCallDetail_sick.setOnClickListener(this);
		// The adapter attaches this listener to each row's call button; the row position is
		// expected in the view's tag.
		adapter.setDoCallListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundleCall = new Bundle();
				// Only the id, image, name, sex and mobile are copied from taskCall into the
				// patient passed on.
				ModelPatient patient = new ModelPatient();
				patient.setPatientId(taskCall.getPatientId());
				patient.setImgUrl(taskCall.getImgUrl());
				patient.setName(taskCall.getName());
				patient.setSex(taskCall.getSex());
				patient.setMobile(taskCall.getMobile()); 
				bundleCall.putSerializable("patient", patient);
				bundleCall.putString("patientId", taskCall.getPatientId());
				// The tag must be an Integer index into list; that row's tasks are turned into a
				// string list of task ids for the call screen.
				bundleCall.putStringArrayList("taskIds", DataCastUtils.taskList2StrArrList(list.get((Integer) v.getTag()).getTasks()));
				intent2Activity(TaskCallFreeCallActivity.class, bundleCall);
			}
		});
	}
	
	@Override
	public void bindData() {
		super.bindData();
		imageLoader.displayImage(taskCall.getImgUrl(), iv_taskCallDetail_sickIcon, CustomApplication.getIconImageOptions(taskCall.getSex()));
		tv_taskCallDetail_sickName.setText(taskCall.getName());
		// Concatenating with an empty string turns the age into text before it reaches setText.
		tv_taskCallDetail_sickAge.setText("" + taskCall.getAge());
		// Only the exact string "女" selects the woman icon; any other value, null included, gets
		// the male icon.
		iv_taskCallDetail_sickSex.setImageResource("女".equals(taskCall.getSex()) ? R.drawable.icon_woman1 : R.drawable.icon_male1);
		tv_taskCallDetail_sickSex.setText(taskCall.getSex());
		lv_taskCallDetail_taskList.setAdapter(adapter);
		// Shown before the request and dismissed in its callback.
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}
		SMAsyncUtils.getCallPhonePatientTaskList(mContext, taskCall.getPatientId(), taskCall.getStatus(), new SMAsyncUtils.SMAsyncCallBackObject() {
			@Override
			public void doCallBack(Object obj) {
				if (mDialogLoading != null && mDialogLoading.isShowing()) {
					mDialogLoading.dismiss();
				}
				List<ModelTaskCallDetail> slist = (List<ModelTaskCallDetail>) obj;
				// A null or empty response leaves the current rows as they are, which on first
				// load means an empty list.
				if (slist != null && slist.size() != 0) {
					list.clear();
					list.addAll(slist);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//* -------------------返回键的监听器------------------ *//
		case R.id.iv_back:
			finish();
			break;
		//* -------------------放弃监听器------------------ *//
		case R.id.tv_taskCallDetail_quit:
			// The quit screen gets both the patient id and the whole taskCall.
			Bundle bundleQiut = new Bundle();
			bundleQiut.putString("patientId", taskCall.getPatientId());
			bundleQiut.putSerializable("taskCall", taskCall);
			intent2Activity(TaskCallSickQuitActivity.class, bundleQiut);
			break;
		//* -------------------患者信息监听器------------------ *//
		case R.id.relayout_taskCallDetail_sick:
			// The patient-detail screen receives only the patient id.
			Bundle bundle2 = new Bundle();
			bundle2.putString("patientId", taskCall.getPatientId());
			intent2Activity(TaskCallSickDetailActivity.class, bundle2);
			break;
		}
	}
}
