/*
 * Edits a single text value. The "zili" string from the "data" bundle fills the input, and Save
 * returns the input's current text as the "zili" extra with RESULT_OK. Back finishes without
 * setting a result, so the caller gets RESULT_CANCELED.
 */
package com.norrifen.yhd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;

/**
 * 类描述: 编辑个人资历，保存时以 "zili" 返回
 */
public class GeRenZiLiActivity extends FrameActivity implements View.OnClickListener {

	private TextView tvBack;
	private TextView tvSave;
	private EditText etInput;
	private String zili;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ge_ren_zi_li_activity);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		zili = getIntent().getBundleExtra("data").getString("zili");
	}

	@Override
	public void initViews() {
		tvBack = (TextView) findViewById(R.id.tv_geRenZiLiBack);
		tvSave = (TextView) findViewById(R.id.tv_geRenZiLiSave);
		etInput = (EditText) findViewById(R.id.et_geRenZiLiInput);
	}

	@Override
	public void initListeners() {
		tvBack.setOnClickListener(this);
		tvSave.setOnClickListener(this);
	}

	@Override
	public void bindData() {
		etInput.setText(zili);
		// Puts the cursor at the end of the text. It is skipped for null because there is no
		// length to read.
		if (zili != null) {
			etInput.setSelection(zili.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_geRenZiLiBack:
			finish();
			break;
		case R.id.tv_geRenZiLiSave:
			Intent intent = new Intent();
			// Returned even when unchanged; an emptied input returns "" rather than null.
			intent.putExtra("zili", etInput.getText().toString());
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

}
