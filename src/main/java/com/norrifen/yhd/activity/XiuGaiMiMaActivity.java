/*
 * Changes the logged-in doctor's password: three text fields are read when the confirm button is
 * clicked, checked locally, then sent to the server through SMAsyncUtils. The old password is
 * compared against the copy kept by LxPreferenceCenter, and that copy is replaced only after the
 * server call reports back, after which the screen closes.
 */
package com.norrifen.yhd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.StringTools;

public class XiuGaiMiMaActivity extends FrameActivity {

	private ImageView iv_xiu_gai_mi_ma_title_back;
	private TextView tv_xiu_gai_mi_ma_confirm;
	private EditText et_old_code;
	private EditText et_new_code;
	private EditText et_new_code_confirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_xiu_gai_mi_ma_activity);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		super.initVariables();
		
	}

	@Override
	public void initViews() {
		super.initViews();
		et_old_code = (EditText) findViewById(R.id.et_old_code);
		et_new_code = (EditText) findViewById(R.id.et_new_code);
		et_new_code_confirm = (EditText) findViewById(R.id.et_new_code_confirm);
		iv_xiu_gai_mi_ma_title_back = (ImageView) findViewById(R.id.iv_xiu_gai_mi_ma_title_back);
		tv_xiu_gai_mi_ma_confirm = (TextView) findViewById(R.id.tv_xiu_gai_mi_ma_confirm);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		iv_xiu_gai_mi_ma_title_back.setOnClickListener(new CustomOnClickListener());
		tv_xiu_gai_mi_ma_confirm.setOnClickListener(new CustomOnClickListener());
	}

	@Override
	public void bindData() {
		super.bindData();
	}
	
	private class CustomOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_xiu_gai_mi_ma_title_back:
				finish();
				break;
			case R.id.tv_xiu_gai_mi_ma_confirm:		//确认修改
				changePassword();
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: old password
	 * present, old password equal to the stored one, new password present, confirmation present,
	 * confirmation equal, then the format rule.
	 */
	private void changePassword(){
		final String oldCode = et_old_code.getText().toString();
		final String newCode = et_new_code.getText().toString();
		String newCodeConfirm = et_new_code_confirm.getText().toString();
		if(oldCode == null || "".equals(oldCode)){
			showToast(R.string.input_old_code_first);
			return;
		}
		String password = LxPreferenceCenter.getInstance().getDoctorPassword(this);
		if(!password.equals(oldCode)){
			showToast(R.string.old_code_error);
			return;
		}
		if(newCode == null || "".equals(newCode)){
			showToast(R.string.input_new_code_before_confirm);
			return;
		}
		if(newCodeConfirm == null || "".equals(newCodeConfirm)){
			showToast(R.string.input_new_code2_before_confirm);
			return;
		}
		if(!newCodeConfirm.equals(newCode)){
			showToast(R.string.new_code_and_confirm_code_not_equal);
			return;
		}
		// A new password must be 4 to 16 characters and pass StringTools.isNumberAndCharacter; for
		// example "abc" is rejected for length 3 and a 17-character entry for exceeding 16.
		if(newCode.length() < 4 || newCode.length() > 16 || !StringTools.isNumberAndCharacter(newCode)){
			showToast(R.string.new_code_is_invalidate);
			return;
		}
		SMAsyncUtils.updatePassword(mContext, oldCode, newCode, new SMAsyncUtils.SMAsyncCallBack() {
			
			@Override
			public void doCallBack() {
				// The stored copy changes only here, so until the server call reports back the
				// next old-password check still compares against the previous password.
				LxPreferenceCenter.getInstance().saveDoctorPassword(mContext, newCode);
				finish();
			}
		});
	}
}
