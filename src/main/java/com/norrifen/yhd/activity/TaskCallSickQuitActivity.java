/*
 * Lets the user pick one of five reasons a patient is leaving the task group, add an optional
 * note, and submit them. The patient id and the ModelTaskCall arrive in the intent's "data"
 * bundle. Each row, checkbox and entry of reasons share one index, and checkSomeReason leaves at
 * most one box checked. Saving sends the id, the reason text and the memo through
 * userQuitProjectAction behind a loading dialog. On success the updated task call is passed to
 * TaskCallDetailQuitActivity; on failure a network-error toast is shown.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.model.ModelTaskCall;
import com.norrifen.yhd.utils.MyTextWatcher;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

/**
 *    类描述: 任务呼叫客户退组界面
 */
public class TaskCallSickQuitActivity extends FrameActivity implements
		View.OnClickListener {

	private String[] reasons;

	private ImageView ivBack;// 返回
	private TextView tvSave;// 保存
	private EditText et_taskCall_desc;// 描述
	private TextView tv_taskCallDesc_yishuru;// 已输入字符
	/**
	 * Both arrays hold five entries to match reasons and the five views bound in initViews;
	 * getCheckedReason uses a checkbox's index to read from reasons.
	 */
	private RelativeLayout[] relayout_taskcall_quit = new RelativeLayout[5];// 原因
	private CheckBox[] cbx_taskcall_quit = new CheckBox[5];// 原因选项

	private Dialog mDialogLoading;
	private String patientId;
	/**
	 * Comes from the intent and is changed in the success callback before being forwarded.
	 */
	private ModelTaskCall taskCall;

	/**
	 *    函数介绍: 创建界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskcall_sickquit);

		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	/**
	 *    函数介绍 初始化变量
	 */
	@Override
	public void initVariables() {
		mDialogLoading = SettingProgressBarDialog.getInstance()
				.createProgressDialog(mContext,
						getResources().getString(R.string.data_loading));
		// The order must match the row and checkbox order; the chosen string itself is what gets
		// submitted.
		reasons = new String[] { "拒访", "要求退组", "完全无检测", "停止用药",
				"其他" };
		// Both values are read from the "data" bundle, which must be present or these lines throw.
		patientId = getIntent().getBundleExtra("data").getString("patientId");
		taskCall = (ModelTaskCall) getIntent().getBundleExtra("data")
				.getSerializable("taskCall");
	}

	/**
	 *    函数介绍: 初始化控件
	 */
	@Override
	public void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_sickBeiZhuBack);
		tvSave = (TextView) findViewById(R.id.tv_sickBeiZhuSave);
		et_taskCall_desc = (EditText) findViewById(R.id.et_taskCall_desc);
		tv_taskCallDesc_yishuru = (TextView) findViewById(R.id.tv_taskCallDesc_yishuru);
		relayout_taskcall_quit[0] = (RelativeLayout) findViewById(R.id.relayout_taskcall_quit1);
		relayout_taskcall_quit[1] = (RelativeLayout) findViewById(R.id.relayout_taskcall_quit2);
		relayout_taskcall_quit[2] = (RelativeLayout) findViewById(R.id.relayout_taskcall_quit3);
		relayout_taskcall_quit[3] = (RelativeLayout) findViewById(R.id.relayout_taskcall_quit4);
		relayout_taskcall_quit[4] = (RelativeLayout) findViewById(R.id.relayout_taskcall_quit5);
		cbx_taskcall_quit[0] = (CheckBox) findViewById(R.id.cbx_taskcall_quit1);
		cbx_taskcall_quit[1] = (CheckBox) findViewById(R.id.cbx_taskcall_quit2);
		cbx_taskcall_quit[2] = (CheckBox) findViewById(R.id.cbx_taskcall_quit3);
		cbx_taskcall_quit[3] = (CheckBox) findViewById(R.id.cbx_taskcall_quit4);
		cbx_taskcall_quit[4] = (CheckBox) findViewById(R.id.cbx_taskcall_quit5);
	}

	/**
	 *    函数介绍: 初始化监听事件
	 */
	@Override
	public void initListeners() {
		ivBack.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		// 编辑框文字改变
		et_taskCall_desc.addTextChangedListener(new MyTextWatcher(new MyTextWatcher.TextChangeCallBack() {
			// 设置输入提示字符个数
			@Override
			public void doSomething() {
				// Shows the current length against 100; for example, 37 typed characters give
				// "37/100".
				tv_taskCallDesc_yishuru.setText(et_taskCall_desc.getText().length() + "/100");
			}
		}));
		// 原因选项被点击
		for (int i = 0; i < relayout_taskcall_quit.length; i++) {
			// Only the rows get click listeners; checkboxes change only through checkSomeReason.
			relayout_taskcall_quit[i].setOnClickListener(this);
		}
	}

	/**
	 *    函数介绍: 绑定数据
	 */
	@Override
	public void bindData() {

	}

	/**
	 *    函数介绍: 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sickBeiZhuBack:// 返回
			finish();
			break;

		case R.id.tv_sickBeiZhuSave:// 保存
			doQuitProject();
			break;
		case R.id.relayout_taskcall_quit1:// 拒访
			checkSomeReason(0);
			break;

		case R.id.relayout_taskcall_quit2:// 要求退组
			checkSomeReason(1);
			break;

		case R.id.relayout_taskcall_quit3:// 完全无检测
			checkSomeReason(2);
			break;

		case R.id.relayout_taskcall_quit4:// 停止用药
			checkSomeReason(3);
			break;

		case R.id.relayout_taskcall_quit5:// 其他
			checkSomeReason(4);
			break;

		default:
			break;
		}
	}

	/**
	 * 函数介绍: 申请退组
	 */
	private void doQuitProject() {
		String reason = getCheckedReason();
		// getCheckedReason returns "" when no box is checked, and that blocks submission here.
		if (reason == null || "".equals(reason)) {
			showToast("请选择退组原因");
			return;
		}
		String memo = et_taskCall_desc.getText().toString();

		// The dialog is shown only if not already visible, and both callbacks dismiss it.
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}

		SMAsyncUtils.userQuitProjectAction(mContext, patientId, reason, memo,
				new SMAsyncUtils.SMAsyncCallBack() {
					@Override
					public void doCallBack() {
						if (mDialogLoading != null && mDialogLoading.isShowing()) {
							mDialogLoading.dismiss();
						}
						// Status 2 and quit status 0 are set locally rather than read back from
						// the server. The reason is read again from the checkboxes when the
						// callback runs.
						taskCall.setStatus(2);
						taskCall.setQuitStatus(0);
						taskCall.setQuitReason(getCheckedReason());
						Bundle bundle = new Bundle();
						bundle.putSerializable("taskCall", taskCall);
						intent2Activity(TaskCallDetailQuitActivity.class, bundle);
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

	/**
	 *    函数介绍: check所选择的退组原因
	 */
	private void checkSomeReason(int index) {
		// Clearing every box first makes the group act like radio buttons. checkSomeReason(2)
		// leaves only the third box checked, which getCheckedReason maps to "完全无检测".
		for (int i = 0; i < cbx_taskcall_quit.length; i++) {
			cbx_taskcall_quit[i].setChecked(false);
		}
		cbx_taskcall_quit[index].setChecked(true);
	}

	/**
	 *    函数介绍: 获取所选择的退组原因
	 */
	private String getCheckedReason() {
		// Returns the first checked reason in array order.
		for (int i = 0; i < cbx_taskcall_quit.length; i++) {
			if (cbx_taskcall_quit[i].isChecked()) {
				return reasons[i];
			}
		}
		return "";
	}
}
