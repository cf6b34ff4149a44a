/*
 * Patient tab: it hosts a child list that shows either all patients or patient groups, depending
 * on the radio group. A loading dialog is shown from onCreate. Every onResume runs
 * CheckData2NetUtils, and its callback closes the dialog and puts the right child list in place
 * through showFragment. Changing the radio selection calls showFragment as well. The search and
 * add icons open their activities.
 */
package com.norrifen.yhd.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.SickAddActivity;
import com.norrifen.yhd.activity.SickSearchActivity;
import com.norrifen.yhd.activity.base.BaseFragment;
import com.norrifen.yhd.utils.CheckData2NetUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;
import com.umeng.analytics.MobclickAgent;

//患者主界面
public class SickFragmentPage extends BaseFragment implements View.OnClickListener{

	private ImageView ivSearch;
	private ImageView ivAdd;
	private RadioGroup rgSickChange;
	/**
	 * Reassigned on each showFragment call and used only inside it.
	 */
	private FragmentTransaction transaction;
	
	private Dialog mDialogLoading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Shown before any view exists; only the CheckData2NetUtils callback dismisses it.
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(
				mContext, getResources().getString(R.string.data_loading));
				
		if(mDialogLoading != null && !mDialogLoading.isShowing()){
			mDialogLoading.show();
		}
		
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("P_patient");
		super.onResume();
		
		// Every resume runs the check, and its callback shows the child list again through
		// showFragment.
		new CheckData2NetUtils(mContext).start(new CheckData2NetUtils.CheckDataCallBack() {
			@Override
			public void doCallBack() {
				// The guard lets later resumes run the callback after the dialog is already
				// closed.
				if(mDialogLoading != null && mDialogLoading.isShowing()){
					mDialogLoading.dismiss();
				}
				
				showFragment();
			}
		});
		
		
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("P_patient");
		super.onPause();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Views and listeners are set up only on the first inflate of this instance.
		if(rootView == null){
			//防止重复初始化该布局
			rootView = inflater.inflate(R.layout.fragment_sick, null);
	
			initViews();
			initListeners();
		}
		
		//防止重复初始化该布局
    	ViewGroup p = (ViewGroup)rootView.getParent();
    	if (p != null) {
        p.removeView(rootView);
    	}
    	
		return rootView;
	}

	@Override
	public void initViews() {
		ivSearch = (ImageView)rootView.findViewById(R.id.iv_sickSearch);
		ivAdd = (ImageView)rootView.findViewById(R.id.iv_sickAdd);
		rgSickChange = (RadioGroup)rootView.findViewById(R.id.rg_sickAllGroupChange);
	}

	 @Override
	public void initListeners() {
		ivSearch.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		rgSickChange.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showFragment();
			}
		});
		}
	 
	 /**
	  * Any checked id other than rb_sickAll, including none checked (-1), selects the group list.
	  */
	 private void showFragment(){
		BaseFragment fragment = null;
		 if(rgSickChange.getCheckedRadioButtonId() == R.id.rb_sickAll){
			 // A new instance is always built, even when the shown one is kept below, in which
			 // case the new one is dropped.
			 fragment = new SickFragmentPageAll();
		 }else{
			 fragment = new SickFragmentPageGroup();
		 }
		 
		transaction = getChildFragmentManager().beginTransaction();
		// 同一种列表已在时挂回原来那个：它在 onPause/onResume 里保存并恢复排序和滚动位置，并重新读库
		Fragment shown = getChildFragmentManager().findFragmentById(R.id.fmlayout_sickAllGroup);
		// Exact class comparison, so a subclass of the shown list does not count as a match.
		if (shown != null && shown.getClass() == fragment.getClass()) {
			// Detach then attach in one transaction destroys and rebuilds the child's view while
			// keeping the same fragment instance and its fields.
			transaction.detach(shown).attach(shown);
		} else {
			// replace removes whatever is in the container and adds the new list.
			transaction.replace(R.id.fmlayout_sickAllGroup, fragment);
		}
		// commitAllowingStateLoss lets the commit go through even when it runs after the activity
		// state was saved, for example a check callback arriving late; such a change can be lost
		// on restore.
		transaction.commitAllowingStateLoss();
		// The group event is logged on every showFragment call while groups are selected,
		// including resume refreshes.
		if(rgSickChange.getCheckedRadioButtonId() == R.id.rb_sickGroup){   //数据统计
			MobclickAgent.onEvent(mContext, "P_patient_group_enter"); 
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sickSearch: //患者查询界面
			MobclickAgent.onEvent(mContext, "P_patient_reserch");   //数据统计
			intent2Activity(SickSearchActivity.class);
			break;
		case R.id.iv_sickAdd:   //新建患者
			MobclickAgent.onEvent(mContext, "P_patient_add");   //数据统计
			intent2Activity(SickAddActivity.class);
			break;

		default:
			break;
		}
	}
}
