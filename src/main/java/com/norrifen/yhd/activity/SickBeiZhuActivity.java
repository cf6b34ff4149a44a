/*
 * Edits a free-text memo passed in by the caller and hands it back. The memo is read from the
 * "data" bundle, placed in the input with the cursor at its end, and on save written to the "memo"
 * extra with RESULT_OK. Back closes the screen without setting a result.
 */
package com.norrifen.yhd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;

public class SickBeiZhuActivity extends FrameActivity implements View.OnClickListener{

	private ImageView ivBack;
	private TextView tvSave;
	private String memo;
	private EditText etInput;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sickbeizhu);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		// The launching intent must carry a "data" bundle; a missing "memo" key leaves memo null
		// and the input empty.
		memo = getIntent().getBundleExtra("data").getString("memo");
	}

	@Override
	public void initViews() {
		ivBack = (ImageView)findViewById(R.id.iv_sickBeiZhuBack);
		tvSave = (TextView)findViewById(R.id.tv_sickBeiZhuSave);
		etInput = (EditText)findViewById(R.id.et_sickBeiZhuInput);
	}

	@Override
	public void initListeners() {
		ivBack.setOnClickListener(this);
		tvSave.setOnClickListener(this);
	}

	@Override
	public void bindData() {
		etInput.setText(memo);
		// Moves the cursor to the end of the prefilled text; a null memo skips this.
		if(memo != null){
			etInput.setSelection(memo.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sickBeiZhuBack:
			finish();
			break;
		case R.id.tv_sickBeiZhuSave:
			// Reuses the launching intent, so the result also carries its original extras,
			// including the "data" bundle.
			Intent intent = getIntent();
			intent.putExtra("memo", etInput.getText().toString());
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}
	
	/**
	 * Any failure, such as having no focused view, is swallowed.
	 */
	public void hideInputMethod(){
		try {
		    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}
}
