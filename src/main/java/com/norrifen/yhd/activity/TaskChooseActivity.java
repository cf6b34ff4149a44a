/*
 * Lets the user choose between a blood-glucose test task and a follow-up visit task, then
 * continues to TaskSendDoActivity. Tapping a row checks its box and unchecks the other. "Next"
 * passes "content" and "type" in a bundle: type 0 uses the fixed hint text, and type 1 uses the
 * typed visit text, which must not be blank. Analytics page start and end are paired in onResume
 * and onPause.
 */
package com.norrifen.yhd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.umeng.analytics.MobclickAgent;

/**
 *    类描述: 申请新任务选择界面
 */
public class TaskChooseActivity extends FrameActivity implements View.OnClickListener {

	private ImageView ivBack; // 返回
	private RelativeLayout relayoutCeXT; // 测血糖
	private RelativeLayout relayoutHuiFang; // 回访
	private CheckBox cbxCeXT; // 测血糖选择
	private CheckBox cbxHuiFang; // 回访选择
	private TextView tvNext;
	private EditText etHuiFang; // 回访内容
	private TextView tv_taskDesc; // 测血糖任务提示语

	/**
	 *    函数介绍: 创建界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskchoose);

		initViews();
		initListeners();
		bindData();
	}

	/**
	 *    函数介绍: 初始化控件
	 */
	@Override
	public void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_taskChooseBack);
		relayoutCeXT = (RelativeLayout) findViewById(R.id.relayout_taskChooseCeXT);
		relayoutHuiFang = (RelativeLayout) findViewById(R.id.relayout_taskChooseHuiFang);
		cbxCeXT = (CheckBox) findViewById(R.id.cbx_taskChooseCeXT);
		cbxHuiFang = (CheckBox) findViewById(R.id.cbx_taskChooseHuiFang);
		tvNext = (TextView) findViewById(R.id.tv_taskChooseNext);
		etHuiFang = (EditText) findViewById(R.id.et_taskChooseHuiFang);
		tv_taskDesc = (TextView) findViewById(R.id.tv_taskDesc);
	}

	/**
	 *    函数介绍: 初始化监听器
	 */
	@Override
	public void initListeners() {
		ivBack.setOnClickListener(this);
		relayoutCeXT.setOnClickListener(this);
		relayoutHuiFang.setOnClickListener(this);
		cbxCeXT.setOnTouchListener(null);
		cbxHuiFang.setOnTouchListener(null);
		tvNext.setOnClickListener(this);
	}

	/**
	 *    函数介绍: 事件点击
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.iv_taskChooseBack: // 返回
			finish();
			break;

		case R.id.relayout_taskChooseCeXT: // 测血糖
			MobclickAgent.onEvent(mContext, "P_task_tosend_testsugar");
			// The two boxes are set in pairs so that only one task type is selected.
			cbxCeXT.setChecked(true);
			cbxHuiFang.setChecked(false);
			break;

		case R.id.relayout_taskChooseHuiFang: // 回访
			MobclickAgent.onEvent(mContext, "P_task_tosend_visit");
			cbxCeXT.setChecked(false);
			cbxHuiFang.setChecked(true);
			break;

		case R.id.tv_taskChooseNext: // 下一步
			MobclickAgent.onEvent(mContext, "P_task_tosend_nextstep");
			// The test task is checked first; if neither box is set, a toast asks for a choice.
			if (cbxCeXT.isChecked()) {
				bundle = new Bundle();
				bundle.putString("content", tv_taskDesc.getText().toString());
				bundle.putInt("type", 0);
				intent2Activity(TaskSendDoActivity.class, bundle);
			} else if (cbxHuiFang.isChecked()) {
				String hfStr = etHuiFang.getText().toString();
				// Trimming rejects whitespace-only content, so "   " counts as empty.
				if (hfStr == null || "".equals(hfStr.trim())) {
					showToast("请输入回访内容");
					return;
				}
				bundle = new Bundle();
				bundle.putString("content", hfStr);
				bundle.putInt("type", 1);
				intent2Activity(TaskSendDoActivity.class, bundle);

			} else {
				showToast("请先选择任务！");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Starts the page timer; the onPause call ends it under the same page name.
		MobclickAgent.onPageStart("P_task_tosend");
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("P_task_tosend");
		super.onPause();
	}

}
