/*
 * Shows one ModelYongYaoFangAn record, read from the launching Intent, in read-only views.
 * onCreate runs initVariables, initViews, initListeners and bindData in that order, because
 * bindData needs both the model field and the looked-up views to be set already. The record's name
 * and repeat types become text, its take times and unit feed a list adapter, and its two long
 * dates are formatted with the pattern yyyy.MM.dd. The only interaction is the back icon, which
 * closes the screen.
 */
package com.norrifen.yhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.YongYaoFangAnMeiShiYongYaoShiJianAdapter;
import com.norrifen.yhd.model.ModelYongYaoFangAn;
import com.norrifen.yhd.utils.CommonTools;
import com.norrifen.yhd.utils.DateTools;

public class YongYaoFangAnDetail extends FrameActivity {
	/**
	 * Set once in initVariables from the "yongyaofangan" extra; the caller must supply it, since
	 * bindData reads it with no null check.
	 */
	private ModelYongYaoFangAn modelYongYaoFangAn;
	private ImageView iv_yongyao_fangan_title_back;
	private YongYaoFangAnMeiShiYongYaoShiJianAdapter mAdapter;

	private TextView tv_yongyao_fangan_name;
	private TextView tv_yongyao_fangan_chongfuzhouqi_value;
	private ListView lv_mei_ri_yong_yao_shi_jian;
	private TextView tv_chu_fang_ri_qi;
	private TextView tv_kai_shi_ji_lu_shi_jian;
	private EditText et_fujiaxinxi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yong_yao_fang_an_detail);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		super.initVariables();
		Intent intent = getIntent();
		// The extra must hold a ModelYongYaoFangAn, or this cast throws ClassCastException.
		modelYongYaoFangAn = (ModelYongYaoFangAn) intent
				.getSerializableExtra("yongyaofangan");
	}

	@Override
	public void initViews() {
		super.initViews();
		iv_yongyao_fangan_title_back = (ImageView) findViewById(R.id.iv_yongyao_fangan_title_back);
		tv_yongyao_fangan_name = (TextView) findViewById(R.id.tv_yongyao_fangan_name);
		tv_yongyao_fangan_chongfuzhouqi_value = (TextView) findViewById(R.id.tv_yongyao_fangan_chongfuzhouqi_value);
		lv_mei_ri_yong_yao_shi_jian = (ListView) findViewById(R.id.lv_mei_ri_yong_yao_shi_jian);
		tv_chu_fang_ri_qi = (TextView) findViewById(R.id.tv_chu_fang_ri_qi);
		tv_kai_shi_ji_lu_shi_jian = (TextView) findViewById(R.id.tv_kai_shi_ji_lu_shi_jian);
		et_fujiaxinxi = (EditText) findViewById(R.id.et_fujiaxinxi);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		iv_yongyao_fangan_title_back
				.setOnClickListener(new CustomOnClickListener());
	}

	@Override
	public void bindData() {
		super.bindData();
		tv_yongyao_fangan_name.setText(modelYongYaoFangAn.getMedicineName());
		tv_yongyao_fangan_chongfuzhouqi_value.setText(CommonTools
				.getChongFuZhouQi(modelYongYaoFangAn.getRepeatTypes()));
		// The adapter is given the take-times collection and the unit straight from the model, so
		// the list rows show exactly what the record holds.
		mAdapter = new YongYaoFangAnMeiShiYongYaoShiJianAdapter(this,
				modelYongYaoFangAn.getTakeTimes(),
				modelYongYaoFangAn.getUnit());
		lv_mei_ri_yong_yao_shi_jian.setAdapter(mAdapter);
		// Called only after setAdapter, so the helper receives a ListView that already has its
		// rows.
		CommonTools.setListViewHeightBasedOnChildren(lv_mei_ri_yong_yao_shi_jian);
		// Both dates go through the same "yyyy.MM.dd" pattern, so the two fields always show the
		// same date layout.
		tv_chu_fang_ri_qi.setText(DateTools.transferLongToDate("yyyy.MM.dd",
				modelYongYaoFangAn.getPrescriptionDate()));
		tv_kai_shi_ji_lu_shi_jian.setText(DateTools.transferLongToDate(
				"yyyy.MM.dd", modelYongYaoFangAn.getRecordDate()));
		et_fujiaxinxi.setText(modelYongYaoFangAn.getTakeMemo());
	}

	private class CustomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_yongyao_fangan_title_back:
				// Returns RESULT_CANCELED with an empty Intent, so a caller waiting for a result
				// gets no data back.
				YongYaoFangAnDetail.this.setResult(RESULT_CANCELED, new Intent());
				YongYaoFangAnDetail.this.finish();
				break;
			default:
				break;

			}
		}

	}

}
