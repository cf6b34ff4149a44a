/*
 * Splits the stored patients into six collapsible group lists plus a count of patients still
 * flagged as new. Each resume reloads all patients, drops the fixed-number entry when others
 * exist, files each patient under lists[groupId], and refreshes every group's count, adapter,
 * height and tag. The ListViews are sized to show all their rows, and each group header or arrow
 * toggles that list's visibility. A row tap looks up the group via the ListView's tag, marks the
 * patient seen, and opens its detail screen.
 */
package com.norrifen.yhd.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.SickDetailActivity;
import com.norrifen.yhd.activity.SickNewActivity;
import com.norrifen.yhd.activity.base.BaseFragment;
import com.norrifen.yhd.adapter.SickAllAdapter;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.utils.DBUtils;
import com.norrifen.yhd.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

//患者管理二级页面患者分组
public class SickFragmentPageGroup extends BaseFragment implements
		View.OnClickListener {

	private RelativeLayout relayoutNew; // 新患者
	/**
	 * All per-group arrays share index 0–5, so group i uses relayoutGroup[i], tvGroupNum[i],
	 * lvGroup[i], cbxs[i], lists[i] and adapters[i].
	 */
	private RelativeLayout[] relayoutGroup = new RelativeLayout[6]; // 各分组患者列表布局
	private TextView[] tvGroupNum = new TextView[6];// 各分组人数
	private ListView[] lvGroup = new ListView[6];// 对应布局分组列表
	private CheckBox[] cbxs = new CheckBox[6]; 

	/**
	 * A single badge instance, re-attached to the new-patients row on each bind.
	 */
	private BadgeView badgeNew;// 新患者数显示图标
	/**
	 * Each adapter wraps the list at the same index, so refilling these lists in place updates
	 * what the adapters show.
	 */
	private List<ModelPatient>[] lists = new ArrayList[6]; //各分组数据
	private List<ModelPatient> listNew;//新患者数据
	private SickAllAdapter[] adapters = new SickAllAdapter[6]; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		bindData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Init runs only when the root is first inflated; a returning view keeps its fields and
		// listeners.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.fragment_sickgroup, null);
			initVariables();
			initViews();
			initListeners();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// Detaches the cached root from its old container so it can be attached again without
		// error.
		if (null != parent) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void initVariables() {
		listNew = new ArrayList<ModelPatient>();
		for (int i = 0; i < lists.length; i++) {
			lists[i] = new ArrayList<ModelPatient>();
			adapters[i] = new SickAllAdapter(mContext, lists[i]);
		}
	}

	@Override
	public void initViews() {
		relayoutNew = (RelativeLayout) rootView
				.findViewById(R.id.relayout_sickGroupNew);
		relayoutGroup[0] = (RelativeLayout) rootView
				.findViewById(R.id.relayout_sickGroup0);
		relayoutGroup[1] = (RelativeLayout) rootView
				.findViewById(R.id.relayout_sickGroup1);
		relayoutGroup[2] = (RelativeLayout) rootView
				.findViewById(R.id.relayout_sickGroup2);
		relayoutGroup[3] = (RelativeLayout) rootView
				.findViewById(R.id.relayout_sickGroup3);
		relayoutGroup[4] = (RelativeLayout) rootView
				.findViewById(R.id.relayout_sickGroup4);
		relayoutGroup[5] = (RelativeLayout) rootView
				.findViewById(R.id.relayout_sickGroup5);
		
		tvGroupNum[0] = (TextView) rootView.findViewById(R.id.tv_sickGroup0);
		tvGroupNum[1] = (TextView) rootView.findViewById(R.id.tv_sickGroup1);
		tvGroupNum[2] = (TextView) rootView.findViewById(R.id.tv_sickGroup2);
		tvGroupNum[3] = (TextView) rootView.findViewById(R.id.tv_sickGroup3);
		tvGroupNum[4] = (TextView) rootView.findViewById(R.id.tv_sickGroup4);
		tvGroupNum[5] = (TextView) rootView.findViewById(R.id.tv_sickGroup5);
		
		lvGroup[0] = (ListView) rootView.findViewById(R.id.lv_sickGroup0);
		lvGroup[1] = (ListView) rootView.findViewById(R.id.lv_sickGroup1);
		lvGroup[2] = (ListView) rootView.findViewById(R.id.lv_sickGroup2);
		lvGroup[3] = (ListView) rootView.findViewById(R.id.lv_sickGroup3);
		lvGroup[4] = (ListView) rootView.findViewById(R.id.lv_sickGroup4);
		lvGroup[5] = (ListView) rootView.findViewById(R.id.lv_sickGroup5);
		
		cbxs[0] = (CheckBox) rootView.findViewById(R.id.cbx_sickGroup0);
		cbxs[1] = (CheckBox) rootView.findViewById(R.id.cbx_sickGroup1);
		cbxs[2] = (CheckBox) rootView.findViewById(R.id.cbx_sickGroup2);
		cbxs[3] = (CheckBox) rootView.findViewById(R.id.cbx_sickGroup3);
		cbxs[4] = (CheckBox) rootView.findViewById(R.id.cbx_sickGroup4);
		cbxs[5] = (CheckBox) rootView.findViewById(R.id.cbx_sickGroup5);
		
		// Created here but attached to a target only later, in showNumTip during bindData.
		badgeNew = new BadgeView(mContext);
	}

	@Override
	public void initListeners() {
		relayoutNew.setOnClickListener(this);
		
		for (int i = 0; i < relayoutGroup.length; i++) {
			relayoutGroup[i].setOnClickListener(this);
		}
		
		for (int j = 0; j < cbxs.length; j++) {
			cbxs[j].setOnClickListener(this);
		}
		
		for (int k = 0; k < lvGroup.length; k++) {
			lvGroup[k].setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The group index comes from the tag set in initLVHeight, so bindData must
					// have run before any row can be tapped.
					int groupId = ((Integer) parent.getTag()).intValue();
					ModelPatient patient = lists[groupId].get(position);
					patient.setPatientLastSee(System.currentTimeMillis());
					DBUtils.updatePatientLastSee2DB(patient);
					// Clearing the flag and saving it removes the patient from the new-patient
					// count on the next reload.
					if(patient.getIsNewUser() == 1){
						patient.setIsNewUser(0);
						DBUtils.updatePatient2DB(patient);
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("sick", patient);
					intent2Activity(SickDetailActivity.class, bundle);
				}
			});
		}
	}
	
	@Override
	public void bindData() {
		listNew.clear();
		for (int i = 0; i < lists.length; i++) {
			lists[i].clear();
		}
		List<ModelPatient> pList = new ArrayList<ModelPatient>();
		DBUtils.getPatientList(pList);
		checkExamplePatient(pList);
		for (ModelPatient model : pList) {
			// getGroupId is used directly as the index, so every stored patient must have a group
			// id from 0 to 5 or this throws.
			lists[model.getGroupId()].add(model);
			// New patients are counted here in addition to being filed under their own group.
			if(1 == model.getIsNewUser()){
				listNew.add(model);
			}
		}

		showNumTip(relayoutNew, listNew.size());
		
		for (int i = 0; i < lists.length; i++) {
			tvGroupNum[i].setText(lists[i].size()+"");
			lvGroup[i].setAdapter(adapters[i]);
			// Height is set before the style; with no rows the list gets zero height.
			initLVHeight(i);
			// Groups always use rank style 2; this page has no sort control.
			adapters[i].setRankStyle(2);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relayout_sickGroupNew:
			intent2Activity(SickNewActivity.class);
			break;
		case R.id.relayout_sickGroup0:
			// Fall-through: tapping the row flips its arrow, then the shared line shows or hides
			// that group's list; tapping the arrow itself only toggles the list.
			cbxs[0].setChecked(!cbxs[0].isChecked());
		case R.id.cbx_sickGroup0:
			showHideGroupList(lvGroup[0]);
			break;
			
		case R.id.relayout_sickGroup1:
			cbxs[1].setChecked(!cbxs[1].isChecked());
		case R.id.cbx_sickGroup1:
			showHideGroupList(lvGroup[1]);
			break;
			
		case R.id.relayout_sickGroup2:
			cbxs[2].setChecked(!cbxs[2].isChecked());
		case R.id.cbx_sickGroup2:
			showHideGroupList(lvGroup[2]);
			break;
			
		case R.id.relayout_sickGroup3:
			cbxs[3].setChecked(!cbxs[3].isChecked());
		case R.id.cbx_sickGroup3:
			showHideGroupList(lvGroup[3]);
			break;
			
		case R.id.relayout_sickGroup4:
			cbxs[4].setChecked(!cbxs[4].isChecked());
		case R.id.cbx_sickGroup4:
			showHideGroupList(lvGroup[4]);
			break;
			
		case R.id.relayout_sickGroup5:
			cbxs[5].setChecked(!cbxs[5].isChecked());
		case R.id.cbx_sickGroup5:
			showHideGroupList(lvGroup[5]);
			break;	
		default:
			break;
		}
	}

	/**
	 * <p>Title: checkExamplePatient</p>
	 * <p>Description: 检查患者管理分组页面列表中是否有体验病例</p>
	 * @param pList
	 */
	private void checkExamplePatient(List<ModelPatient> pList){
		// Drops only the first patient with the fixed mobile number, and only when at least one
		// other patient exists.
		for (int i = 0; i < pList.size(); i++) {
			if("19999999999".equals(pList.get(i).getMobile())){
				if(pList.size()>1)
					pList.remove(i);
				break;
			}
		}
	}
	
	/**
	 * <p>Title: initLVHeight</p>
	 * <p>Description: 初始化listiview高度</p>
	 * @param index
	 */
	private void initLVHeight(int index){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lvGroup[index].getLayoutParams();
		// Sizes the list to show every row with no inner scroll, assuming 77dp per row; e.g. 3
		// patients give 231dp, converted to pixels for the device density.
		lp.height = lists[index].size()*dp2px(77);
		lvGroup[index].setLayoutParams(lp);
		// Stores the group index for the row-click handler, which casts the tag back to Integer.
		lvGroup[index].setTag(index);
	}
	
	private void showHideGroupList(ListView lv) {
		lv.setVisibility(lv.getVisibility() == View.GONE ? View.VISIBLE
				: View.GONE);
	}
	private void showNumTip(View v, int num) {
		// Re-targeting each bind moves the badge onto the row and updates the count, e.g. 2 new
		// patients shows 2.
		badgeNew.setBadgeGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		badgeNew.setBadgeCount(num);
		badgeNew.setTargetView(v);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) badgeNew.getLayoutParams();
		// The margin is set after setTargetView, which is expected to supply MarginLayoutParams;
		// it leaves 30dp between the badge and the right edge.
		lp.setMargins(0, 0, dp2px(30), 0);
	}
	
	private int dp2px(int dipValue) { 
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, getResources().getDisplayMetrics());
	}
}
