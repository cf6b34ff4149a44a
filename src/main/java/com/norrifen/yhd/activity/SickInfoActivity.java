/*
 * Shows a patient record passed in under "sick" and lets the user change four fields: patient
 * type, case number, archive number and hospital. bindData turns raw values into display text,
 * showing "未知" or "未填写" for unset markers. Each editable row opens an editor activity for result
 * under its own request code, unless the patient is the example one. onActivityResult writes the
 * returned text into both the view and the patient and stores the patient locally with an update
 * flag set to 1. It then starts a server update whose callback clears the flag and stores the
 * patient again.
 */
package com.norrifen.yhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.utils.DBUtils;
import com.norrifen.yhd.utils.DataCastUtils;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 类描述：病患详情
 */
public class SickInfoActivity extends FrameActivity implements View.OnClickListener{
	
	private ImageView ivBack;
	
	private RelativeLayout relayoutHZLX, relayoutBLH, relayoutCDBH, relayoutJZYY;
	
	private TextView tvSickHZLX, tvSickBLH, tvSickCDBH, tvSickJZYY, tvSickName, tvSickAge, tvSickSex;
	private TextView tvSickHeight, tvSickWeight, tvSickType, tvSickTime, tvSickOther, tvSickSmoke, tvSickDrink;
	
	private ModelPatient patient;
	
