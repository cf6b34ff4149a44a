/*
 * Shows a patient's case-history records as a list, newest first, and opens the tapped record's
 * image full screen. initVariables must run before bindData, because bList is created there and
 * shared with the adapter, so records added to it show up once notifyDataSetChanged is called.
 * bindData fetches records for patientId and caches them. If the fetch fails, it falls back to the
 * cached copy. Both paths post message 101, and doMessage sorts and refreshes on it.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.SickBingLiAdapter;
import com.norrifen.yhd.model.ModelBingLi;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SickBingLiActivity extends FrameActivity {
	private ImageView ivBack;
	private ListView lvBL;
	private LinearLayout llayoutNo;
	private String patientId;
	private List<ModelBingLi> bList;
	private SickBingLiAdapter adapter;
	private Dialog mDialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sickbingli);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		// Requires the launching intent to carry a bundle extra named "data" holding the patient
		// id.
		patientId = getIntent().getBundleExtra("data")
				.getString("patientId");
		bList = new ArrayList<ModelBingLi>();
		adapter = new SickBingLiAdapter(mContext, bList);
	}

	@Override
	public void initViews() {
		mDialogLoading = SettingProgressBarDialog.getInstance()
				.createProgressDialog(mContext,
						getResources().getString(R.string.data_loading));
		ivBack = (ImageView) findViewById(R.id.iv_sickBLBack);
		lvBL = (ListView) findViewById(R.id.lv_sickBL);
		llayoutNo = (LinearLayout) findViewById(R.id.llayout_sickBingLiNo);
	}

	@Override
	public void initListeners() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Looks up the record at the tapped position in bList, the same list the adapter was
		// given.
		lvBL.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mContext,
						SickBingLiBigAcitivty.class);
				intent.putExtra("imgUrl", bList.get(position).getImgUrl());
				startActivity(intent);
			}
		});
	}

	@Override
	public void bindData() {
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}
		// Setting the empty view makes the list show llayoutNo whenever bList has no records.
		lvBL.setEmptyView(llayoutNo);
		lvBL.setAdapter(adapter);
		SMAsyncUtils.getElectCaseHistoryRecords(mContext, patientId,
				new SMAsyncUtils.SMAsyncCallBackObject() {

					@SuppressWarnings("unchecked")
					@Override
					public void doCallBack(Object obj) {
						if (mDialogLoading != null
								&& mDialogLoading.isShowing()) {
							mDialogLoading.dismiss();
						}
						List<ModelBingLi> results = (List<ModelBingLi>) obj;
						// The results are appended to the adapter's own list rather than replacing
						// it, then that whole list is saved as this patient's cached records.
						bList.addAll(results);
						LxPreferenceCenter.getInstance().savePatientBingLi(
								mContext, bList, patientId);
						pHandler.sendEmptyMessage(101);
					}
				}, new SMAsyncUtils.SMAsyncCallBack() {

					@Override
					public void doCallBack() {
						if (mDialogLoading != null
								&& mDialogLoading.isShowing()) {
							mDialogLoading.dismiss();
						}
						// Failure path: loads the records last saved for this patient so the
						// screen still shows something offline.
						bList.addAll(LxPreferenceCenter.getInstance()
								.getPatientBingLi(mContext, patientId));
						pHandler.sendEmptyMessage(101);
					}
				});
	}

	@Override
	public void doMessage(Message msg) {
		super.doMessage(msg);
		// Message 101 is sent by both fetch callbacks once bList has been filled.
		switch (msg.what) {
		case 101:
			// newest records first
			Collections.sort(bList, new Comparator() {

				@Override
				public int compare(Object lhs, Object rhs) {
					long one = ((ModelBingLi) lhs).getEchTime();
					long two = ((ModelBingLi) rhs).getEchTime();
					// Compares the times directly instead of subtracting them, so large long
					// values cannot overflow into a wrong sign. With times 200 and 100 it returns
					// -1, so 200 sorts first.
					if (one > two) {
						return -1;
					} else if (one < two) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			// The adapter reads bList, so this redraws the rows in the new order.
			adapter.notifyDataSetChanged();
			break;
		}
	}
}
