/*
 * Lets the user pick patients from six fixed groups and send them a task whose text comes from the
 * launching intent's "data" bundle. Patients are loaded once through DBUtils and split by group id
 * into parallel arrays of lists, adapters, list views and checkboxes, all indexed 0 to 5. Row taps
 * and each group's select-all box edit listTop, the one shared selection, and then post message 0.
 * doMessage rebuilds the name tags and select-all states from listTop, then posts message 1 to
 * refresh the send buttons. sendDoTask passes listTop to one of two SMAsyncUtils push calls,
 * chosen by the bundle's "type".
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.TaskDoSickAdapter;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.utils.DBUtils;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;
import com.norrifen.yhd.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 发送任务界面
 */
public class TaskSendDoActivity extends FrameActivity implements View.OnClickListener{
	// 返回
	private ImageView ivBack;
	// 顶部发送按钮（显示已选择人数）
	private TextView tvSendTop;
	// 已选择的病人
	private FlowLayout flowName;
	// 发送任务
	private TextView tvSendBottom;
	// 任务名称
	private TextView tv_taskDoDesc;
	// 分组的容器
	private RelativeLayout[] relayoutGroup = new RelativeLayout[6];
	// 分组人数
	private TextView[] tvGroupNum = new TextView[6];
	// 分组的list
	private ListView[] lvGroup = new ListView[6];
	// 分组展开状态
	private CheckBox[] cbxs = new CheckBox[6];
    // 每组全选的选择框
    private CheckBox[] cbxqxs = new CheckBox[6];
	// 已选择的病人list
	private List<ModelPatient> listTop = new ArrayList<ModelPatient>();
	// 各个小组病人的list
	private List<ModelPatient>[] lists = new ArrayList[6];
	// 各个小组的adapter
	private TaskDoSickAdapter[] adapters = new TaskDoSickAdapter[6];
    // 已选病人tag的layout参数
    private ViewGroup.MarginLayoutParams layoutParams;
    // 发送中的dialog
	private Dialog mDialogLoading;
    // 任务内容描述
    private String content;
	
