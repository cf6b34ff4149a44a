/*
 * Edits one text value for a caller. The title and starting text arrive in the "data" bundle.
 * Saving a changed, valid value returns it under "infoStr" with RESULT_OK. Unchanged text closes
 * the screen with no result, and invalid text keeps it open with a toast.
 */
package com.norrifen.yhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.utils.EngKeyBoardDigitsKeyListener;
import com.norrifen.yhd.utils.StringTools;

/**
 * 类描述：信息修改
 */
public class SickInfoEditActivity extends FrameActivity implements View.OnClickListener{

	private ImageView ivBack, ivClear;
	private TextView tvTitle, tvSave;
	private EditText etInput;
	
	private String titleStr, editStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sickinfoedit);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		titleStr = getIntent().getBundleExtra("data").getString("titleStr");
		editStr = getIntent().getBundleExtra("data").getString("editStr");
	}

	@Override
	public void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_sickInfoEditBack);
		tvTitle = (TextView) findViewById(R.id.tv_sickInfoEditTitle);
		tvSave = (TextView) findViewById(R.id.tv_sickInfoEditSave);
		etInput = (EditText) findViewById(R.id.et_sickInfoEditInput);
		ivClear = (ImageView) findViewById(R.id.iv_sickInfoEditInputClear);
	}

	@Override
	public void initListeners() {
		ivBack.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		ivClear.setOnClickListener(this);
	}

	@Override
	public void bindData() {
		tvTitle.setText(titleStr);
		etInput.setText(editStr);
		if (editStr != null) {
			// The cursor goes to the end of the text but no further than position 20; a
			// 25-character value puts it at 20.
			etInput.setSelection(editStr.length() <= 20 ? editStr.length() : 20);
		}
		// Every title except the hospital one gets the key listener built from the
		// numberAndEnglish string, so only the hospital field keeps the default input.
		if (!"就诊医院".equals(titleStr)) {
			etInput.setKeyListener(EngKeyBoardDigitsKeyListener.getInstance(getResources().getString(R.string.numberAndEnglish)));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sickInfoEditBack:
			finish();
			break;
			
		case R.id.iv_sickInfoEditInputClear:
			etInput.setText(null);
			break;
			
		case R.id.tv_sickInfoEditSave:
			String infoStr = etInput.getText().toString();
			// When editStr is null, any text, even empty, counts as changed and goes through
			// validation.
			if (!infoStr.equals(editStr)) {
				if (!StringTools.isNumberAndCharacterAndHanZi(infoStr)	) {
					showToast("只允许输入字母、数字和汉字");
				} else {
					Intent intent = getIntent();
					intent.putExtra("infoStr", etInput.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				finish();
			}
			break;

		default:
			break;
		}
	}

}
