/*
 * Lets the user choose which patients of a pending task receive it, then sends the task. The task
 * comes in as a serialized intent extra, its patients fill the list, and a name chip is added to
 * the flow layout for each of them. Tapping a row toggles its checkbox and posts message 0, which
 * adds or removes that patient's chip and then posts message 1 to refresh the send counts and
 * switch both send buttons on or off. Sending builds the patient list from the chips' tags and
 * passes it to SMAsyncUtils with success and failure callbacks.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.TaskDoSickAdapter;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.model.ModelTask;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;
import com.norrifen.yhd.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务--待办
 */
public class TaskWaitDoActivity extends FrameActivity implements View.OnClickListener{
	
	private ImageView ivBack;//返回
	private TextView tvSendTop,tvSendBottom,tvDesc;//top:发送(1),bottom:发送任务(1)
	private FlowLayout flowName;//选中的患者昵称
	private ListView lvSick;//患者列表
	
	private ModelTask task;
	private Dialog mDialogLoading;
	/**
	 * One shared set of 5-pixel margins, passed with every chip added to flowName.
	 */
	private ViewGroup.MarginLayoutParams layoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskwaitdo);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	
	@Override
	public void initVariables() {
		// bindData reads the task and its patient list with no null check, so the extra must be
		// present.
		task=(ModelTask) getIntent().getSerializableExtra("task");
		layoutParams=new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin=5;
		layoutParams.rightMargin=5;
		layoutParams.topMargin=5;
		layoutParams.bottomMargin=5;
	}

	@Override
	public void initViews() {
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(mContext, "发送中...");
		ivBack=(ImageView) findViewById(R.id.iv_taskDoBack);
		tvSendTop=(TextView) findViewById(R.id.tv_taskDoSend);
		flowName=(FlowLayout) findViewById(R.id.flow_taskDoSickName);
		tvDesc=(TextView) findViewById(R.id.tv_taskDoDesc);
		lvSick=(ListView) findViewById(R.id.lv_taskDoSickList);
		tvSendBottom=(TextView) findViewById(R.id.tv_taskDoSend2);
	}

	@Override
	public void initListeners() {
		ivBack.setOnClickListener(this);
		tvSendTop.setOnClickListener(this);
		tvSendBottom.setOnClickListener(this);
		lvSick.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox cbx=(CheckBox) view.findViewById(R.id.cbx_taskSickCB);
				cbx.setChecked(!cbx.isChecked());
				// The chips in flowName hold the real selection, so the row position goes to the
				// handler, where message 0 toggles the matching chip.
				pHandler.sendMessage(Message.obtain(pHandler, 0, position));
			}
		});
	}

	@Override
	public void bindData() {
		// The description row is hidden when the text is null or blank after trimming.
		if(task.getTaskDescription()!=null&&!"".equals(task.getTaskDescription().toString().trim()))
			tvDesc.setText(task.getTaskDescription());
		else
			tvDesc.setVisibility(View.GONE);
		lvSick.setAdapter(new TaskDoSickAdapter(mContext, task.getPatients()));
		// Every patient gets a chip below, so both counts start at the full patient count.
		tvSendTop.setText("发送("+task.getPatients().size()+")");
		tvSendBottom.setText("发送任务("+task.getPatients().size()+")");
		for(int i=0;i<task.getPatients().size();i++){//默认都选中
			flowName.addView(getFlowItemView(i), layoutParams);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_taskDoBack://返回
			finish();
			break;
		case R.id.tv_taskDoSend2://发送
		case R.id.tv_taskDoSend://发送(1),文字进行修改
			if(mDialogLoading!=null&&!mDialogLoading.isShowing()){
				mDialogLoading.show();
			}
			List<ModelPatient> list=new ArrayList<ModelPatient>();
			// Each chip's tag is an index into task.getPatients(), and the list follows chip
			// order. A patient who is removed and selected again goes to the end of that order.
			for(int i=0;i<flowName.getChildCount();i++){
				list.add(task.getPatients().get((Integer)flowName.getChildAt(i).getTag()));
			}
			// On success the dialog closes, a toast is shown and the screen finishes. On failure
			// the screen stays open so the user can send again.
			SMAsyncUtils.executeWaitingTask(mContext, task.getTaskId(), list, new SMAsyncUtils.SMAsyncCallBack() {
				
				@Override
				public void doCallBack() {
					if(mDialogLoading!=null&&mDialogLoading.isShowing()){
						mDialogLoading.dismiss();
					}
					showToast("已发送！");
					finish();
				}
			}, new SMAsyncUtils.SMAsyncCallBack() {
				
				@Override
				public void doCallBack() {
					if(mDialogLoading!=null&&mDialogLoading.isShowing()){
						mDialogLoading.dismiss();
					}
					showToast("发送失败！");
				}
			});
			break;
		default:
			break;
		}
	}
	
	private View getFlowItemView(int position){
		TextView tvText=new TextView(mContext);
		tvText.setText(task.getPatients().get(position).getName());
		tvText.setTextColor(getResources().getColor(R.color.blue));
		tvText.setBackgroundResource(R.drawable.yuanjiao_whitebg2);
		// The Integer position stored here is what onClick and doMessage cast back to find the
		// patient.
		tvText.setTag(position);
		return tvText;
	}

	@Override
	public void doMessage(Message msg) {
		super.doMessage(msg);
		switch (msg.what) {
		case 0://更新患者flow列表
			// A chip for this position is removed if one exists; otherwise a new one is appended.
			// Example: with chips 0,1,2, tapping row 1 leaves 0,2, and tapping it again gives
			// 0,2,1.
			int newPosition=(Integer) msg.obj;
			for(int i=0;i<flowName.getChildCount();i++){//检查更新列表项
				if(newPosition==(Integer)flowName.getChildAt(i).getTag()){//有该item，则删去
					flowName.removeViewAt(i);
					pHandler.sendEmptyMessage(1);
					// Returning here skips the append below, because the tap was a removal.
					return;
				}
			}
			flowName.addView(getFlowItemView(newPosition), layoutParams);//未选中，则加进去
			pHandler.sendEmptyMessage(1);
			break;
		case 1://显示发送人数
			// When no chips are left, the top button is hidden and both click listeners are
			// cleared, so an empty list can't be sent. They are attached again once a chip exists.
			if(flowName.getChildCount()>0){
				tvSendTop.setVisibility(View.VISIBLE);
				tvSendTop.setText("发送("+flowName.getChildCount()+")");
				tvSendBottom.setText("发送任务("+flowName.getChildCount()+")");
				tvSendBottom.setTextColor(getResources().getColor(R.color.task_blue));
				tvSendBottom.setBackgroundResource(R.drawable.icon_rectangle71n);
				tvSendTop.setOnClickListener(this);
				tvSendBottom.setOnClickListener(this);
			}
			else{
				tvSendTop.setVisibility(View.GONE);
				tvSendTop.setText("发送");
				tvSendBottom.setText("发送任务");
				tvSendBottom.setTextColor(getResources().getColor(R.color.gray_third));
				tvSendBottom.setBackgroundResource(R.drawable.icon_rectangle73);
				tvSendTop.setOnClickListener(null);
				tvSendBottom.setOnClickListener(null);
			}
			break;
		default:
			break;
		}
	}
	

}