	/**
	 * initListeners needs the views that initViews finds, and bindData needs both the lists and
	 * adapters from initVariables and the views, so this order must be kept.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tasksenddo);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	
	@Override
	public void initVariables() {
        try {
            // Any failure here, such as a missing "data" bundle, leaves content null instead of
            // ending the screen, so the description simply shows no text.
            content = getIntent().getBundleExtra("data").getString("content");
        } catch (Exception e) {
            content = null;
        }
        // 获取已选的病人tag的layout参数
        layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixel values and are not converted through dp2px; doMessage reuses
        // this one params object for every name tag it adds.
        layoutParams.leftMargin = 8;
        layoutParams.rightMargin = 8;
        layoutParams.topMargin = 5;
        layoutParams.bottomMargin = 5;
        // 初始化小组list与adapter
        for (int i = 0; i < lists.length; i++) {
            // Each adapter is built over its group's list before any patients are loaded; bindData
            // later fills these same list objects and then calls notifyDataSetChanged.
            lists[i] = new ArrayList<ModelPatient>();
            adapters[i] = new TaskDoSickAdapter(mContext, lists[i], false);
        }
	}

	@Override
	public void initViews() {
		// The dialog is created once here and reused for every send attempt.
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(mContext, "发送中...");
		ivBack = (ImageView) findViewById(R.id.iv_taskDoBack);
		tvSendTop = (TextView) findViewById(R.id.tv_taskDoSend);
		flowName = (FlowLayout) findViewById(R.id.flow_taskDoSickName);
		tvSendBottom = (TextView) findViewById(R.id.tv_taskDoSend2);
		tv_taskDoDesc = (TextView) findViewById(R.id.tv_taskDoDesc);

		relayoutGroup[0] = (RelativeLayout) findViewById(R.id.relayout_taskSickGroup0);
		relayoutGroup[1] = (RelativeLayout) findViewById(R.id.relayout_taskSickGroup1);
		relayoutGroup[2] = (RelativeLayout) findViewById(R.id.relayout_taskSickGroup2);
		relayoutGroup[3] = (RelativeLayout) findViewById(R.id.relayout_taskSickGroup3);
		relayoutGroup[4] = (RelativeLayout) findViewById(R.id.relayout_taskSickGroup4);
		relayoutGroup[5] = (RelativeLayout) findViewById(R.id.relayout_taskSickGroup5);
		
		tvGroupNum[0] = (TextView) findViewById(R.id.tv_taskSickGroup0);
        tvGroupNum[1] = (TextView) findViewById(R.id.tv_taskSickGroup1);
        tvGroupNum[2] = (TextView) findViewById(R.id.tv_taskSickGroup2);
        tvGroupNum[3] = (TextView) findViewById(R.id.tv_taskSickGroup3);
        tvGroupNum[4] = (TextView) findViewById(R.id.tv_taskSickGroup4);
        tvGroupNum[5] = (TextView) findViewById(R.id.tv_taskSickGroup5);
        
        lvGroup[0] = (ListView) findViewById(R.id.lv_taskSickGroup0);
        lvGroup[1] = (ListView) findViewById(R.id.lv_taskSickGroup1);
        lvGroup[2] = (ListView) findViewById(R.id.lv_taskSickGroup2);
        lvGroup[3] = (ListView) findViewById(R.id.lv_taskSickGroup3);
        lvGroup[4] = (ListView) findViewById(R.id.lv_taskSickGroup4);
        lvGroup[5] = (ListView) findViewById(R.id.lv_taskSickGroup5);
        
        cbxs[0] = (CheckBox) findViewById(R.id.cbx_taskSickGroup0);
        cbxs[1] = (CheckBox) findViewById(R.id.cbx_taskSickGroup1);
        cbxs[2] = (CheckBox) findViewById(R.id.cbx_taskSickGroup2);
        cbxs[3] = (CheckBox) findViewById(R.id.cbx_taskSickGroup3);
        cbxs[4] = (CheckBox) findViewById(R.id.cbx_taskSickGroup4);
        cbxs[5] = (CheckBox) findViewById(R.id.cbx_taskSickGroup5);
        
        cbxqxs[0] = (CheckBox) findViewById(R.id.cbx_taskSickGroup0qx);
        cbxqxs[1] = (CheckBox) findViewById(R.id.cbx_taskSickGroup1qx);
        cbxqxs[2] = (CheckBox) findViewById(R.id.cbx_taskSickGroup2qx);
        cbxqxs[3] = (CheckBox) findViewById(R.id.cbx_taskSickGroup3qx);
        cbxqxs[4] = (CheckBox) findViewById(R.id.cbx_taskSickGroup4qx);
        cbxqxs[5] = (CheckBox) findViewById(R.id.cbx_taskSickGroup5qx);
	}

	@Override
	public void initListeners() {
		ivBack.setOnClickListener(this);
        // Group headers and select-all boxes both go to onClick; the two send buttons are not
        // registered here but in doMessage case 1, and only while at least one patient is
        // selected.
        for (int i = 0; i < relayoutGroup.length; i++) {
            relayoutGroup[i].setOnClickListener(this);
        }
        for (int i = 0; i < cbxqxs.length; i++) {
            cbxqxs[i].setOnClickListener(this);
        }
        // 设置每个item的点击事件
        for (int i = 0; i < lvGroup.length; i++) {
            // 设置tag，便于在点击事件中获取当前点击的是第几组
            lvGroup[i].setTag(i);
            // The group index is read back from the list's tag, so the same listener body serves
            // all six lists.
            lvGroup[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long l) {
                    int index = (Integer) parent.getTag();
                    CheckBox cbx = (CheckBox) v.findViewById(R.id.cbx_taskSickCB);
                    // The row's own checkbox is flipped, and its new state decides whether the
                    // patient joins or leaves listTop; unchecking also clears the group's
                    // select-all box, because the group is no longer fully chosen.
                    cbx.setChecked(!cbx.isChecked());
                    // 将当前选择加入top list中，或者从top list中删除
                    if (cbx.isChecked()) {
                        listTop.add(lists[index].get(position));
                    } else {
                        // remove drops the first element of listTop that equals this patient.
                        listTop.remove(lists[index].get(position));
                        cbxqxs[index].setChecked(false);
                    }
                    // 更新已选择的病人的tag集合
                    pHandler.sendEmptyMessage(0);
                }
            });
        }
	}

	@Override
	public void bindData() {
        // The top button stays hidden until something is selected; doMessage case 1 shows it again
        // together with the count.
        tvSendTop.setVisibility(View.GONE);
        tvSendBottom.setText("发送任务");
        tv_taskDoDesc.setText(content);
        List<ModelPatient> pList = new ArrayList<ModelPatient>();
        DBUtils.getPatientList(pList);
        // 移除指定手机号的病人
        for (int i = 0; i < pList.size(); i++) {
            // Only the first patient with this exact mobile value is dropped, because the loop
            // breaks right after the removal.
            if ("19999999999".equals(pList.get(i).getMobile())) {
                pList.remove(i);
                break;
            }
        }
        // 将病人数据放入各自小组的list中
        for (ModelPatient modelPatient : pList) {
            // getGroupId is used directly as the array index, so every patient must have a group
            // id from 0 to 5.
            lists[modelPatient.getGroupId()].add(modelPatient);
        }
        for (int i = 0; i < lists.length; i++) {
            // A group holding 3 patients shows "(3)".
            tvGroupNum[i].setText("(" + lists[i].size() + ")");
            lvGroup[i].setAdapter(adapters[i]);
            // 设置lv显示的长度
            initLVHeight(i);
            adapters[i].notifyDataSetChanged();
        }
	}

	@Override
	public void onClick(View v) {
		// Each group has two cases: clicking its header flips the expand checkbox and toggles the
		// list's visibility, and clicking its select-all box calls checkAllSick with the group
		// index.
		switch (v.getId()) {
		case R.id.iv_taskDoBack:
			finish();
			break;
		case R.id.tv_taskDoSend:
		case R.id.tv_taskDoSend2:
			// 发送任务
            sendDoTask();
			break;

		case R.id.relayout_taskSickGroup0:
            cbxs[0].setChecked(cbxs[0].isChecked() ? false : true);
            showHideGroupList(lvGroup[0]);
            break;
        case R.id.cbx_taskSickGroup0qx:
            checkAllSick(0);
            break;
        case R.id.relayout_taskSickGroup1:
            cbxs[1].setChecked(cbxs[1].isChecked() ? false : true);
            showHideGroupList(lvGroup[1]);
            break;
        case R.id.cbx_taskSickGroup1qx:
            checkAllSick(1);
            break;
        case R.id.relayout_taskSickGroup2:
            cbxs[2].setChecked(cbxs[2].isChecked() ? false : true);
            showHideGroupList(lvGroup[2]);
            break;
        case R.id.cbx_taskSickGroup2qx:
            checkAllSick(2);
            break;
        case R.id.relayout_taskSickGroup3:
            cbxs[3].setChecked(cbxs[3].isChecked() ? false : true);
            showHideGroupList(lvGroup[3]);
            break;
        case R.id.cbx_taskSickGroup3qx:
            checkAllSick(3);
            break;
        case R.id.relayout_taskSickGroup4:
            cbxs[4].setChecked(cbxs[4].isChecked() ? false : true);
            showHideGroupList(lvGroup[4]);
            break;
        case R.id.cbx_taskSickGroup4qx:
            checkAllSick(4);
            break;
        case R.id.relayout_taskSickGroup5:
            cbxs[5].setChecked(cbxs[5].isChecked() ? false : true);
            showHideGroupList(lvGroup[5]);
            break;
        case R.id.cbx_taskSickGroup5qx:
            checkAllSick(5);
            break;
		default:
			break;
		}
	}
	
	/*
	 * 发送任务
	 */
	private void sendDoTask(){
	    // The dialog is dismissed again in both the success and the failure callback below.
	    if (mDialogLoading != null && !mDialogLoading.isShowing()) {
            mDialogLoading.show();
        }
	    // type defaults to 0 when it is absent: 0 sends through pushTestTask, and any other value
	    // sends through pushReturnTask, which takes content and listTop in the opposite order.
	    if(getIntent().getBundleExtra("data").getInt("type", 0) == 0){
	    	SMAsyncUtils.pushTestTask(mContext, listTop, content, new SMAsyncUtils.SMAsyncCallBack() {
				@Override
				public void doCallBack() {
					if (mDialogLoading != null && mDialogLoading.isShowing()) {
			        	mDialogLoading.dismiss();
			        }
					// On success the screen moves on to MainTabActivity; on failure it stays open
					// with the selection kept, so the user can send again.
					showToast("已发送！");
					intent2Activity(MainTabActivity.class, true);
				}
			},new SMAsyncUtils.SMAsyncCallBack() {
				@Override
				public void doCallBack() {
					if (mDialogLoading != null && mDialogLoading.isShowing()) {
			        	mDialogLoading.dismiss();
			        }
					showToast("发送失败！");
				}
			});
	    }else{
	    	SMAsyncUtils.pushReturnTask(mContext, content, listTop, new SMAsyncUtils.SMAsyncCallBack() {
				@Override
				public void doCallBack() {
					if (mDialogLoading != null && mDialogLoading.isShowing()) {
			        	mDialogLoading.dismiss();
			        }
					showToast("已发送！");
					intent2Activity(MainTabActivity.class, true);
				}
			},new SMAsyncUtils.SMAsyncCallBack() {
				@Override
				public void doCallBack() {
					if (mDialogLoading != null && mDialogLoading.isShowing()) {
			        	mDialogLoading.dismiss();
			        }
					showToast("发送失败！");
				}
			});
	    }
	}

