/*
 * Shows the ModelTaskCall records returned by SMAsyncUtils.getCallPhonePatientList for type
 * argument 2, and opens TaskCallDetailQuitActivity for the tapped row. The view is built once and
 * reused. Setup runs initVariables, initViews, initListeners and bindData in that order, so the
 * adapter and views exist before they are wired together. The adapter and the fetch callback share
 * one list, so each resume refreshes the screen by refilling that list in place.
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
import com.norrifen.yhd.activity.TaskCallDetailQuitActivity;
import com.norrifen.yhd.activity.base.BaseFragment;
import com.norrifen.yhd.adapter.TaskCallAdapter;
import com.norrifen.yhd.model.ModelTaskCall;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import java.util.ArrayList;
import java.util.List;

public class TaskQuitListFragment extends BaseFragment {

	private ListView lv_taskCallList;
	private LinearLayout llayout_noQuitSick;
	private Dialog mDialogLoading;
	private List<ModelTaskCall> list;
	private TaskCallAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		// rootView is kept between calls, so inflation and setup run only the first time; later
		// calls return the same tree with its loaded rows.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_taskcall, null);
			this.initVariables();
			this.initViews();
			this.initListeners();
			this.bindData();
		}
		// A reused view may still hang on the container of an earlier call, and Android will not
		// add a view that already has a parent, so it is detached first.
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
		// The adapter holds this exact list instance, which is why the fetch clears and refills it
		// rather than assigning a new list.
		adapter = new TaskCallAdapter(mContext, list);
	}

	@Override
	public void initViews() {
		super.initViews();
		lv_taskCallList = (ListView) rootView.findViewById(R.id.lv_taskCallList);
		llayout_noQuitSick = (LinearLayout) rootView.findViewById(R.id.llayout_noQuitSick);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		lv_taskCallList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Bundle bundle = new Bundle();
				// The position indexes the backing list directly because no header views are
				// added.
				bundle.putSerializable("taskCall", list.get(position));
				intent2Activity(TaskCallDetailQuitActivity.class, bundle);
			}
			
		});
	}

	@Override
	public void bindData() {
		super.bindData();
		lv_taskCallList.setAdapter(adapter);
		// The empty layout shows whenever the adapter has no rows, including while the first
		// request is still pending.
		lv_taskCallList.setEmptyView(llayout_noQuitSick);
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
		// The isShowing check stops quick successive resumes from stacking the dialog.
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}
		SMAsyncUtils.getCallPhonePatientList(mContext, 2, new SMAsyncUtils.SMAsyncCallBackObject() {

			@Override
			public void doCallBack(Object obj) {
				if (mDialogLoading != null && mDialogLoading.isShowing()) {
					mDialogLoading.dismiss();
				}
				// A null result keeps the previous rows; a non-null result must be a List of
				// ModelTaskCall for the cast and later element use to hold.
				if (obj != null) {
					list.clear();
					list.addAll((List<ModelTaskCall>)obj);
					adapter.notifyDataSetChanged();
				}
			}

		});
	}
}
