/*
 * Shows every stored patient in one sortable list, with a drop-down popup to pick among four sort
 * orders. Each resume reloads patients from the local database into pList, drops the fixed-number
 * entry when others exist, and reapplies rankStyleInt to the shared adapter. onPause saves the
 * adapter's current style and the list's scroll state so the next resume restores both. A sort
 * choice updates the header label and posts a message that doMessage turns into an adapter style.
 * Tapping a row stamps the patient's last-seen time, clears the new-user flag, and opens the
 * detail screen.
 */
package com.norrifen.yhd.fragment;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.SickDetailActivity;
import com.norrifen.yhd.activity.base.BaseFragment;
import com.norrifen.yhd.adapter.SickAllAdapter;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.utils.DBUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

//患者管理二级页面所有患者
public class SickFragmentPageAll extends BaseFragment implements View.OnClickListener { 
	// 排序方式消息
	private static final int SICKSORT1 = 100;
	private static final int SICKSORT2 = 101;
	private static final int SICKSORT3 = 102;
	private static final int SICKSORT4 = 103;

	private LinearLayout llayoutRank;
	private TextView tvRankStyle;
	private CheckBox cbxRankIcon;
	private ListView lvSickAll;
	
	private SickAllAdapter adapter;
	private List<ModelPatient> pList;
	private String[] rankStyle;
	private PopupWindow popWinRank;
	/**
	 * Checkboxes in the popup, created with it, indexed like rankStyle; the popup loop reads
	 * rankStyle.length entries, so the string array must hold no more than four.
	 */
	private CheckBox cbxs[];
	/**
	 * Sort index handed to the adapter on each bindData; pressing 103 or a saved style from
	 * onPause replaces it.
	 */
	private int rankStyleInt=3;//默认排序方式
	/**
	 * ListView scroll state captured in onPause and restored after the reload in onResume.
	 */
	private Parcelable state;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// bindData must run before the restore so the restored position applies to the freshly
		// loaded rows.
		bindData();
		if(state != null){
			lvSickAll.onRestoreInstanceState(state);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saves the style the user picked so the reload in onResume keeps that order instead of
		// falling back to 3.
		rankStyleInt = adapter.getRankStyle();
		state = lvSickAll.onSaveInstanceState();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so the init steps run only once per
		// fragment instance.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.fragment_sickall, null);
			initVariables();
			initViews();
			initListeners();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A cached root may still be attached to its previous container; detaching it avoids an
		// "already has a parent" error when it is returned again.
		if (null != parent) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void initVariables() {
		rankStyle = getResources().getStringArray(R.array.sickrank_str);
		pList = new ArrayList<ModelPatient>();
		adapter = new SickAllAdapter(mContext, pList);
	}
	
	@Override
	public void initViews() {
		llayoutRank = (LinearLayout) rootView.findViewById(R.id.llayout_sickAllRank);//顶部排序布局
		tvRankStyle = (TextView) llayoutRank.findViewById(R.id.tv_sickAllRank);//显示排序方式
		cbxRankIcon = (CheckBox) rootView.findViewById(R.id.cbx_sickAllRank);//顶部排序箭头标识
		lvSickAll = (ListView) rootView.findViewById(R.id.lv_sickAllList);
	}
	
	@Override
	public void initListeners() {
		llayoutRank.setOnClickListener(this);
		cbxRankIcon.setOnClickListener(this);
		lvSickAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map straight into pList because the adapter is built over that same
				// list object.
				ModelPatient patient = pList.get(position);
				if("19999999999".equals(patient.getMobile())){
					MobclickAgent.onEvent(mContext, "P_example_patient_enter");
				}
				// Last-seen time is written before opening the detail screen, so the list order
				// can reflect it on return.
				patient.setPatientLastSee(System.currentTimeMillis());
				DBUtils.updatePatientLastSee2DB(patient);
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
	
	@Override
	public void bindData() {
		// Clearing and refilling the same list keeps the adapter, which holds this reference, in
		// sync without replacing it.
		pList.clear();
		DBUtils.getPatientList(pList);
		checkExamplePatient(pList);
		lvSickAll.setAdapter(adapter);
		// Style is applied after setAdapter; the adapter is expected to reorder its list by this
		// index.
		adapter.setRankStyle(rankStyleInt);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llayout_sickAllRank:
			MobclickAgent.onEvent(mContext, "P_patient_sort");
			// Intentional fall-through: tapping the header flips the arrow, then the shared branch
			// below toggles the popup.
			cbxRankIcon.setChecked(!cbxRankIcon.isChecked());
		case R.id.cbx_sickAllRank:
			showRankPopupWindow();
			break;
		// Handles clicks that reach the popup's backdrop rather than one of the four option rows.
		case R.id.popwin_sickrank_layout:
			popWinRank.dismiss();
			break;
		case R.id.sickrank_layout4:
			// Each option sets the label from the matching rankStyle entry, posts its code, and
			// closes the popup; e.g. option 3 shows rankStyle[2] and sorts with style 2.
			tvRankStyle.setText(rankStyle[3]);
			pHandler.sendEmptyMessage(SICKSORT4);
			popWinRank.dismiss();
			break;
		case R.id.sickrank_layout3:
			tvRankStyle.setText(rankStyle[2]);
			pHandler.sendEmptyMessage(SICKSORT3);
			popWinRank.dismiss();
			break;
		case R.id.sickrank_layout2:
			tvRankStyle.setText(rankStyle[1]);
			pHandler.sendEmptyMessage(SICKSORT2);
			popWinRank.dismiss();
			break;
		case R.id.sickrank_layout1:
			tvRankStyle.setText(rankStyle[0]);
			pHandler.sendEmptyMessage(SICKSORT1);
			popWinRank.dismiss();
			break;
		default:
			break;
		}
	}

	private void showRankPopupWindow(){
		// The popup is built lazily on first use; later calls toggle it open or closed.
		if(null != popWinRank){
			if(!popWinRank.isShowing()){
				// Re-syncs the option checkmarks from the header label, so only the option whose
				// text equals the current label is checked.
				for (int i = 0; i < rankStyle.length; i++) {
					cbxs[i].setChecked(false);
					if(rankStyle[i].equals(tvRankStyle.getText().toString())){
						cbxs[i].setChecked(true);
					}
				}
				popWinRank.showAsDropDown(llayoutRank);
			}else{
				popWinRank.dismiss();
			}
		}else{
			View popView = View.inflate(mContext, R.layout.layout_popwin_sickrank, null);
			cbxs = new CheckBox[4];
			cbxs[0] = (CheckBox) popView.findViewById(R.id.sickrank_cb1);
			cbxs[1] = (CheckBox) popView.findViewById(R.id.sickrank_cb2);
			cbxs[2] = (CheckBox) popView.findViewById(R.id.sickrank_cb3);
			cbxs[3] = (CheckBox) popView.findViewById(R.id.sickrank_cb4);
			popView.setOnClickListener(this);
			popView.findViewById(R.id.sickrank_layout1).setOnClickListener(this);
			popView.findViewById(R.id.sickrank_layout2).setOnClickListener(this);
			popView.findViewById(R.id.sickrank_layout3).setOnClickListener(this);
			popView.findViewById(R.id.sickrank_layout4).setOnClickListener(this);
			// Focusable full-screen popup, so a touch outside the rows lands on the backdrop and
			// back presses dismiss it.
			popWinRank = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popWinRank.setBackgroundDrawable(getResources().getDrawable(R.color.transparent_gray));
			popWinRank.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					// Runs after the window closes, so isShowing is false here and the header
					// arrow resets to unchecked.
					cbxRankIcon.setChecked(popWinRank.isShowing());
				}
			});
			popWinRank.showAsDropDown(llayoutRank);
		}
	}
	
	@Override
	public void doMessage(Message msg) {
		super.doMessage(msg);
		switch (msg.what) {
		case SICKSORT1:
			adapter.setRankStyle(0);
			break;
		case SICKSORT2:
			adapter.setRankStyle(1);
			break;
		case SICKSORT3:
			adapter.setRankStyle(2);
			break;
		case SICKSORT4:
			adapter.setRankStyle(3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * <p>Title: checkExamplePatient</p>
	 * <p>Description: 检查患者管理所有列表中是否有体验病例</p>
	 * @param pList
	 */
	private void checkExamplePatient(List<ModelPatient> pList) {
		// Removes only the first patient with the fixed mobile number and stops; when it is the
		// only patient it is left in the list.
		for (int i = 0; i < pList.size(); i++) {
			if("19999999999".equals(pList.get(i).getMobile())){
				if(pList.size()>1)
					pList.remove(i);
				break;
			}
		}
	}
	
}
