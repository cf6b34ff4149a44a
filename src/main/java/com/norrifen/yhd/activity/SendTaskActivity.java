/*
 * Lets the user choose one of two task kinds for a single patient and send it through
 * SMAsyncUtils. onCreate runs the four init steps in a fixed order: the patient is read first,
 * then the views are found, listeners attached and the button text set. Tapping a row checks its
 * box and clears the other, and the send button acts on whichever box is checked. While a request
 * runs a shared loading dialog is shown. The success callback dismisses it, toasts and closes the
 * screen, while the failure callback only dismisses and toasts, so the user can retry.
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
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import java.util.ArrayList;
import java.util.List;

public class SendTaskActivity extends FrameActivity implements
		View.OnClickListener {
	
	private Dialog mDialogLoading;
	
	private ImageView ivBack;
	
	private TextView tvNext;
	
	private RelativeLayout relayoutCeXT;
	
	private RelativeLayout relayoutHuiFang;
	
	private CheckBox cbxCeXT;
	
	private CheckBox cbxHuiFang;
	
	private TextView tv_taskDesc;
	
	private EditText etHuiFang;
	
	/**
	 * Holds the one patient taken from the launching intent and is passed as-is to both send
	 * calls.
	 */
	private List<ModelPatient> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskchoose);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		list = new ArrayList<ModelPatient>();
		try {
			// Any failure to read the bundle or cast the extra is swallowed, which leaves the list
			// empty.
			list.add((ModelPatient)getIntent().getBundleExtra("data").getSerializable("sick"));
		} catch (Exception e) {
		}
	}

	@Override
	public void initViews() {
		// One dialog instance is reused for both send paths; the null checks around show and
		// dismiss guard every use.
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(mContext, "发送中...");
		ivBack = (ImageView)findViewById(R.id.iv_taskChooseBack);
		relayoutCeXT = (RelativeLayout)findViewById(R.id.relayout_taskChooseCeXT);
		relayoutHuiFang = (RelativeLayout)findViewById(R.id.relayout_taskChooseHuiFang);
		cbxCeXT = (CheckBox)findViewById(R.id.cbx_taskChooseCeXT);
		cbxHuiFang = (CheckBox)findViewById(R.id.cbx_taskChooseHuiFang);
		tvNext = (TextView)findViewById(R.id.tv_taskChooseNext);
		etHuiFang = (EditText)findViewById(R.id.et_taskChooseHuiFang);
		tv_taskDesc=(TextView)findViewById(R.id.tv_taskDesc);
	}

	@Override
	public void initListeners() {
		ivBack.setOnClickListener(this);
		relayoutCeXT.setOnClickListener(this);
		relayoutHuiFang.setOnClickListener(this);
		// Clears any touch listener on the boxes; their checked state is set from the row clicks
		// in onClick.
		cbxCeXT.setOnTouchListener(null);
		cbxHuiFang.setOnTouchListener(null);
		tvNext.setOnClickListener(this);
	}

	@Override
	public void bindData() {
		tvNext.setText("发送任务");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_taskChooseBack:
			finish();
			break;
		case R.id.relayout_taskChooseCeXT:
			cbxCeXT.setChecked(true);
			cbxHuiFang.setChecked(false);
			break;
		case R.id.relayout_taskChooseHuiFang:
			cbxCeXT.setChecked(false);
			cbxHuiFang.setChecked(true);
			break;
		case R.id.tv_taskChooseNext:
			// The example-patient guard runs before either task is checked, so nothing is sent for
			// that patient.
			if(SickDetailActivity.isExamplePatient(list.get(0))){
				showToast("示例病患不可操作！");
				break;
			}
			
			// When both boxes are checked, this branch wins; the text of tv_taskDesc goes along as
			// the description.
			if(cbxCeXT.isChecked()){
				// Shows the dialog only if it is not already up, so a second tap does not stack
				// calls to show.
				if(mDialogLoading != null && !mDialogLoading.isShowing()){
					mDialogLoading.show();
				}
				SMAsyncUtils.pushTestTask(mContext,list, tv_taskDesc.getText().toString(), new SMAsyncUtils.SMAsyncCallBack() {
					@Override
					public void doCallBack() {
						if(mDialogLoading != null && mDialogLoading.isShowing()){
							mDialogLoading.dismiss();
						}
						showToast("已发送！");
						// The screen closes only on success; the failure callback below leaves it
						// open.
						finish();
					}
				}, new SMAsyncUtils.SMAsyncCallBack() {
					@Override
					public void doCallBack() {
						if(mDialogLoading != null && mDialogLoading.isShowing()){
							mDialogLoading.dismiss();
						}
						showToast("发送失败！");
					}
				});
			}else if(cbxHuiFang.isChecked()){
				String hfStr = etHuiFang.getText().toString();
				// Trimming rejects input that is only spaces, which falls through to the prompt
				// below.
				if(hfStr != null && !"".equals(hfStr.trim())){
					if(mDialogLoading != null && !mDialogLoading.isShowing()){
						mDialogLoading.show();
					}
					SMAsyncUtils.pushReturnTask(mContext, hfStr, list, new SMAsyncUtils.SMAsyncCallBack() {
						@Override
						public void doCallBack() {
							if(mDialogLoading != null && mDialogLoading.isShowing()){
								mDialogLoading.dismiss();
							}
							showToast("已发送！");
							finish();
						}
					}, new SMAsyncUtils.SMAsyncCallBack() {
						@Override
						public void doCallBack() {
							if(mDialogLoading != null && mDialogLoading.isShowing()){
								mDialogLoading.dismiss();
							}
							showToast("发送失败！");
						}
					});
				}else{
					showToast("请输入回访内容");
				}
			}else{
				// Reached when neither box is checked, including on first entry when no row has
				// been tapped.
				showToast("请先选择任务！");
			}
			break;
		}
	}
}
