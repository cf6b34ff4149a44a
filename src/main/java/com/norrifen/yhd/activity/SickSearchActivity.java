/*
 * Lets the user search the locally stored patients as they type and open one patient's detail
 * screen. onResume reloads every patient into pList through DBUtils, drops the first patient whose
 * mobile equals a fixed number, and reruns the current query. Each text change calls searchFromDB,
 * which empties list, refills it through searchSick and switches the result-count and no-result
 * labels. list is the same object the adapter displays, so it is only changed in place. Tapping a
 * row records its last-seen time, clears its new-user flag in the database and starts
 * SickDetailActivity with the patient.
 */
package com.norrifen.yhd.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.SickSearchAdapter;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.utils.DBUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者搜索
 */
public class SickSearchActivity extends FrameActivity implements View.OnClickListener {
	private EditText etSearch;
	private TextView tvCancel;
	private ListView lvResult;
	private ImageView ivInputClear;
	/**用来放置搜索结果*/
	private List<ModelPatient> list;
	/**用来放置所有的患者*/
	private List<ModelPatient> pList;
	/**
	 * Built over list in initVariables, so every clear or add on list shows up after
	 * notifyDataSetChanged.
	 */
	private SickSearchAdapter adapter;
	private TextView tvResultTitle;
	private TextView tvSearchNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sicksearch);
		
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first because DBUtils.getPatientList fills the list it is given, and repeated
		// resumes would otherwise duplicate patients.
		pList.clear();
		DBUtils.getPatientList(pList);
		
		// Only the first matching patient is removed; the break also stops the loop right after
		// remove shifts the later indexes.
		for (int i = 0; i < pList.size(); i++) {
			if ("19999999999".equals(pList.get(i).getMobile())) {
				pList.remove(i);
				break;
			}
		}
		
		// Reapplies whatever text is in the box to the reloaded patients, so results stay current
		// when coming back from the detail screen. On first start the box is empty and both labels
		// stay hidden.
		searchFromDB(etSearch.getText().toString());
	}
	
	@Override
	public void initVariables() {
		pList = new ArrayList<ModelPatient>();
		list = new ArrayList<ModelPatient>();
		adapter = new SickSearchAdapter(mContext, list);
	}

	@Override
	public void initViews() {
		etSearch = (EditText) findViewById(R.id.et_sickSerchInput);
		tvCancel = (TextView) findViewById(R.id.tv_sickSerchCancel);
		lvResult = (ListView) findViewById(R.id.lv_sickSearchResult);
		ivInputClear = (ImageView) findViewById(R.id.iv_sickSearchInputClear);
		tvResultTitle = (TextView) findViewById(R.id.tv_sickSearchYes);
		tvSearchNo = (TextView) findViewById(R.id.tv_sickSearchNo);
	}

	@Override
	public void initListeners() {
		tvCancel.setOnClickListener(this);
		ivInputClear.setOnClickListener(this);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon follows the trimmed text, but the search below uses the untrimmed
				// text, so a query of only spaces hides the icon yet still searches for spaces.
				if (etSearch.getText() != null && etSearch.getText().toString().trim().length()>0) {
					ivInputClear.setVisibility(View.VISIBLE);
				} else {
					ivInputClear.setVisibility(View.GONE);
				}
				searchFromDB(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) {}
		});
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes list directly, since list is exactly what the adapter
				// shows.
				ModelPatient patient = list.get(position);
				patient.setPatientLastSee(System.currentTimeMillis());
				//更新数据库lastSee
				DBUtils.updatePatientLastSee2DB(patient);
				// The second database write happens only while the flag is 1, so a patient's flag
				// is cleared once and later taps skip it.
				if (patient.getIsNewUser() == 1) {
					patient.setIsNewUser(0);
					//清除新用户标记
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
		// Both labels start hidden until searchFromDB decides which one to show.
		tvSearchNo.setVisibility(View.GONE);
		tvResultTitle.setVisibility(View.GONE);
		lvResult.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//取消
		case R.id.tv_sickSerchCancel:
			finish();
			break;
		//清空输入框
		case R.id.iv_sickSearchInputClear:
			// Setting empty text fires the text watcher, which hides the clear icon and, through
			// searchFromDB, empties the results.
			etSearch.setText(null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * @Description: 从db中获取患者
	 */
	private void searchFromDB(String s) {
		list.clear();
		// An empty query leaves list empty and hides both labels. For example, a query that
		// matches three patients shows the title with the count 3, while one matching nobody shows
		// only the no-result label.
		if (!"".equals(s.toString())) {
			searchSick(s.toString());
			
			if (list.size() > 0) {
				tvResultTitle.setVisibility(View.VISIBLE);
				tvSearchNo.setVisibility(View.GONE);
				tvResultTitle.setText("搜索到" + list.size() +"个结果");
			} else {
				tvResultTitle.setVisibility(View.GONE);
				tvSearchNo.setVisibility(View.VISIBLE);
			}
		} else {
			tvResultTitle.setVisibility(View.GONE);
			tvSearchNo.setVisibility(View.GONE);
		}
		// Called on every branch, so the list view also clears when the query becomes empty.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * @Description: 查找患者
	 */
	private void searchSick(String str) {
		// sList runs parallel to list and records which field matched each added patient: 0 name,
		// 1 mobile, 2 medical record number, 3 archive number. Fields are tested in that order and
		// the first hit wins, so a patient is added at most once; a patient whose name does not
		// contain "138" but whose mobile does gets code 1.
		List<Integer> sList = new ArrayList<Integer>();
		for (ModelPatient patient : pList) {
			if (patient.getName().contains(str)) {
				list.add(patient);
				sList.add(0);
			} else if (patient.getMobile().contains(str)) {
				list.add(patient);
				sList.add(1);
			} else if (patient.getMedicalRecordNo().contains(str)) {
				list.add(patient);
				sList.add(2);
			} else if (patient.getMedicalArchiveNo().contains(str)) {
				list.add(patient);
				sList.add(3);
			}
		}
		// A new sList is handed over on each search, keeping its indexes aligned with the rows in
		// list.
		adapter.setsList(sList);
	}

}
