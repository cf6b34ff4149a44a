/*
 * Lists finished call tasks fetched from the server and opens a task's finished-detail screen on
 * tap. The view, adapter and empty-state layout are wired once when the root is first inflated.
 * Each resume shows a loading dialog and requests the list again; the callback closes the dialog
 * and, when data arrives, replaces the list contents in place and notifies the adapter.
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
import com.norrifen.yhd.activity.TaskCallDetailFinishActivity;
import com.norrifen.yhd.activity.base.BaseFragment;
import com.norrifen.yhd.adapter.TaskCallAdapter;
import com.norrifen.yhd.model.ModelTaskCall;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import java.util.ArrayList;
import java.util.List;

//任务完成列表
public class TaskFinishListFragment extends BaseFragment {

	private ListView lv_taskCallList;
	private LinearLayout llayout_noTask;
	
	private Dialog mDialogLoading;
	private TaskCallAdapter adapter;
	/**
	 * Backing list owned by the adapter; it is refilled in place so the adapter reference stays
	 * valid.
	 */
	private List<ModelTaskCall> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.fragment_taskcall, null);
			initVariables();
			initViews();
			initListeners();
			// Unlike the patient pages, binding happens only at first inflation; onResume only
			// refreshes the data.
			bindData();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (null != parent) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void initVariables() {
		super.initVariables();
		mDialogLoading = SettingProgressBarDialog.getInstance()
				.createProgressDialog(mContext, getResources().getString(R.string.data_loading));
		list = new ArrayList<ModelTaskCall>();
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// Uses the tapped position directly, which matches because the adapter wraps this
				// same list.
				bundle.putSerializable("taskCall", list.get(position));
				intent2Activity(TaskCallDetailFinishActivity.class, bundle);
			}
		});
	}

	@Override
	public void bindData() {
		super.bindData();
		lv_taskCallList.setAdapter(adapter);
		// The no-task layout is shown by the ListView whenever the adapter reports zero items,
		// including before the first response.
		lv_taskCallList.setEmptyView(llayout_noTask);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, so returning from the detail screen reloads the list.
		getDateFromNet();
	}

	private void getDateFromNet(){
		// Guards against showing the dialog twice if another resume starts a request while one is
		// still loading.
		if (null != mDialogLoading && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}
		SMAsyncUtils.getCallPhonePatientList(mContext, 1, new SMAsyncUtils.SMAsyncCallBackObject() {
			
			@Override
			public void doCallBack(Object obj) {
				// The dialog is closed whether or not data came back.
				if (null != mDialogLoading && mDialogLoading.isShowing()) {
					mDialogLoading.dismiss();
				}
				// A null result leaves the previous list on screen; otherwise the contents are
				// replaced, not appended.
				if(null != obj){
					list.clear();
					list.addAll((List<ModelTaskCall>)obj);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
