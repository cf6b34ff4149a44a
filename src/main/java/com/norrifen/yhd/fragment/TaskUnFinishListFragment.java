/*
 * Lists the ModelTaskCall records that SMAsyncUtils.getCallPhonePatientList returns for type
 * argument 0, and opens TaskCallDetailUnfinishActivity with the chosen record. One inflated view
 * is cached and set up once, in the order initVariables, initViews, initListeners, bindData. The
 * adapter, the click listener and the network callback all work on the same list instance, and
 * onResume triggers a fresh fetch every time.
 */
package com.norrifen.yhd.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.TaskCallDetailUnfinishActivity;
import com.norrifen.yhd.activity.base.BaseFragment;
import com.norrifen.yhd.adapter.TaskCallAdapter;
import com.norrifen.yhd.model.ModelTaskCall;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import java.util.ArrayList;
import java.util.List;

public class TaskUnFinishListFragment extends BaseFragment {
	
	private ListView lv_taskCallList;
	private LinearLayout llayout_noTask;
	private Dialog mDialogLoading;
	private List<ModelTaskCall> list;
	private TaskCallAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Setup is guarded by the cached rootView, so a recreated view hierarchy reuses the
		// existing list view and adapter.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_taskcall, null);
			this.initVariables();
			this.initViews();
			this.initListeners();
			this.bindData();
		}
		// Removing the cached view from any old parent prevents the "child already has a parent"
		// failure when the fragment view is re-added.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	@Override
	public void initVariables() {
		super.initVariables();
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(mContext, getResources().getString(R.string.data_loading));
		list = new ArrayList<ModelTaskCall>();
		// The adapter shares this list, so in-place changes followed by notifyDataSetChanged are
		// what update the rows.
		adapter = new TaskCallAdapter(mContext, list);
	}

	@Override
	public void initViews() {
		super.initViews();
		lv_taskCallList = (ListView) rootView.findViewById(R.id.lv_taskCallList);
		llayout_noTask = (LinearLayout) rootView.findViewById(R.id.llayout_noTask);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		lv_taskCallList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Bundle bundle = new Bundle();
				// The tapped position maps straight to the list because the list view has no
				// headers.
				bundle.putSerializable("taskCall", list.get(position));
				intent2Activity(TaskCallDetailUnfinishActivity.class, bundle);
			}
			
		});
	}

	@Override
	public void bindData() {
		super.bindData();
		lv_taskCallList.setAdapter(adapter);
		// llayout_noTask is displayed in place of the list while the adapter is empty, before the
		// first load and after an empty reply.
		lv_taskCallList.setEmptyView(llayout_noTask);
	}

	/**
	 * Reloads the list every time the fragment becomes visible.
	 */
	@Override
	public void onResume() {
		super.onResume();
		this.getDateFromNet();
	}

	private void getDateFromNet() {
		// The dialog is only shown if it is not already visible, so overlapping reloads leave a
		// single dialog.
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}
		SMAsyncUtils.getCallPhonePatientList(mContext, 0, new SMAsyncUtils.SMAsyncCallBackObject() {

			@Override
			public void doCallBack(Object obj) {
				if (mDialogLoading != null && mDialogLoading.isShowing()) {
					mDialogLoading.dismiss();
				}
				// When obj is null the old rows stay on screen; otherwise the whole list is
				// replaced and the cast assumes a List of ModelTaskCall.
				if (obj != null) {
					list.clear();
					list.addAll((List<ModelTaskCall>)obj);
					adapter.notifyDataSetChanged();
				}
			}

		});
	}
}