	/**
	 * These request codes tell onActivityResult which field an editor's result belongs to.
	 */
	private final int REQUEST_CODE_HZLX = 100, REQUEST_CODE_BLH = 101, REQUEST_CODE_CDBH = 102;
	private final int REQUEST_CODE_JZYY = 103;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sickinfo);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	
	@Override
	public void initVariables() {
		// Expects a "data" bundle holding the patient under "sick". With no patient, bindData
		// leaves every field empty and no field opens an editor.
		patient = (ModelPatient) getIntent().getBundleExtra("data").getSerializable("sick");
	}

	@Override
	public void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_sickInfoBack);
		relayoutHZLX = (RelativeLayout) findViewById(R.id.relayout_sickInfoHZLX);
		relayoutBLH = (RelativeLayout) findViewById(R.id.relayout_sickInfoBLH);
		relayoutCDBH = (RelativeLayout) findViewById(R.id.relayout_sickInfoCDBH);
		relayoutJZYY = (RelativeLayout) findViewById(R.id.relayout_sickInfoJZYY);
		
		tvSickHZLX = (TextView) findViewById(R.id.tv_sickInfoHZLX);
		tvSickBLH = (TextView) findViewById(R.id.tv_sickInfoBLH);
		tvSickCDBH = (TextView) findViewById(R.id.tv_sickInfoCDBH);
		tvSickJZYY = (TextView) findViewById(R.id.tv_sickInfoJZYY);
		tvSickName = (TextView) findViewById(R.id.tv_sickInfoName);
		tvSickAge = (TextView) findViewById(R.id.tv_sickInfoAge);
		tvSickSex = (TextView) findViewById(R.id.tv_sickInfoSex);
		tvSickHeight = (TextView) findViewById(R.id.tv_sickInfoHeight);
		tvSickWeight = (TextView) findViewById(R.id.tv_sickInfoWeight);
		tvSickType = (TextView) findViewById(R.id.tv_sickInfoType);
		tvSickTime = (TextView) findViewById(R.id.tv_sickInfoTime);
		tvSickOther = (TextView) findViewById(R.id.tv_sickInfoOther);
		tvSickSmoke = (TextView) findViewById(R.id.tv_sickInfoSmoke);
		tvSickDrink = (TextView) findViewById(R.id.tv_sickInfoDrink);
	}

	@Override
	public void initListeners() {
		ivBack.setOnClickListener(this);
		
		// 没有患者时档案各项不可编辑
		if (patient != null) {
			relayoutHZLX.setOnClickListener(this);
			relayoutBLH.setOnClickListener(this);
			relayoutCDBH.setOnClickListener(this);
			relayoutJZYY.setOnClickListener(this);
		}
	}

	@Override
	public void bindData() {
		if (patient != null) {
			// Patient type 0 reads as not filled in, 1 as outpatient, and any other value as
			// inpatient.
			tvSickHZLX.setText(patient.getPatientType() == 0 ? "未填写" : (patient.getPatientType() == 1 ? "门诊患者" : "住院患者"));
			tvSickBLH.setText(patient.getMedicalRecordNo());
			tvSickCDBH.setText(patient.getMedicalArchiveNo());
			tvSickJZYY.setText(patient.getDiagnosisHospital());
			tvSickName.setText(patient.getName());
			tvSickAge.setText((patient.getAge() == -1 ? "未知" : (patient.getAge()+"岁")));
			tvSickSex.setText("".equals(patient.getSex()) ? "未知" : patient.getSex());
			tvSickHeight.setText(patient.getHeight() <= 0 ? "未知" : (patient.getHeight()+"cm"));
			// Weight is cast to int, so 65.8 shows as "65kg"; zero or negative weight shows as
			// unknown.
			tvSickWeight.setText(patient.getWeight() <= 0 ? "未知" : ((int)patient.getWeight()+"kg"));
			// A known diabetes type is used directly as an index into the diabetesType string
			// array.
			tvSickType.setText(patient.getDiabetesType() == -1 ? "未知" : getResources().getStringArray(R.array.diabetesType)[patient.getDiabetesType()]);
			tvSickTime.setText(patient.getDiabetesYear() == -1 ? "未知" : (patient.getDiabetesYear()+"年"));
			StringBuffer other = new StringBuffer();
			// Complications are joined with "、" and the self-added disease is appended after them.
			// For ["A", "B"] plus "C" the text is "A、B、C". With no complications only "C" shows,
			// or "未知" if that is null or empty too.
			if ("".equals(DataCastUtils.list2Str(patient.getComplicateDiseases(), "、"))) {
				other.append(patient.getSelfAddDisease() == null || "".equals(patient.getSelfAddDisease()) ? "未知" : patient.getSelfAddDisease());
			} else {
				other.append(DataCastUtils.list2Str(patient.getComplicateDiseases(), "、"));
				other.append(patient.getSelfAddDisease() == null || "".equals(patient.getSelfAddDisease()) ? "" : "、"+patient.getSelfAddDisease());
			}
			tvSickOther.setText(other.toString());
			tvSickSmoke.setText(patient.getSmoke() == 1 ? "是" : "否");
			tvSickDrink.setText(patient.getDrink() == 1 ? "是" : "否");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sickInfoBack:
			finish();
			break;
			
		case R.id.relayout_sickInfoHZLX:
			if (isExamplePatient(patient)) {
				showToast("示例病患不可操作！");
			} else {
				Bundle bundleHZLX = new Bundle();
				// The type editor is given the displayed label rather than the numeric type.
				bundleHZLX.putString("hzlx", tvSickHZLX.getText().toString());
				intent2ActivityForResult(WheelViewSickTypeActivity.class, REQUEST_CODE_HZLX, bundleHZLX);
			}
			break;
			
		case R.id.relayout_sickInfoBLH:
			if (isExamplePatient(patient)) {
				showToast("示例病患不可操作！");
			} else {
				MobclickAgent.onEvent(mContext, "P_patient_info_detail_case_NO");
				Bundle bundleBLH = new Bundle();
				bundleBLH.putString("titleStr", "病历号");
				bundleBLH.putString("editStr", patient.getMedicalRecordNo());
				intent2ActivityForResult(SickInfoEditActivity.class, REQUEST_CODE_BLH, bundleBLH);
			}
			break;
			
		case R.id.relayout_sickInfoCDBH:
			if (isExamplePatient(patient)) {
				showToast("示例病患不可操作！");
			} else {
				MobclickAgent.onEvent(mContext, "P_patient_info_detail_file_NO");
				Bundle bundleCDBH = new Bundle();
				bundleCDBH.putString("titleStr", "存档编号");
				bundleCDBH.putString("editStr", patient.getMedicalArchiveNo());
				intent2ActivityForResult(SickInfoEditActivity.class, REQUEST_CODE_CDBH, bundleCDBH);
			}
			break;
			
		case R.id.relayout_sickInfoJZYY:
			if (isExamplePatient(patient)) {
				showToast("示例病患不可操作！");
			} else {
				MobclickAgent.onEvent(mContext, "P_patient_info_detail_hospital");
				Bundle bundleJZYY = new Bundle();
				bundleJZYY.putString("titleStr", "就诊医院");
				bundleJZYY.putString("editStr", patient.getDiagnosisHospital());
				intent2ActivityForResult(SickInfoEditActivity.class, REQUEST_CODE_JZYY, bundleJZYY);
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Editors that close without setting RESULT_OK leave the patient untouched.
		// SickInfoEditActivity does this when the text is unchanged.
		if (resultCode == RESULT_OK) {
			String infoStr = data.getStringExtra("infoStr");
			switch (requestCode) {
			case REQUEST_CODE_BLH:
				tvSickBLH.setText(infoStr);
				patient.setMedicalRecordNo(infoStr);
				break;
				
			case REQUEST_CODE_CDBH:
				tvSickCDBH.setText(infoStr);
				patient.setMedicalArchiveNo(infoStr);
				break;
				
			case REQUEST_CODE_HZLX:
				tvSickHZLX.setText(infoStr);
				// The type editor returns its label in "infoStr" and the number in "patientType".
				// The number defaults to 0, which bindData shows as not filled in.
				patient.setPatientType(data.getIntExtra("patientType", 0));
				break;
			case REQUEST_CODE_JZYY:
				tvSickJZYY.setText(infoStr);
				patient.setDiagnosisHospital(infoStr);
				break;
				
			default:
				break;
			}
			
			// The flag is set to 1 and saved before the server call, so the local copy marks the
			// change as pending until the callback sets it back to 0 and saves again.
			patient.setPatientIsUpdatepatientSuccess(1);
			DBUtils.updatePatient2DB(patient);
			
			SMAsyncUtils.updatePatient(mContext, patient, new SMAsyncUtils.SMAsyncCallBack() {
				@Override
				public void doCallBack() {
					patient.setPatientIsUpdatepatientSuccess(0);
					DBUtils.updatePatient2DB(patient);
				}
			});
		}
	}

	/**
	 * A null patient throws inside the try and yields false, as does any other exception from the
	 * lookup.
	 */
	private boolean isExamplePatient(ModelPatient patient) {
		try {
			if("19999999999".equals(patient.getMobile()))
				return true;
		} catch (Exception e) {}
		return false;
	}
	
	
	@Override
	protected void onResume() {
		// Page start here pairs with page end in onPause for the analytics page timing.
		MobclickAgent.onPageStart("P_patient_info_detail");
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("P_patient_info_detail");
		super.onPause();
	}
	
}
