/*
 * Looks up a patient by the mobile number typed into a search field, then shows at most one
 * result. The search starts from the keyboard's search action and clears the old result first. It
 * shows a loading dialog, and the callback fills the list and sets a status label. The patient's
 * status also sets the adapter's add style, which the row click reads: only style 1 opens the
 * patient's detail screen, after the last-seen time and new-user flag are written to the database.
 * The clear icon resets the input, label and list together.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.SickAddAdapter;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.utils.DBUtils;
import com.norrifen.yhd.utils.MyTextWatcher;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import java.util.ArrayList;
import java.util.List;

public class SickAddActivity extends FrameActivity implements View.OnClickListener {

	private Dialog mDialogLoading;
	
	private EditText etInput;
	private SickAddAdapter adapter;
	private ImageView ivInputClear;
	private ListView lvAddResult;
	private TextView tvAddResult;
	private TextView tvCancel;
	/**
	 * Shared with the adapter, so every change is followed by notifyDataSetChanged. It is emptied
	 * before each search and gets the single returned patient.
	 */
	private List<ModelPatient> pList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sickadd);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(mContext, getResources().getString(R.string.data_loading));
		pList = new ArrayList<ModelPatient>();
		adapter = new SickAddAdapter(mContext, pList);
	}

	@Override
	public void initViews() {
		etInput = (EditText)findViewById(R.id.et_sickAddInput);
		tvCancel = (TextView)findViewById(R.id.tv_sickAddCancel);
		ivInputClear = (ImageView)findViewById(R.id.iv_sickAddInputClear);
		lvAddResult = (ListView)findViewById(R.id.lv_sickAddResult);
		tvAddResult = (TextView)findViewById(R.id.tv_sickAddResult);
	}

	@Override
	public void initListeners() {
		etInput.addTextChangedListener(new MyTextWatcher(etInput, ivInputClear));
		etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					String mobile = etInput.getText().toString();
					// Requires at least 11 characters; longer input is still sent. The previous
					// result is dropped before the new request, and its row leaves the list.
					if(mobile != null && mobile.length() >= 11){
						pList.clear();
						adapter.notifyDataSetChanged();
						if(mDialogLoading != null && !mDialogLoading.isShowing()){
							mDialogLoading.show();
						}
						SMAsyncUtils.searchPatient(mContext, mobile, new SMAsyncUtils.SMAsyncCallBackObject() {
							@Override
							public void doCallBack(Object obj) {
								if(mDialogLoading != null && mDialogLoading.isShowing()){
									mDialogLoading.dismiss();
								}
								// A null result hides the label and leaves the list empty.
								if(obj == null){
									tvAddResult.setVisibility(View.GONE);
								}else{
									ModelPatient patient = (ModelPatient) obj;
									pList.add(patient);
									// Status 3 selects add style 1 and any other status selects 0;
									// the row click below depends on this value.
									adapter.setAddStyle(patient.getStatus() == 3 ? 1 : 0);
									tvAddResult.setVisibility(View.VISIBLE);
									// A status other than -1, 0 or 3 makes the label visible but
									// leaves its earlier text.
									if(patient.getStatus() == -1){
										tvAddResult.setText("该手机号用户还不是深敏血糖用户");
									}else if(patient.getStatus() == 0){
										tvAddResult.setText("深敏用户");
									}else if(patient.getStatus() == 3){
										tvAddResult.setText("该用户已是你的患者");
									}
								}
							}
						});
					}else{
						showToast("请输入合法手机号！");
					}
					// The search action is consumed even when the number is rejected; other editor
					// actions return false so default handling still runs.
					return true;
				}
				return false;
			}
		});
		tvCancel.setOnClickListener(this);
		ivInputClear.setOnClickListener(this);
		lvAddResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Style 0 means the searched user is not yet this user's patient, so the detail
				// screen is not opened.
				if(adapter.getAddStyle() == 0){
					showToast("请先添加患者");
				}else{
					// The last-seen time is stored before navigating, and the new-user flag is
					// cleared and saved only when it is still 1.
					pList.get(0).setPatientLastSee(System.currentTimeMillis());
					DBUtils.updatePatientLastSee2DB(pList.get(0));
					if(pList.get(0).getIsNewUser() == 1){
						pList.get(0).setIsNewUser(0);
						DBUtils.updatePatient2DB(pList.get(0));
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("sick", pList.get(0));
					intent2Activity(SickDetailActivity.class, bundle, true);
				}
			}
		});
	}

	@Override
	public void bindData() {
		lvAddResult.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sickAddCancel:
			finish();
			break;
		case R.id.iv_sickAddInputClear:
			// Clearing the text alone would leave the old result visible, so the label and list
			// are reset as well.
			tvAddResult.setVisibility(View.GONE);
			etInput.setText(null);
			pList.clear();
			adapter.notifyDataSetChanged();
			break;
		}
	}
}
