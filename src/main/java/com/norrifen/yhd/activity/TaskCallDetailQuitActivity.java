/*
 * Shows a patient who has quit the group, together with that patient's task list. onCreate runs
 * initVariables, initViews, initListeners and bindData in that order, because bindData needs both
 * the ModelTaskCall read from the intent and the views found beforehand. bindData fills the
 * patient header from that model, then fetches the task list asynchronously. The callback copies
 * the rows into the list instance that the adapter already holds. Both the back icon and the
 * system back key lead to TaskCallActivity.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.TaskCallFinishAdapter;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.model.ModelTaskCall;
import com.norrifen.yhd.model.ModelTaskCallDetail;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import java.util.ArrayList;
import java.util.List;

public class TaskCallDetailQuitActivity extends FrameActivity {
	private ImageView iv_back;
	
	private ImageView iv_taskCallDetail_sickIcon;
	private TextView tv_taskCallDetail_sickName;
	private TextView tv_taskCallDetail_sickAge;
	private ImageView iv_taskCallDetail_sickSex;
	private TextView tv_taskCallDetail_sickSex;
	
	private ListView lv_taskCallDetail_taskList;
	
	private TextView tv_taskCallDetail_sickQuitReason;
	private TextView tv_taskCallDetail_sickQuitState;

	/**
	 * Same instance passed to the adapter in initVariables; the callback changes it in place with
	 * clear and addAll rather than replacing it, so the adapter sees new rows after
	 * notifyDataSetChanged.
	 */
	private List<ModelTaskCallDetail> list;
	private TaskCallFinishAdapter adapter;
	
	private ModelTaskCall taskCall;
	
	private Dialog mDialogLoading;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskcall_detail_quit);
		
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		super.initVariables();
		
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(mContext, getResources().getString(R.string.data_loading));
		
		// The launching intent must carry a Bundle under "data" holding a serializable
		// ModelTaskCall under "taskCall"; without the bundle the next line throws a
		// NullPointerException.
		Bundle bundle = getIntent().getBundleExtra("data");
		taskCall = (ModelTaskCall)bundle.getSerializable("taskCall");
		
		list = new ArrayList<ModelTaskCallDetail>();
		adapter = new TaskCallFinishAdapter(mContext, list);
	}

	@Override
	public void initViews() {
		super.initViews();
		
		iv_back = (ImageView)findViewById(R.id.iv_back);
		
		iv_taskCallDetail_sickIcon = (ImageView)findViewById(R.id.iv_taskCallDetail_sickIcon);
		tv_taskCallDetail_sickName = (TextView)findViewById(R.id.tv_taskCallDetail_sickName);
		tv_taskCallDetail_sickAge = (TextView)findViewById(R.id.tv_taskCallDetail_sickAge);
		iv_taskCallDetail_sickSex = (ImageView)findViewById(R.id.iv_taskCallDetail_sickSex);
		tv_taskCallDetail_sickSex = (TextView)findViewById(R.id.tv_taskCallDetail_sickSex);
		
		lv_taskCallDetail_taskList = (ListView)findViewById(R.id.lv_taskCallDetail_taskList);
		
		tv_taskCallDetail_sickQuitReason = (TextView)findViewById(R.id.tv_taskCallDetail_sickQuitReason);
		tv_taskCallDetail_sickQuitState = (TextView)findViewById(R.id.tv_taskCallDetail_sickQuitState);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Opens TaskCallActivity rather than only finishing this screen.
				intent2Activity(TaskCallActivity.class);
			}
		});
	}

	@Override
	public void bindData() {
		super.bindData();
		
		imageLoader.displayImage(taskCall.getImgUrl(), iv_taskCallDetail_sickIcon, CustomApplication.getIconImageOptions(taskCall.getSex()));
		tv_taskCallDetail_sickName.setText(taskCall.getName());
		// Appending "" turns the age into a String, so the CharSequence overload of setText is
		// used; an int value passed directly would be taken as a resource id.
		tv_taskCallDetail_sickAge.setText(taskCall.getAge() + "");
		// Only the exact value "女" picks the woman icon; any other sex value, null included, shows
		// the male icon.
		iv_taskCallDetail_sickSex.setImageResource("女".equals(taskCall.getSex()) ? R.drawable.icon_woman1 : R.drawable.icon_male1);
		tv_taskCallDetail_sickSex.setText(taskCall.getSex());
		
		// The quit reason is appended after a fixed prefix label; a null reason would show as the
		// text "null".
		tv_taskCallDetail_sickQuitReason.setText("已退组-" + taskCall.getQuitReason());
		// Status 0 shows the pending label "待确认"; any other number shows the confirmed label
		// "已确认".
		tv_taskCallDetail_sickQuitState.setText(taskCall.getQuitStatus() == 0 ? "待确认" : "已确认");
		
		//获取已完成任务
		lv_taskCallDetail_taskList.setAdapter(adapter);
		
		//显示ProgressDialog
		if(mDialogLoading != null && !mDialogLoading.isShowing()){
			// The dialog is dismissed at the top of the callback, before the result is checked, so
			// it closes even when no rows come back.
			mDialogLoading.show();
		}
		
		//获取任务列表
		SMAsyncUtils.getCallPhonePatientTaskList(mContext, taskCall.getPatientId(), taskCall.getStatus(), new SMAsyncUtils.SMAsyncCallBackObject() {
			@Override public void doCallBack(Object obj) {
				//隐藏ProgressDialog
				if(mDialogLoading != null && mDialogLoading.isShowing()){
					mDialogLoading.dismiss();
				}
				
				List<ModelTaskCallDetail> slist = (List<ModelTaskCallDetail>)obj;
				// A null or empty result leaves the list untouched, which on first load means the
				// list view stays empty.
				if(slist == null || slist.size() == 0){
					return;
				}
				
				list.clear();
				list.addAll(slist);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default back handling runs first, then TaskCallActivity is opened, as with the back
		// icon.
		intent2Activity(TaskCallActivity.class);
	}
}
