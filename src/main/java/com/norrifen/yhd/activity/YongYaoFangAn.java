/*
 * Lists a patient's medication plans from the local medicinePlans table and refreshes them from
 * the server. bindData shows the list at once and starts a network update through
 * YongYaoFangAnUtil; message 1 on mHandler then reloads rows for patientId from the database,
 * sorts them and posts message 0, which rebuilds the adapter while keeping the scroll position.
 * The adapter's callback and a child screen returning code 1 on request 0 trigger the same rebuild
 * or reload. patientId is static so isExamplePatient can check it without an instance.
 */
package com.norrifen.yhd.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fang.concurrent.util.DatabaseManager;
import com.fang.concurrent.util.QueryExecutor;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.YongYaoFangAnAdapter;
import com.norrifen.yhd.model.ModelYongYaoFangAn;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.YongYaoFangAnUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 用药方案
 */
public class YongYaoFangAn extends FrameActivity {
	
	/*title*/
	private ImageView iv_yong_yao_fang_an_title_back;
	/**
	 * Static and overwritten by each new instance, so isExamplePatient answers for the most
	 * recently opened patient.
	 */
	private static String patientId;
	
	/*查看方案*/
	private ListView lv_yong_yao_fang_an;
	private LinearLayout llayoutNo;
	private List<ModelYongYaoFangAn> mYongYaoFangAnList;
	private YongYaoFangAnAdapter mYongYaoFangAnAdapter;
	/**
	 * First visible row and its pixel offset, saved by the adapter callback and restored after
	 * each adapter rebuild so the list does not jump back to the top.
	 */
	private int index = 0;
	private int top = 0;
	
	/**
	 * Created while the activity is constructed, it runs its messages on that thread's looper,
	 * carrying database results back to the views.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				refreshListView();
				break;
			case 1:						//方案更新成功
				yongYaoFangAnBenDi();
				YongYaoFangAnUtil.yongYaoFangAnUpLoad(YongYaoFangAn.this);
			default:
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yong_yao_fang_an);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		super.initVariables();
		mYongYaoFangAnList = new ArrayList<ModelYongYaoFangAn>();
		patientId = getIntent().getStringExtra("patientId");
	}

	@Override
	public void initViews() {
		super.initViews();
		iv_yong_yao_fang_an_title_back = (ImageView) findViewById(R.id.iv_yong_yao_fang_an_title_back);
		lv_yong_yao_fang_an = (ListView) findViewById(R.id.lv_yong_yao_fang_an);
		llayoutNo = (LinearLayout)findViewById(R.id.llayout_yyfanganNo);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		iv_yong_yao_fang_an_title_back.setOnClickListener(new CustomOnClickListener());
	}

	@Override
	public void bindData() {
		super.bindData();
		lv_yong_yao_fang_an.setEmptyView(llayoutNo);
		// This first call binds the still-empty list, so the empty view shows until rows arrive.
		refreshListView();
		//从网络获取
		YongYaoFangAnUtil.yongYaoFangAnUpdate(this,patientId,mHandler);
	}
	
	private void yongYaoFangAnBenDi(){
		// Cleared before the query so a reload replaces the rows instead of appending to them.
		mYongYaoFangAnList.clear();
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			public void run(SQLiteDatabase paramDatabase) {
				String selection = "medicinePlansPatientId = ?";
				Cursor cursor = paramDatabase.query("medicinePlans", null,
						selection, new String[] { String.valueOf(patientId) }, null, null, null);
				YongYaoFangAnUtil.cursorToList(cursor, mYongYaoFangAnList);
				sortFangAnList();
				if (cursor != null) {
					cursor.close();
				}
				// The adapter is rebuilt through the handler rather than inside the query, so view
				// work runs on the handler's thread.
				mHandler.sendMessage(mHandler.obtainMessage(0));
			}
		});
	}
	
	/**
	 * 重新排序;
	 */
	private void sortFangAnList(){
		if(mYongYaoFangAnList == null || mYongYaoFangAnList.size() <= 0){
			return;
		}
		// Plans are ordered by allowDoseAdjust descending, then prescriptionDate descending, then
		// medicinePlanId ascending; for example a plan with adjust 1 and date 5 comes before one
		// with adjust 0 and date 9, and plans equal in both fall back to their ids.
		Collections.sort(mYongYaoFangAnList, new Comparator<ModelYongYaoFangAn>(){
			@Override
			public int compare(ModelYongYaoFangAn lhs, ModelYongYaoFangAn rhs) {
				int result = -1;
				if(lhs.getAllowDoseAdjust() == rhs.getAllowDoseAdjust()){
					if(lhs.getPrescriptionDate() == rhs.getPrescriptionDate()){
						result = lhs.getMedicinePlanId().compareTo(rhs.getMedicinePlanId());
					}else{
						result = lhs.getPrescriptionDate() > rhs.getPrescriptionDate() ? -1 : 1;
					}
				}else{
					result = lhs.getAllowDoseAdjust() > rhs.getAllowDoseAdjust() ? -1 : 1;
				}
				return result;
			}
			
		});
	}
	
	/**
	 * 重建适配器并恢复列表滚动位置
	 */
	private void refreshListView(){
			mYongYaoFangAnAdapter = new YongYaoFangAnAdapter(YongYaoFangAn.this, mYongYaoFangAnList,patientId,new YongYaoFangAnAdapter.OnCleckL() {
				
				@Override
				public void callback() {
					index = lv_yong_yao_fang_an.getFirstVisiblePosition();
					View v = lv_yong_yao_fang_an.getChildAt(0);
					// With no child view on screen the offset defaults to 0.
					top = (v ==null) ?0:v.getTop();
					mHandler.sendEmptyMessage(0);
				}
			});
			lv_yong_yao_fang_an.setAdapter(mYongYaoFangAnAdapter);
			lv_yong_yao_fang_an.setSelectionFromTop(index, top);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with result code 1 triggers a reload from the database.
		if(requestCode == 0){
			if(1 == resultCode){
				yongYaoFangAnBenDi();
			}
		}
	}
	
	/**
	 * 是否是示例病人
	 */
	public static boolean isExamplePatient(){
		// Returns true when patientId equals a fixed example id, which Constants.debug switches to
		// a second value; a null patientId gives false, since String.equals(null) is false.
		String example = "1602231000006850";
		if(Constants.debug){
			example="1601272000005449";
		}
		try {
			if(example.equals(patientId)){
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	private class CustomOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_yong_yao_fang_an_title_back:
				finish();
				break;
			default:
				break;
			}
		}	
	}
}
