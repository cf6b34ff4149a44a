/*
 * Fragment that lists one patient's blood-sugar measurement records under two drop-down filters:
 * time segment and glucose status. The first onCreateView reads patientId from the arguments and
 * builds the list, the two grid menus and the drop-down. It then starts the first records request
 * through CeLiangJiLuUtil with a callback. The success callback, the failure callback and each
 * filter click all end in sortAndFormatCeLiangJiLu. That method sorts and formats
 * mFormatRecordsList in place, notifies the adapter and switches between the list and the empty
 * view. A loading dialog is shown while work is pending and closed by refreshList.
 */
package com.norrifen.yhd.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.norrifen.yhd.R;
import com.norrifen.yhd.adapter.CeLiangJiLuAdapter;
import com.norrifen.yhd.adapter.ConstellationAdapter;
import com.norrifen.yhd.history.HistDataBloodsugar;
import com.norrifen.yhd.inteface.RefreshCeLiangJiLuHandler;
import com.norrifen.yhd.utils.CeLiangJiLuUtil;
import com.norrifen.yhd.utils.SMLog;
import com.norrifen.yhd.utils.SettingProgressBarDialog;
import com.norrifen.yhd.view.LieBiaoDropDownMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CeLiangJiLuLieBiaoFragment extends Fragment{

	/**
	 * Initial tab texts; they equal entry 0 of mSegmentStrs and mStatusStrs, matching the starting
	 * positions of 0.
	 */
	private String[] headers = {"全部时段", "全部状态" };
	private int menuSelectedIcon = CeLiangJiLuUtil.MENU_SELECTED_ICON;
	private int menuUnselectedIcon =CeLiangJiLuUtil.MENU_UNSELECTED_ICON;
	
	private List<View> popupViews = new ArrayList<View>();
	
	private LieBiaoDropDownMenu mDropDownMenu;
	private ConstellationAdapter mSegmentAdapter;
	private ConstellationAdapter mXueTangStatusAdapter;
	
	/**
	 * Array positions are passed as-is to CeLiangJiLuUtil.sortSegmentAndStatus, so reordering or
	 * inserting entries changes which filter a click selects.
	 */
	private String[] mSegmentStrs=new String[]{"全部时段","空腹","早餐后","午餐前","午餐后","晚餐前","晚餐后","睡前","随机"};
	private String[] mStatusStrs=new String[]{"全部状态","严重高血糖","超高血糖","高血糖","超标","达标","低血糖临界","低血糖"};
	
	/**
	 * Both filter positions start at 0 and are kept between clicks, so changing one filter
	 * reapplies the other's current choice.
	 */
	private int mCheckedSegmentPosition=0;
	private int mCheckedStatusPosition=0;
	/**
	 * Set once in initVariables to the current time and passed to the first records request.
	 */
	private long beforeTimeLong=0;
	
	private Dialog mDialogLoading;
	
	private View rootView;
	private LinearLayout contentView;
	private ListView listView;
	private LinearLayout linear_history_content,linear_history_nocontent;
	
	private CeLiangJiLuAdapter ceLiangJiLuAdapter;
	
	/**
	 * Filled through CeLiangJiLuUtil and used as the source for every refilter.
	 */
	private List<HistDataBloodsugar> mRecordsList;//所有的测量记录
	/**
	 * The adapter holds this exact list, so it must be changed in place and never reassigned, or
	 * the view would stop seeing updates.
	 */
	private List<HistDataBloodsugar> mFormatRecordsList;//所有的测量记录 格式化后
	private String patientId;
	
	/**
	 * Lets onCreateView tell the first view creation, whose data is still loading, from later ones
	 * that reuse loaded data.
	 */
	private boolean isOnCreateViewFirstRun=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SMLog.i("列表 onCreate");
		
		mDialogLoading=SettingProgressBarDialog.getInstance().createProgressDialog(getActivity(), getResources().getString(R.string.data_loading));
		// The dialog is not cancelable, so the user cannot dismiss it while the first load runs.
		// Only refreshList, a later onCreateView or onDestroy closes it.
		mDialogLoading.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SMLog.i("列表 onCreateView");
		
		// Shown on every view creation; the branch below decides whether it stays up.
		if(mDialogLoading!=null&&!mDialogLoading.isShowing()){
			mDialogLoading.show();
		}
		
		// rootView survives view re-creation, so setup and the first request run once per fragment
		// instance, and later calls reuse the inflated tree and its data.
		if(rootView == null){
			rootView=inflater.inflate(R.layout.layout_ce_liang_ji_lu_lie_biao_fragment,null);
			
			initVariables();
			initViews();
			initListeners();
			bindData();
		}
		
		// A reused rootView can still be attached to the container of an earlier view; Android
		// throws if a view that already has a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}
		
		// On the first call the dialog stays up until the request callback reaches refreshList; on
		// later calls the data is already present, so the dialog just shown is closed again.
		if (isOnCreateViewFirstRun == true){
			isOnCreateViewFirstRun = false;
		}else{
			if(mDialogLoading!=null&&mDialogLoading.isShowing()){
				mDialogLoading.cancel();
			}
		}
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 页面销毁时关掉还开着的加载框
		if (mDialogLoading != null && mDialogLoading.isShowing()) {
			mDialogLoading.dismiss();
		}
	}
	
	/**
	 * 变量
	 */
	private void initVariables(){
		mRecordsList=new ArrayList<HistDataBloodsugar>();
		mFormatRecordsList=new ArrayList<HistDataBloodsugar>();
		// patientId scopes the records request, the refilter calls and the adapter.
		patientId=getArguments().getString("patientId");
		
		beforeTimeLong=System.currentTimeMillis();
	}
	
	/**
	 * 初始化页面
	 */
	private void initViews(){
		mDropDownMenu=(LieBiaoDropDownMenu)rootView.findViewById(R.id.dropDownMenu);
		
		// This view is the content area the drop-down menu hosts under its tabs; the list and the
		// empty-state layouts both live inside it.
		contentView= (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_ce_liang_ji_lu_lie_biao_list_view,null);//下拉菜单内容界面
		
		listView=(ListView)contentView.findViewById(R.id.swipeDismissListView);
		linear_history_content=(LinearLayout)contentView.findViewById(R.id.linear_history_content);
		linear_history_nocontent=(LinearLayout)contentView.findViewById(R.id.linear_history_nocontent);
		
		//创建第一菜单下拉
		View datepickerView=getActivity().getLayoutInflater().inflate(R.layout.custom_layout,null);
		GridView segmentGV=(GridView)datepickerView.findViewById(R.id.constellation);
		mSegmentAdapter=new ConstellationAdapter(getActivity(),Arrays.asList(mSegmentStrs));
		segmentGV.setAdapter(mSegmentAdapter);
		
		//创建第2菜单下拉
		View statusView=getActivity().getLayoutInflater().inflate(R.layout.custom_layout,null);
		GridView statusGV=(GridView)statusView.findViewById(R.id.constellation);
		mXueTangStatusAdapter=new ConstellationAdapter(getActivity(),Arrays.asList(mStatusStrs));
		statusGV.setAdapter(mXueTangStatusAdapter);

		popupViews.add(datepickerView);
		popupViews.add(statusView);
		
		
		// Both menu listeners follow the same steps: mark the cell, store the position, show the
		// choice as tab text, close the menu, show the dialog, then refilter mRecordsList into
		// mFormatRecordsList with both current positions before re-sorting and redisplaying.
		segmentGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSegmentAdapter.setCheckItem(position);
				mCheckedSegmentPosition=position;
				// The trailing spaces pad the tab text shown next to the menu icon.
				CeLiangJiLuLieBiaoFragment.this.mDropDownMenu.setTabText(CeLiangJiLuLieBiaoFragment.this.mSegmentStrs[position]+"      ");
				CeLiangJiLuLieBiaoFragment.this.mDropDownMenu.closeMenu();
				if(mDialogLoading!=null&&!mDialogLoading.isShowing()){
					mDialogLoading.show();
				}
				//重新过滤 、格式化、显示
				CeLiangJiLuUtil.sortSegmentAndStatus(getActivity(), mRecordsList, mFormatRecordsList, mCheckedSegmentPosition, mCheckedStatusPosition, patientId);
				sortAndFormatCeLiangJiLu();
			}
		});
		
		statusGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mXueTangStatusAdapter.setCheckItem(position);
				mCheckedStatusPosition=position;
				CeLiangJiLuLieBiaoFragment.this.mDropDownMenu.setTabText(CeLiangJiLuLieBiaoFragment.this.mStatusStrs[position]+"      ");
				CeLiangJiLuLieBiaoFragment.this.mDropDownMenu.closeMenu();
				if(mDialogLoading!=null&&!mDialogLoading.isShowing()){
					mDialogLoading.show();
				}
				//重新过滤 、格式化、显示
				CeLiangJiLuUtil.sortSegmentAndStatus(getActivity(), mRecordsList, mFormatRecordsList, mCheckedSegmentPosition, mCheckedStatusPosition, patientId);
				sortAndFormatCeLiangJiLu();
			}
		});
		
		// headers and popupViews are matched by index, so the first tab opens the segment grid and
		// the second opens the status grid.
		mDropDownMenu.setDropDownMenu(Arrays.asList(headers),popupViews, contentView,0);
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListeners(){
		
	}
	
	/**
	 * 绑定数据
	 */
	private void bindData(){
		//默认显示所有
		ceLiangJiLuAdapter=new CeLiangJiLuAdapter( getActivity(), mFormatRecordsList,patientId);
		listView.setAdapter(ceLiangJiLuAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
		// Both callbacks end in sortAndFormatCeLiangJiLu, so the dialog closes and the list or
		// empty view is shown even when the request fails.
		CeLiangJiLuUtil.histTestRecordsFirstReq(getActivity(),1,beforeTimeLong, mRecordsList, mFormatRecordsList,patientId,new RefreshCeLiangJiLuHandler(){
			@Override
			public void refreshCeLiangJiLuSuccessCallBack() {
				super.refreshCeLiangJiLuSuccessCallBack();
				sortAndFormatCeLiangJiLu();
			}
			@Override
			public void refreshCeLiangJiLuFailureCallBack() {
				super.refreshCeLiangJiLuFailureCallBack();
				// The callback can arrive after the fragment has left its activity; the toast is
				// skipped then, since getActivity returns null.
				if(getActivity()!=null){
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
				}
				sortAndFormatCeLiangJiLu();
			}
		});
	}
	
	/**
	 * 排序、格式化数据并刷新列表
	 */
	private void sortAndFormatCeLiangJiLu(){
		// Sorting runs before formatting, so the formatting step works on records already in
		// display order.
		CeLiangJiLuUtil.sortCeLiangJiLu(mFormatRecordsList);
   		CeLiangJiLuUtil.createFormateCeLiangJiLu(mFormatRecordsList);
   		
   		refreshList();
	}
	
	/**
	 * 刷新列表
	 */
	private void refreshList(){
		// Notifies before toggling visibility, so the list content is already current when it
		// becomes visible.
		ceLiangJiLuAdapter.notifyDataSetChanged();
		if (mDialogLoading != null && mDialogLoading.isShowing()) {
			mDialogLoading.cancel();
		}
		
		// An empty or null result shows the no-content layout instead of an empty list, for
		// example after a filter matches no records.
		if(mFormatRecordsList != null && mFormatRecordsList.size()>0){
			showSwipeMenuListViewJieMian(true);
		}else{
			showSwipeMenuListViewJieMian(false);
		}
	}
	
	private void showSwipeMenuListViewJieMian(boolean bools){
		if(bools){
			linear_history_content.setVisibility(View.VISIBLE);
			linear_history_nocontent.setVisibility(View.GONE);
		}else{
			linear_history_content.setVisibility(View.GONE);
			linear_history_nocontent.setVisibility(View.VISIBLE);
		}
	}
}
