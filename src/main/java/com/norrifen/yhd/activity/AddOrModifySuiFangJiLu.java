/*
 * Edits one project follow-up record passed in by the caller, either as a new record (type 0) or
 * an edit of an existing one (type 1). onCreate runs initVariables, initViews, initListeners and
 * bindData in that order, because bindData fills views that initViews looks up. The date and time
 * rows open picker screens with request code 0, and onActivityResult writes the returned value
 * into both the label and the shared model. Save checks the labels and content, sets the creation
 * time and local flags, stores the record, closes the screen with result 1 and then starts an
 * upload of that single record.
 */
package com.norrifen.yhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.model.ModelXiangMuSuiFangJiLu;
import com.norrifen.yhd.utils.DateTools;
import com.norrifen.yhd.utils.XiangMuSuiFangJiLuUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加或者修改项目随访记录界面
 */
public class AddOrModifySuiFangJiLu extends FrameActivity {

	private ImageView iv_add_or_modify_xiang_mu_sui_fang_ji_lu_title_back;
	private TextView tv_add_or_modify_xiang_mu_sui_fang_ji_lu_save;
	private TextView tv_add_or_modify_xiang_mu_sui_fang_ji_lu_title;
	private RelativeLayout relayout_sui_fang_date;
	private RelativeLayout relayout_sui_fang_time;
	private TextView tv_sui_fang_date;
	private TextView tv_sui_fang_time;
	
	private EditText et_content;
	
	/**
	 * Read from the "type" extra with 0 as the default, so a caller that leaves it out gets add
	 * mode; only 1 selects the edit title and the edit flags on save.
	 */
	private int type;     // 0:添加项目随访记录    1:修改项目随访记录
	
