/*
 * Shows an unfinished call task for one patient and lets the user quit the patient, open the
 * patient's details, place a call or finish the tasks. bindData fills the header from the
 * ModelTaskCall taken from the intent, then fetches the task data asynchronously into list. The
 * callback posts message 0 through pHandler, and the case 0 branch of doMessage builds both list
 * adapters from the first element. The four actions in onClick each do nothing while list is null
 * or empty, so they become active only after a fetch returns at least one element. Finishing asks
 * for confirmation, then submits that element's tasks; it closes the screen on success and shows a
 * toast on failure.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.TaskCallCallListAdapter;
import com.norrifen.yhd.adapter.TaskCallTaskListAdapter;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.model.ModelTaskCall;
import com.norrifen.yhd.model.ModelTaskCallDetail;
import com.norrifen.yhd.utils.DataCastUtils;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;
import com.norrifen.yhd.view.ChooseYNDialog;

import java.util.List;

public class TaskCallDetailUnfinishActivity extends FrameActivity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_taskCallDetail_quit;
	
	private RelativeLayout relayout_taskCallDetail_sick;
	private ImageView iv_taskCallDetail_sickIcon;
	private TextView tv_taskCallDetail_sickName;
	private TextView tv_taskCallDetail_sickAge;
	private ImageView iv_taskCallDetail_sickSex;
	private TextView tv_taskCallDetail_sickSex;
	
	private TextView tv_taskCallDetail_taskList_top;
	private ListView lv_taskCallDetail_taskList;
	
	private TextView tv_taskCallDetail_callList_top;
	private ListView lv_taskCallDetail_callList;
	
	private TextView tv_taskCallDetail_call;
	private TextView tv_taskCallDetail_do;

	/**
	 * Stays null until the fetch returns and is then replaced by the response; only element 0 is
	 * ever read.
	 */
	private List<ModelTaskCallDetail> list;
	
	private ModelTaskCall taskCall;
	
	private Dialog mDialogLoading;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskcall_detail_unfinish);
		
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		super.initVariables();
		
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(mContext, getResources().getString(R.string.data_loading));
		
		Bundle bundle = getIntent().getBundleExtra("data");
		// The intent must carry a Bundle under "data" holding a ModelTaskCall under "taskCall";
		// without the bundle this line throws a NullPointerException.
		taskCall = (ModelTaskCall)bundle.getSerializable("taskCall");
	}

	@Override
	public void initViews() {
		super.initViews();
		
		iv_back = (ImageView)findViewById(R.id.iv_back);
		tv_taskCallDetail_quit = (TextView)findViewById(R.id.tv_taskCallDetail_quit);
		
		relayout_taskCallDetail_sick = (RelativeLayout)findViewById(R.id.relayout_taskCallDetail_sick);
		iv_taskCallDetail_sickIcon = (ImageView)findViewById(R.id.iv_taskCallDetail_sickIcon);
		tv_taskCallDetail_sickName = (TextView)findViewById(R.id.tv_taskCallDetail_sickName);
		tv_taskCallDetail_sickAge = (TextView)findViewById(R.id.tv_taskCallDetail_sickAge);
		iv_taskCallDetail_sickSex = (ImageView)findViewById(R.id.iv_taskCallDetail_sickSex);
		tv_taskCallDetail_sickSex = (TextView)findViewById(R.id.tv_taskCallDetail_sickSex);
		
		tv_taskCallDetail_taskList_top = (TextView)findViewById(R.id.tv_taskCallDetail_taskList_top);
		lv_taskCallDetail_taskList = (ListView)findViewById(R.id.lv_taskCallDetail_taskList);
		
		tv_taskCallDetail_callList_top = (TextView)findViewById(R.id.tv_taskCallDetail_callList_top);
		lv_taskCallDetail_callList = (ListView)findViewById(R.id.lv_taskCallDetail_callList);
		
		tv_taskCallDetail_call = (TextView)findViewById(R.id.tv_taskCallDetail_call);
		tv_taskCallDetail_do = (TextView)findViewById(R.id.tv_taskCallDetail_do);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		
		iv_back.setOnClickListener(this);
		tv_taskCallDetail_quit.setOnClickListener(this);
		relayout_taskCallDetail_sick.setOnClickListener(this);
		tv_taskCallDetail_call.setOnClickListener(this);
		tv_taskCallDetail_do.setOnClickListener(this);
	}

	@Override
	public void bindData() {
		super.bindData();
		
		imageLoader.displayImage(taskCall.getImgUrl(), iv_taskCallDetail_sickIcon, CustomApplication.getIconImageOptions(taskCall.getSex()));
		tv_taskCallDetail_sickName.setText(taskCall.getName());
		tv_taskCallDetail_sickAge.setText(taskCall.getAge() + "");
		iv_taskCallDetail_sickSex.setImageResource("女".equals(taskCall.getSex()) ? R.drawable.icon_woman1 : R.drawable.icon_male1);
		tv_taskCallDetail_sickSex.setText(taskCall.getSex());
		
		//显示ProgressDialog
		if(mDialogLoading != null && !mDialogLoading.isShowing()){
			mDialogLoading.show();
		}
		
		SMAsyncUtils.getCallPhonePatientTaskList(mContext, taskCall.getPatientId(), taskCall.getStatus(), new SMAsyncUtils.SMAsyncCallBackObject() {
			@Override
			public void doCallBack(Object obj) {
				//隐藏ProgressDialog
				if(mDialogLoading != null && mDialogLoading.isShowing()){
					mDialogLoading.dismiss();
				}
				
				// The response replaces list outright; when it is null or empty no message is
				// sent, the list views keep no adapter and every action stays disabled.
				list = (List<ModelTaskCallDetail>)obj;
				if(list == null || list.size() == 0){
					return;
				}else{
					// The views are not touched here; message 0 makes the case 0 branch of
					// doMessage build the adapters.
					pHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	@Override
	public void doMessage(Message msg) {
		super.doMessage(msg);
		
		switch(msg.what){
		case 0:
			// Each message builds new adapters from element 0: its tasks go to the task list and
			// its records to the call list.
			lv_taskCallDetail_taskList.setAdapter(new TaskCallTaskListAdapter(mContext, list.get(0).getTasks()));
			lv_taskCallDetail_callList.setAdapter(new TaskCallCallListAdapter(mContext, list.get(0).getRecords()));
			
			// Each section title is hidden when its list has no entries, for example zero records
			// hides the call-list title.
			tv_taskCallDetail_taskList_top.setVisibility(list.get(0).getTasks().size() == 0 ? View.GONE : View.VISIBLE);
			tv_taskCallDetail_callList_top.setVisibility(list.get(0).getRecords().size() == 0 ? View.GONE : View.VISIBLE);
			
			break;
			
		default:break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			// Back only finishes this screen, returning to whatever screen is below it.
			finish();
			break;
		case R.id.tv_taskCallDetail_quit:
			// Same guard as in the other three actions: no navigation until at least one element
			// has been fetched.
			if(list != null && list.size() != 0){
				Bundle bundleQiut = new Bundle();
				bundleQiut.putString("patientId", taskCall.getPatientId());
				// The quit screen receives both the patient id and the whole ModelTaskCall.
				bundleQiut.putSerializable("taskCall", taskCall);
				intent2Activity(TaskCallSickQuitActivity.class, bundleQiut);
			}
			break;
		case R.id.relayout_taskCallDetail_sick:
			if(list != null && list.size() != 0){
				Bundle bundleSick = new Bundle();
				bundleSick.putString("patientId", taskCall.getPatientId());
				intent2Activity(TaskCallSickDetailActivity.class, bundleSick);
			}
			break;
		case R.id.tv_taskCallDetail_call:
			if(list != null && list.size() != 0){
				Bundle bundleCall = new Bundle();
				// Builds a ModelPatient from the ModelTaskCall fields only: id, image, name, sex
				// and mobile; the age is not copied.
				ModelPatient patient = new ModelPatient();
				patient.setPatientId(taskCall.getPatientId());
				patient.setImgUrl(taskCall.getImgUrl());
				patient.setName(taskCall.getName());
				patient.setSex(taskCall.getSex());
				patient.setMobile(taskCall.getMobile());
				
				bundleCall.putSerializable("patient", patient);
				bundleCall.putString("patientId", taskCall.getPatientId());
				// The task ids for the call screen come from element 0's tasks, converted by
				// DataCastUtils.
				bundleCall.putStringArrayList("taskIds", DataCastUtils.taskList2StrArrList(list.get(0).getTasks()));
				intent2Activity(TaskCallFreeCallActivity.class, bundleCall);
			}
			break;
		case R.id.tv_taskCallDetail_do:
			if(list != null && list.size() != 0){
				// The button set as positive is labelled "取消" and only dismisses the dialog; the
				// negative one, labelled "确定", dismisses it and runs doFinishTask.
				new ChooseYNDialog.Builder(mContext).setTitle("\n确定完成任务？\n")
													.setPositiveButtonBg(R.drawable.icon_dialog_gray)
													.setPositiveButton("取消", new DialogInterface.OnClickListener() {
														@Override public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
														}
													}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
														@Override public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															doFinishTask();
														}
													}).create().show();
			}
			break;
		
		default:break;
		}
	}
	
	/**
	 * Called only from the confirmation dialog, after the non-empty check on list, so list.get(0)
	 * is safe here.
	 */
	private void doFinishTask() {
		//显示ProgressDialog
		if(mDialogLoading != null && !mDialogLoading.isShowing()){
			mDialogLoading.show();
		}
		
		// Submits element 0's tasks with the patient id; the first callback handles success and
		// the second handles failure.
		SMAsyncUtils.executeCallPhoneTask(mContext, list.get(0).getTasks(), taskCall.getPatientId(), new SMAsyncUtils.SMAsyncCallBack() {
			@Override public void doCallBack() {
				//隐藏ProgressDialog
				if(mDialogLoading != null && mDialogLoading.isShowing()){
					mDialogLoading.dismiss();
				}
				
				// On success the screen closes; on failure it stays open, so the user can tap
				// finish again.
				finish();
			}
		}, new SMAsyncUtils.SMAsyncCallBack() {
			@Override public void doCallBack() {
				//隐藏ProgressDialog
				if(mDialogLoading != null && mDialogLoading.isShowing()){
					mDialogLoading.dismiss();
				}
				
				showToast(R.string.network_anomaly);
			}
		});
	}
}