    /*
     * 全选某一小组的病人
     */
	private void checkAllSick(int i) {
		// The select-all box has already toggled itself when this click arrives, so its current
		// state is the target: checked adds each group member not yet in listTop, and unchecked
		// removes each one.
		if(cbxqxs[i].isChecked()){
			for (int j = 0; j < lists[i].size(); j++) {
				// Row index j is stored in the adapter's map with the new state, and the single
				// notifyDataSetChanged after the loop redraws the rows.
				adapters[i].map.put(j, true);
            	// The contains check keeps a patient who was already picked by a row tap from
            	// being added a second time.
            	if(!listTop.contains(lists[i].get(j))){
            		listTop.add(lists[i].get(j));
            	}
			}
		}else{
			for (int j = 0; j < lists[i].size(); j++) {
				adapters[i].map.put(j, false);
				listTop.remove(lists[i].get(j));
			}
		}
		adapters[i].notifyDataSetChanged();
		// 更新已选择的病人的tag集合
        pHandler.sendEmptyMessage(0);
	}
	
	/*
	 * 返回顶部的病人表格项view
	 */
	private View getFlowItemView(final ModelPatient patient) {
		TextView tv = new TextView(mContext);
		tv.setText(patient.getName());
		tv.setTextColor(getResources().getColor(R.color.blue));
		tv.setBackgroundResource(R.drawable.yuanjiao_whitebg2);
		// Tapping a tag opens SickDetailActivity for that patient, with cantDelete set to true.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("sick", patient);
				bundle.putBoolean("cantDelete", true);
				intent2Activity(SickDetailActivity.class, bundle);
			}
		});
		return tv;
	}

	@Override
	public void doMessage(Message msg) {
		super.doMessage(msg);
    	switch (msg.what) {
        case 0:
            // 更新已选择的病人的tag集合
        	flowName.removeAllViews();
            // All tags are rebuilt from listTop each time instead of being patched, so the order
            // of the tags follows the order of selection.
            for (int i = 0; i < listTop.size(); i++) {
                flowName.addView(getFlowItemView(listTop.get(i)), layoutParams);
            }
            // 更新每组的选择之后是否全选
            for (int i = 0; i < lists.length; i++) {
            	// Empty groups are skipped because containsAll on an empty list returns true and
            	// would tick their select-all box.
            	if(lists[i] == null || lists[i].size() == 0){
            		continue;
            	}
                // A group is ticked only when every one of its patients is in listTop; for
                // example, 2 chosen out of 3 leaves it unticked.
                cbxqxs[i].setChecked(listTop.containsAll(lists[i]));
            }
            // Button state is refreshed as a separate message after the tags exist, because it
            // reads the count from flowName's children.
            pHandler.sendEmptyMessage(1);
            break;
        case 1:
            // 更新发送按钮的文字与状态
            if(flowName.getChildCount() > 0){
            	// With 3 tags the labels read 发送(3) and 发送任务(3), and both buttons gain this
            	// activity as their click listener.
            	tvSendTop.setVisibility(View.VISIBLE);
                tvSendTop.setText("发送" + "(" + flowName.getChildCount() + ")");
                tvSendBottom.setText("发送任务"+ "(" + flowName.getChildCount() + ")");
                tvSendBottom.setTextColor(getResources().getColor(R.color.task_blue));
                tvSendBottom.setBackgroundResource(R.drawable.icon_rectangle71n);
                tvSendTop.setOnClickListener(this);
                tvSendBottom.setOnClickListener(this);
            }else{
            	// With nothing chosen, both send buttons lose their click listener, so an empty
            	// selection cannot be sent from here.
            	tvSendTop.setVisibility(View.GONE);
            	tvSendTop.setText("发送");
            	tvSendBottom.setText("发送任务");
            	tvSendBottom.setTextColor(getResources().getColor(R.color.gray_third));
            	tvSendBottom.setBackgroundResource(R.drawable.icon_rectangle73);
                tvSendTop.setOnClickListener(null);
                tvSendBottom.setOnClickListener(null);
            }
        default:
            break;
        }
	}
	
    /**
     * 隐藏或显示小组列表
     */
    private void showHideGroupList(ListView lv) {
        // Anything that is not GONE, including INVISIBLE, becomes GONE; only GONE becomes VISIBLE.
        int vis = lv.getVisibility();
        vis = vis == View.GONE ? View.VISIBLE : View.GONE;
        lv.setVisibility(vis);
    }

    /**
     * @description 动态设置lv的高度
     */
    private void initLVHeight(int i) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lvGroup[i]
                .getLayoutParams();
        // Each row counts as 67dp, so 4 patients on a 2.0-density screen give 4 × 134 = 536 px,
        // and an empty group gets a height of 0.
        params.height = lists[i].size() * dp2px(67);
        lvGroup[i].setLayoutParams(params);
    }

    /**
     * dp转像素
     */
    private int dp2px(int dp) {
        // applyDimension returns a float that the cast truncates; for example, 67dp at density 1.5
        // is 100.5 and becomes 100.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }
	
}