	/**
	 * Supplied by the caller as a serializable extra and changed in place; bindData reads its
	 * date, time and content without a null check, so the extra must be present with a record
	 * date.
	 */
	private ModelXiangMuSuiFangJiLu modelXiangMuSuiFangJiLu;     // 项目随访记录
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_or_modify_sui_fang_ji_lu);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	
	@Override
	public void initVariables() {
		super.initVariables();
		modelXiangMuSuiFangJiLu = (ModelXiangMuSuiFangJiLu) getIntent().getSerializableExtra("xiangmusuifangjilu");
		type = getIntent().getIntExtra("type", 0);
	}
	
	@Override
	public void initViews() {
		super.initViews();
		tv_add_or_modify_xiang_mu_sui_fang_ji_lu_title = (TextView) findViewById(R.id.tv_add_or_modify_xiang_mu_sui_fang_ji_lu_title);
		relayout_sui_fang_date = (RelativeLayout) findViewById(R.id.relayout_sui_fang_date);
		tv_sui_fang_date = (TextView) findViewById(R.id.tv_sui_fang_date);
		relayout_sui_fang_time = (RelativeLayout) findViewById(R.id.relayout_sui_fang_time);
		tv_sui_fang_time = (TextView) findViewById(R.id.tv_sui_fang_time);
		
		et_content = (EditText) findViewById(R.id.et_content);
		
		iv_add_or_modify_xiang_mu_sui_fang_ji_lu_title_back = (ImageView) findViewById(R.id.iv_add_or_modify_xiang_mu_sui_fang_ji_lu_title_back);
		tv_add_or_modify_xiang_mu_sui_fang_ji_lu_save = (TextView) findViewById(R.id.tv_add_or_modify_xiang_mu_sui_fang_ji_lu_save);
	}
	
	@Override
	public void initListeners() {
		super.initListeners();
		relayout_sui_fang_date.setOnClickListener(new CustomOnClickListener());
		relayout_sui_fang_time.setOnClickListener(new CustomOnClickListener());
		iv_add_or_modify_xiang_mu_sui_fang_ji_lu_title_back.setOnClickListener(new CustomOnClickListener());
		tv_add_or_modify_xiang_mu_sui_fang_ji_lu_save.setOnClickListener(new CustomOnClickListener());
	}
	
	@Override
	public void bindData() {
		super.bindData();
		
		if (1 == type) {
			tv_add_or_modify_xiang_mu_sui_fang_ji_lu_title.setText("修改项目随访记录");
		} else {
			tv_add_or_modify_xiang_mu_sui_fang_ji_lu_title.setText("添加项目随访记录");
		}
		
		// Record dates are shown with dots instead of dashes, so 2015-03-08 is displayed as
		// 2015.03.08; dates returned by the picker are stored and shown as they come back, with no
		// conversion.
		tv_sui_fang_date.setText(modelXiangMuSuiFangJiLu.getRecordDate().replace("-", "."));
		tv_sui_fang_time.setText(modelXiangMuSuiFangJiLu.getRecordTime());
		et_content.setText(modelXiangMuSuiFangJiLu.getContent());
		// Moves the cursor to the end of the existing content so typing continues after it.
		et_content.setSelection(et_content.getText().length());
	}
	
	/**
	 * One class handles all four clickable views by switching on the view id; each view gets its
	 * own instance.
	 */
	private class CustomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.iv_add_or_modify_xiang_mu_sui_fang_ji_lu_title_back: {
				setResult(RESULT_CANCELED, new Intent());
				finish();
				break;
			}
			case R.id.tv_add_or_modify_xiang_mu_sui_fang_ji_lu_save: {
				String date = tv_sui_fang_date.getText().toString();
				String time = tv_sui_fang_time.getText().toString();
				String zhenLiaoXiangQing = et_content.getText().toString();
				
				// The date and time labels hold the placeholder 请选择 until a value is picked, so
				// comparing the shown text finds an unpicked field; the content must also be
				// non-empty.
				if ("请选择".equals(date)) {
					Toast.makeText(AddOrModifySuiFangJiLu.this, "请选择随访日期", Toast.LENGTH_LONG).show();
					return;
				}
				
				if ("请选择".equals(time)) {
					Toast.makeText(AddOrModifySuiFangJiLu.this, "请选择随访时间", Toast.LENGTH_LONG).show();
					return;
				}
				
				if ("".equals(zhenLiaoXiangQing)) {
					Toast.makeText(AddOrModifySuiFangJiLu.this, "请输入诊疗详情", Toast.LENGTH_LONG).show();
					return;
				}
				
				long createDate = modelXiangMuSuiFangJiLu.getCreateDate();
				// A createDate of -1 marks a record that has none yet; the current time is cut to
				// whole seconds, e.g. 123456 ms becomes 123000.
				if ( -1 == createDate) {
					modelXiangMuSuiFangJiLu.setCreateDate(System.currentTimeMillis() / 1000 * 1000);    // 设置创建随访记录时间
				}
				
				modelXiangMuSuiFangJiLu.setContent(zhenLiaoXiangQing);
				
				if (1 == type) {
					// 修改随访记录
					modelXiangMuSuiFangJiLu.setIsUploadSuccess(0);                     // 修改项目随访记录对应的是否上传成功标志设置为未上传
					modelXiangMuSuiFangJiLu.setBenDiModifyType(2);
				} else {
					modelXiangMuSuiFangJiLu.setBenDiModifyType(0);
				}

				// The record is stored locally before the result is set; finish() only asks for
				// the screen to close, so the upload below still runs, with a one-element list.
				XiangMuSuiFangJiLuUtil.saveSingleXiangMuSuiFangJiLuToDB(modelXiangMuSuiFangJiLu);
				setResult(1, new Intent());
				finish();
				
				List<ModelXiangMuSuiFangJiLu> mList = new ArrayList<ModelXiangMuSuiFangJiLu>();
				mList.add(modelXiangMuSuiFangJiLu);
				XiangMuSuiFangJiLuUtil.uploadSingleXiangMuSuiFangJiLu(AddOrModifySuiFangJiLu.this, mList, 0);
				break;
			}
			case R.id.relayout_sui_fang_date: {
				Intent intent = new Intent(AddOrModifySuiFangJiLu.this, WheelViewDateActivity.class);
				intent.putExtra("date", modelXiangMuSuiFangJiLu.getRecordDate());      // 将之前设置的本次随访日期传递给WheelViewDateActivity,然后用户再设置
				intent.putExtra("title", "随访日期");
				// The picker's range runs from ten years before today up to today.
				intent.putExtra("minDate", DateTools.getFormatDateAddYear(DateTools.getCurrentDate(), -10));
				intent.putExtra("maxDate", DateTools.getCurrentDate());
				// The date and time pickers share request code 0; onActivityResult tells them
				// apart by result code.
				startActivityForResult(intent, 0);
				break;
			}
			case R.id.relayout_sui_fang_time: {
				Intent intent = new Intent(AddOrModifySuiFangJiLu.this, WheelViewTimeActivity.class);
				intent.putExtra("time", modelXiangMuSuiFangJiLu.getRecordTime());      // 将之前设置的本次随访时间传递给WheelViewTimeActivity,然后用户再设置
				startActivityForResult(intent, 0);
				break;
			}

			default:
				break;
			}
		}
	}
	
	/**
	 * 监听子Activity关闭
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 carries "date" and result 2 carries "time"; any other code, such as
		// RESULT_CANCELED, leaves the record unchanged. The value replaces both the label and the
		// model field, which the save handler reads later.
		if (requestCode == 0) {
			if (1 == resultCode) {    // 选择随访日期返回结果码是1
				String date = data.getStringExtra("date");
				if(date != null) {
					tv_sui_fang_date.setText(date);
					modelXiangMuSuiFangJiLu.setRecordDate(date);
				}
			} else if (2 == resultCode) {    // 选择随访时间返回结果码是2
				String time = data.getStringExtra("time");
				if(time != null) {
					tv_sui_fang_time.setText(time);
					modelXiangMuSuiFangJiLu.setRecordTime(time);
				}
			}
		}
	}

}
