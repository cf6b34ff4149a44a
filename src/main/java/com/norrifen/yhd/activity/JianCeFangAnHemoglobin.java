/*
 * Shows a patient's HbA1c history list. onCreate reads the patient id and target from the intent,
 * finds the views and wires the back button, then bindData requests the history asynchronously.
 * The request callback stores the result in model and posts message 0. The handler then builds a
 * HemoglobinAdapter from model's records and hba1cTarget. While no adapter is set, or the adapter
 * has no rows, the list shows the no-data layout instead.
 */
package com.norrifen.yhd.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.HemoglobinAdapter;
import com.norrifen.yhd.model.ModelHbalcHistories;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

/**
 * 检测，固化方案历史血红蛋白
 */

public class JianCeFangAnHemoglobin extends FrameActivity{

	/**标题栏*/
	private ImageView iv_back;
	/**血红蛋白历史*/
	private ListView lv_jcfa_thxhdb;
	/**返回的结果对象*/
	private ModelHbalcHistories model;
	private String patientId;
	/**
	 * Target value passed to the adapter along with every record; it defaults to 7 when the intent
	 * carries no "hba1cTarget" extra.
	 */
	private float hba1cTarget;

	/**数据提示框*/
	private Dialog mDialogLoading;
	private LinearLayout llayout_thxhdbNo;//暂无数据

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				lv_jcfa_thxhdb.setAdapter(new HemoglobinAdapter(JianCeFangAnHemoglobin.this, model.getHba1cs(), hba1cTarget));
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jcfa_thxhdb);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		patientId = getIntent().getStringExtra("patientId");
		hba1cTarget = getIntent().getFloatExtra("hba1cTarget", 7);
	}

	@Override
	public void initViews() {
		mDialogLoading = SettingProgressBarDialog.getInstance()
				.createProgressDialog(this, getResources().getString(com.norrifen.yhd.R.string.data_loading));
		iv_back = (ImageView) findViewById(com.norrifen.yhd.R.id.iv_back);
		lv_jcfa_thxhdb = (ListView) findViewById(com.norrifen.yhd.R.id.lv_jcfa_thxhdb);
		llayout_thxhdbNo = (LinearLayout) findViewById(com.norrifen.yhd.R.id.llayout_thxhdbNo);
	}

	@Override
	public void initListeners() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void bindData() {
		// Registered before the request, so the no-data layout shows while loading and stays
		// visible if the result has no rows.
		lv_jcfa_thxhdb.setEmptyView(llayout_thxhdbNo);
		if (mDialogLoading != null&&!mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}
		SMAsyncUtils.getHba1cHistories(mContext, patientId, new SMAsyncUtils.SMAsyncCallBackObject() {
			@Override
			public void doCallBack(Object obj) {
				if (mDialogLoading != null&&mDialogLoading.isShowing()) {
					mDialogLoading.dismiss();
				}
				try {
					// A result of another type throws ClassCastException here, which is caught and
					// logged, so no message is sent and the list keeps its empty view.
					model = (ModelHbalcHistories) obj;
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
