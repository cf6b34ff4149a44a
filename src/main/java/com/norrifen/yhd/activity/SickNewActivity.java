/*
 * Lists the patients that DBUtils reports as new and opens a patient's detail page on tap. The
 * list and adapter are rebuilt on every resume. Opening a patient first saves the current time as
 * the last-seen time, and clears the new-user flag when it is 1.
 */
package com.norrifen.yhd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.SickAllAdapter;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.utils.DBUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新加患者
 *
 */
public class SickNewActivity extends FrameActivity {
	
	private ImageView ivBack;
	private ListView lvNew;
	private SickAllAdapter adapter;
	private LinearLayout llayoutNo;
	//新患者list
	private List<ModelPatient> pList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sicknew);
		initViews();
		initListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initVariables();
		bindData();
	}
	
	/**
	 * The click listener reads the pList field at click time, so it always indexes into the list
	 * built by the latest resume.
	 */
	public void initVariables() {
		pList=new ArrayList<ModelPatient>();
		adapter=new SickAllAdapter(mContext, pList);
	}

	public void initViews() {
		ivBack=(ImageView) findViewById(R.id.iv_sickNewBack);
		lvNew=(ListView) findViewById(R.id.lv_sickNew);
		llayoutNo=(LinearLayout) findViewById(R.id.llayout_sickNewNo);
	}

	public void initListeners() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//记录上次查看时间
				ModelPatient sick=pList.get(position);
				// Milliseconds since the epoch, saved right away with updatePatientLastSee2DB.
				sick.setPatientLastSee(System.currentTimeMillis());
				DBUtils.updatePatientLastSee2DB(sick);
				//如果是新用户此处点击也应该更新为0
				if(sick.getIsNewUser()==1){
					sick.setIsNewUser(0);
					DBUtils.updatePatient2DB(sick);
				}
				//传值跳转到患者详情页面
				Bundle bundle=new Bundle();
				// The detail page receives the patient as a Serializable under the key "sick".
				bundle.putSerializable("sick", sick);
				intent2Activity(SickDetailActivity.class, bundle);
			}
		});
	}

	public void bindData() {
		// getNewPatientList is given pList itself rather than returning a list, and the adapter
		// built over pList is attached after it.
		DBUtils.getNewPatientList(pList);
		// ListView shows llayoutNo instead of the list whenever the adapter has no rows.
		lvNew.setEmptyView(llayoutNo);
		lvNew.setAdapter(adapter);
		adapter.setRankStyle(2);
	}

}
