/*
 * Lets the user edit the dose adjustment text of one medicine plan passed in the intent, then
 * stores it locally and sends it to the server. When the plan's base type is 1, the screen offers
 * two choices. One is a preset option whose text starts with the three_two_one_adjustion string
 * and carries a fasting glucose target picked in WheelViewActivity; the other is free text, and
 * the field type records which one is chosen. Other base types show a single free-text box. Saving
 * validates the input, sets the patient's glucose target first for the preset option, then updates
 * the local medicinePlans row and uploads the value. Each upload outcome goes through mHanlder,
 * which closes the screen with result code 1, while the back button closes it with
 * RESULT_CANCELED.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fang.concurrent.util.DatabaseManager;
import com.fang.concurrent.util.QueryExecutor;
import com.loopj.android.http.RequestParams;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.controller.SMAsynchronousHttpClientGetRequest;
import com.norrifen.yhd.model.ModelYongYaoFangAn;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import org.json.JSONObject;

public class TiaoZhengFangAn extends FrameActivity {
	
	/**
     *	xml layout object
    */
	private ImageView iv_tiao_zheng_fang_an_title_back, iv_three_two_one_fang_an_selected_or_not,iv_three_two_one_fang_an_other_fang_an_selected_or_not;
	private TextView tv_tiao_zheng_fang_an_save, tv_three_two_one_medicine_name, tv_no_three_two_one_medicine_name, tv_one_two_three_content_value;
	private RelativeLayout relayout_three_two_one_fang_an, relayout_three_two_one_fang_an_other_fang_an;
	private ScrollView layout_tiao_zheng_fang_an_three_two_one, layout_tiao_zheng_fang_an_other;
	private EditText et_three_two_one_fang_an_other_fang_an_zhu_ming, et_no_three_two_one_fang_an_other_fang_an_zhu_ming;
	/**
	 * Loading dialog shown while saving; it is dismissed when the upload ends or when setting the
	 * glucose target fails.
	 */
	private Dialog mDialogLoading;
	/**
	 * Option chosen on the base type 1 layout: 0 for none, 1 for the preset option with a target,
	 * 2 for free text. It stays 0 for other base types, which makes doNetAbout skip the target
	 * call.
	 */
	private int type = 0;
	/**
	 * Plan being edited; bindData and every save read its base type, patient id and plan id.
	 */
	private ModelYongYaoFangAn model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tiao_zheng_fang_an);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Order matters: model must be loaded before bindData reads it, and views must be found
		// before listeners and data are attached to them.
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The placeholder text means no target has been chosen yet, and any real value is shown in
		// blue. Because onActivityResult runs before onResume, a value just returned from the
		// picker is recolored here as well.
		if (!"请填写".equals(tv_one_two_three_content_value.getText().toString()))
			tv_one_two_three_content_value.setTextColor(getResources().getColor(R.color.blue));
	}
	
	@Override
	public void initVariables() {
		super.initVariables();
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(this, getResources().getString(R.string.data_loading));
		// bindData calls methods on this object directly, so the activity must be started with
		// this extra.
		model = (ModelYongYaoFangAn) getIntent().getSerializableExtra("yongyaofangan");
	}

	@Override
	public void initViews() {
		super.initViews();
		iv_tiao_zheng_fang_an_title_back = (ImageView) findViewById(R.id.iv_tiao_zheng_fang_an_title_back);
		tv_tiao_zheng_fang_an_save = (TextView) findViewById(R.id.tv_tiao_zheng_fang_an_save);
		
		// 三二一
		tv_three_two_one_medicine_name = (TextView) findViewById(R.id.tv_three_two_one_medicine_name);
		layout_tiao_zheng_fang_an_three_two_one = (ScrollView) findViewById(R.id.layout_tiao_zheng_fang_an_three_two_one);
		relayout_three_two_one_fang_an = (RelativeLayout) findViewById(R.id.relayout_three_two_one_fang_an);
		iv_three_two_one_fang_an_selected_or_not = (ImageView) findViewById(R.id.iv_three_two_one_fang_an_selected_or_not);
		tv_one_two_three_content_value = (TextView) findViewById(R.id.tv_one_two_three_content_value);
		relayout_three_two_one_fang_an_other_fang_an = (RelativeLayout) findViewById(R.id.relayout_three_two_one_fang_an_other_fang_an);
		iv_three_two_one_fang_an_other_fang_an_selected_or_not = (ImageView) findViewById(R.id.iv_three_two_one_fang_an_other_fang_an_selected_or_not);
		et_three_two_one_fang_an_other_fang_an_zhu_ming = (EditText) findViewById(R.id.et_three_two_one_fang_an_other_fang_an_zhu_ming);
		
		// 其他
		layout_tiao_zheng_fang_an_other = (ScrollView) findViewById(R.id.layout_tiao_zheng_fang_an_other);
		tv_no_three_two_one_medicine_name = (TextView) findViewById(R.id.tv_no_three_two_one_medicine_name);
		et_no_three_two_one_fang_an_other_fang_an_zhu_ming = (EditText) findViewById(R.id.et_no_three_two_one_fang_an_other_fang_an_zhu_ming);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		
		relayout_three_two_one_fang_an.setOnClickListener(new CustomOnClickListener());
		relayout_three_two_one_fang_an_other_fang_an.setOnClickListener(new CustomOnClickListener());
		
		iv_tiao_zheng_fang_an_title_back.setOnClickListener(new CustomOnClickListener());
		tv_tiao_zheng_fang_an_save.setOnClickListener(new CustomOnClickListener());
		
		tv_one_two_three_content_value.setOnClickListener(new CustomOnClickListener());
	}

	@Override
	public void bindData() {
		super.bindData();
		
		viewJieMian();
		viewMedicineName(model);
	}
	
	/**
	 * Shows the layout that matches the base type and restores the saved adjustment into it,
	 * setting type to match. Example: with base type 1 and a stored value starting with the
	 * three_two_one_adjustion string, the preset option is marked and the target field gets the
	 * piece after the separator. Any other non-empty value is treated as option 2 free text.
	 */
	private void viewJieMian() {
		int baseInsType = model.getBaseInsType();
		String doseAdjustion = model.getDoseAdjustion();
		 
		if (1 == baseInsType) {
			layout_tiao_zheng_fang_an_three_two_one.setVisibility(View.VISIBLE);
			layout_tiao_zheng_fang_an_other.setVisibility(View.GONE);
			
			// An empty stored value leaves both options unmarked and type at 0, so Save asks for a
			// choice.
			if (!"".equals(doseAdjustion)) {
				if (doseAdjustion.startsWith(getResources().getString(R.string.three_two_one_adjustion))) {
					iv_three_two_one_fang_an_selected_or_not.setImageResource(R.drawable.icon_circle_selected);
					iv_three_two_one_fang_an_other_fang_an_selected_or_not.setImageResource(R.drawable.icon_circle_normal);
					// split treats the jing_jing_jing string as a regular expression, and index 1
					// is the piece after its first match, so the stored value must contain at
					// least one match.
					tv_one_two_three_content_value.setText(doseAdjustion.split(getResources().getString(R.string.jing_jing_jing))[1]);
					type = 1;
				} else {
					iv_three_two_one_fang_an_selected_or_not.setImageResource(R.drawable.icon_circle_normal);
					iv_three_two_one_fang_an_other_fang_an_selected_or_not.setImageResource(R.drawable.icon_circle_selected);
					et_three_two_one_fang_an_other_fang_an_zhu_ming.setText(doseAdjustion);
					type = 2;
				}
			} else 
				type = 0;
		} else {
			layout_tiao_zheng_fang_an_three_two_one.setVisibility(View.GONE);
			layout_tiao_zheng_fang_an_other.setVisibility(View.VISIBLE);
			// Other base types keep type at 0, and this free-text box is their only input.
			et_no_three_two_one_fang_an_other_fang_an_zhu_ming.setText(doseAdjustion);
		}
	}
	
	/**
	 * Labels both layouts with an insulin name for base types 1 to 4; any other type leaves both
	 * labels empty.
	 */
	private void viewMedicineName(ModelYongYaoFangAn model) {
		String str = "";
		switch (model.getBaseInsType()) {
		case 1:
			str = "甘精胰岛素";
			break;
		case 2:
			str = "地特胰岛素";
			break;
		case 3:
			str = "中性胰岛素";
			break;
		case 4:
			str = "未知胰岛素";
			break;
		}
		
		tv_three_two_one_medicine_name.setText(str);
		tv_no_three_two_one_medicine_name.setText(str);
	}
	
	/**
	 * One listener class serves every clickable view and dispatches on view id. The option rows
	 * update the icons and type, the target field opens the picker, and Save validates before
	 * calling doNetAbout.
	 */
	class CustomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_tiao_zheng_fang_an_title_back:
				// Message 1 makes the handler finish with RESULT_CANCELED.
				mHanlder.sendMessage(mHanlder.obtainMessage(1));
				break;
			case R.id.tv_tiao_zheng_fang_an_save:
				int baseInsType = model.getBaseInsType();
				// Each failed check shows a toast and breaks out of the switch. doNetAbout
				// therefore runs only when an option is chosen, option 1 has a target other than
				// the placeholder, and option 2 has non-empty text.
				if (1 == baseInsType) {
					if (type == 0) {
						Toast.makeText(TiaoZhengFangAn.this, "请选择方案", Toast.LENGTH_LONG).show();
						break;
					} else if (1 == type){
						String str = tv_one_two_three_content_value.getText().toString();
						if ("请填写".equals(str)) {
							Toast.makeText(TiaoZhengFangAn.this, "请填写空腹血糖达标值", Toast.LENGTH_LONG).show();
							break;
						}
					} if (2 == type) {
						String str = et_three_two_one_fang_an_other_fang_an_zhu_ming.getText().toString();
						if ("".equals(str)) {
							Toast.makeText(TiaoZhengFangAn.this, "请注明方案详情", Toast.LENGTH_LONG).show();
							break;
						}
					}
					// Option 1 stores the three_two_one_adjustion string followed by the target,
					// for example the prefix plus 7.0. Option 2 stores the typed text as is.
					if (1 == type)
						doNetAbout(new StringBuilder(getResources().getString(R.string.three_two_one_adjustion))
							.append(tv_one_two_three_content_value.getText().toString()).toString());
					else if (2 == type)
						doNetAbout(et_three_two_one_fang_an_other_fang_an_zhu_ming.getText().toString());
				} else {
					// Other base types need only non-empty free text.
					String str = et_no_three_two_one_fang_an_other_fang_an_zhu_ming.getText().toString();
					if ("".equals(str)) {
						Toast.makeText(TiaoZhengFangAn.this, "请注明方案详情", Toast.LENGTH_LONG).show();
						break;
					}
					doNetAbout(et_no_three_two_one_fang_an_other_fang_an_zhu_ming.getText().toString());
				}
				
				break;
			case R.id.relayout_three_two_one_fang_an:
				iv_three_two_one_fang_an_selected_or_not.setImageResource(R.drawable.icon_circle_selected);
				iv_three_two_one_fang_an_other_fang_an_selected_or_not.setImageResource(R.drawable.icon_circle_normal);
				// Choosing a row changes only the icons and type; the text already in either input
				// is kept.
				type = 1;
				break;
			case R.id.relayout_three_two_one_fang_an_other_fang_an:
				iv_three_two_one_fang_an_selected_or_not.setImageResource(R.drawable.icon_circle_normal);
				iv_three_two_one_fang_an_other_fang_an_selected_or_not.setImageResource(R.drawable.icon_circle_selected);
				type = 2;
				break;
			case R.id.tv_one_two_three_content_value:
				Intent xueTangZhiIntent = new Intent(TiaoZhengFangAn.this, WheelViewActivity.class);
				xueTangZhiIntent.putExtra("title", "空腹血糖");
				xueTangZhiIntent.putExtra("desc", "          ≤          mmol/L");
				// The picker gets an empty start value while the placeholder is shown, and it
				// allows the range 5.6-9.9.
				xueTangZhiIntent.putExtra("initValue", 
						tv_one_two_three_content_value.getText().toString().equals("请填写") ? "" : tv_one_two_three_content_value.getText().toString());
				xueTangZhiIntent.putExtra("eatRule", 2);
				xueTangZhiIntent.putExtra("doserange", "5.6-9.9");
				// Request code 0 is the one onActivityResult checks.
				startActivityForResult(xueTangZhiIntent, 0);
				break;
			}
		}
	}
	
	/**
	 * The Handler is created with the activity, so it runs messages from the network callbacks on
	 * the looper of that thread.
	 */
	private Handler mHanlder = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mDialogLoading != null && mDialogLoading.isShowing())
					mDialogLoading.dismiss();
				
				Intent intentDoseAdjustion = new Intent();
				// Result code 1 is returned whether or not the upload succeeded, because the local
				// row already holds the new value.
				TiaoZhengFangAn.this.setResult(1, intentDoseAdjustion);
				TiaoZhengFangAn.this.finish();
				break;
			case 1:
				Intent intentReturn = new Intent();
				TiaoZhengFangAn.this.setResult(RESULT_CANCELED, intentReturn);
				TiaoZhengFangAn.this.finish();
				break;
			}
		}
	};
	
	/**
	 * Shows the loading dialog. For option 1 it first sends the target through SMAsyncUtils and
	 * saves only when the success callback runs; on failure it just dismisses the dialog and the
	 * screen stays open. Otherwise it saves at once.
	 */
	private void doNetAbout(final String value) {
		if (mDialogLoading != null && !mDialogLoading.isShowing())
			mDialogLoading.show();
	
		if (type == 1) {
			SMAsyncUtils.setPatientBgTarget(mContext, model.getPatientId(), tv_one_two_three_content_value.getText().toString(), 
				new SMAsyncUtils.SMAsyncCallBack(){
					public void doCallBack() {
						save321FangAnAndUploadToServer(value);
					}
				},
				new SMAsyncUtils.SMAsyncCallBack(){
					public void doCallBack() {
						if (mDialogLoading != null && mDialogLoading.isShowing())
							mDialogLoading.dismiss();
					}
				}
			);
		} else
			save321FangAnAndUploadToServer(value);
	}
	
	/**
	 * Writes the new value to the local medicinePlans row with its upload flag set to 0, then
	 * sends it to patient/commitDoseAdjustion. The flag becomes 1 only when the response parses
	 * and its success field is true. A failed, rejected or unparsable upload leaves the row marked
	 * as not uploaded.
	 */
	private void save321FangAnAndUploadToServer(final String value) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				String whereClause = "medicinePlansId = ?";
				ContentValues values = new ContentValues();
				values.put("medicinePlansDoseAdjustion", value);
				values.put("medicinePlansIsDoseAdjustionUploadSuccess", 0);
				db.update("medicinePlans", values, whereClause, new String[] { String.valueOf(model.getMedicinePlanId()) });
			}
		});
		
		String url = new StringBuilder(Constants.basePath).append("patient/commitDoseAdjustion").toString();
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(this));
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(this));
		params.put("patientId", model.getPatientId());
		params.put("medicinePlanId", model.getMedicinePlanId());
		params.put("doseAdjustion", value);
		new SMAsynchronousHttpClientGetRequest().get(this, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {
			public void onSuccess(String responseBody) {
				// The screen closes on every outcome, and this message is sent before the flag
				// update below.
				mHanlder.sendEmptyMessage(0);
				try {
					if (new JSONObject(responseBody).getBoolean("success")) {
						DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
							@Override
							public void run(SQLiteDatabase db) {
								String whereClause = "medicinePlansId = ?";
								ContentValues values = new ContentValues();
								values.put("medicinePlansIsDoseAdjustionUploadSuccess", 1);
								db.update("medicinePlans", values, whereClause, new String[] { String.valueOf(model.getMedicinePlanId()) });
							}
						});
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void onNoSuccess(String string) {
				mHanlder.sendEmptyMessage(0);
			}
			@Override
			public void onFailure(Throwable throwable) {
				mHanlder.sendEmptyMessage(0);
				System.out.println("COMMIT_DOSE_ADJUSTION: " + throwable.toString());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the glucose picker uses request code 0, and it reports a chosen value with result
		// code 1. Other results leave the field unchanged.
		if (requestCode == 0) {
			if (1 == resultCode) {
				String value = data.getStringExtra("value");
				if (value != null)
					tv_one_two_three_content_value.setText(value);
			}
		}
	}
}
