/*
 * Login screen for a phone number and password. onCreate runs initVariables, initViews,
 * initListeners and bindData in that order; because the text watchers are attached before bindData
 * fills in the phone field, that prefill passes through them. changeLoginStyle switches the login
 * button between its enabled and disabled look as either field changes, and a click calls dengLu,
 * which checks the number, shows the loading dialog and sends the login request. Success opens
 * MainTabActivity; failure shows the returned message in a dialog through the overridden
 * showToast.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.MyTextWatcher;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;
import com.norrifen.yhd.utils.StringTools;
import com.norrifen.yhd.view.CustomDialog6;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：登录界面
 */
public class LoginActiviy extends FrameActivity {
	/**电话,密码*/
	private EditText et_phone_number;
	private EditText et_password;
	/**登录，忘记密码*/
	private TextView tv_deng_lu;
	private TextView tv_wang_ji_mi_ma;
	/**清除按钮*/
	private ImageView iv_clearet1;
	private ImageView iv_clearet2;
	private TextView tv_login_show;
	/**登录是手机号码*/
	private String phoneNumber;
	
	private Dialog mDialogLoading;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_activity);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

    @Override
    public void initVariables() {
    	super.initVariables();
    	try{
    		// getBundleExtra returns null when there is no "data" bundle, so the dereference
    		// throws and the stored phone number is used instead; a bundle without the key gives
    		// null, which setText shows as an empty field.
    		phoneNumber = getIntent().getBundleExtra("data").getString("phoneNumber");
    	}catch(Exception e){
    		phoneNumber = LxPreferenceCenter.getInstance().getPhoneNumber(mContext);
    		e.printStackTrace();
    	}
    }
    
	@Override
	public void initViews() {
		super.initViews();
		mDialogLoading = SettingProgressBarDialog.getInstance()
				.createProgressDialog(mContext, getResources().getString(com.norrifen.yhd.R.string.data_loading));
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_deng_lu = (TextView) findViewById(R.id.tv_deng_lu);
		tv_wang_ji_mi_ma = (TextView) findViewById(R.id.tv_wang_ji_mi_ma);
		iv_clearet1 = (ImageView) findViewById(R.id.iv_clearet1);
		iv_clearet2 = (ImageView) findViewById(R.id.iv_clearet2);
		tv_login_show = (TextView) findViewById(R.id.tv_login_show);
	}
    
	@Override
    public void initListeners() {
		super.initListeners();
		tv_deng_lu.setOnClickListener(new CustomOnClickListener());
		tv_wang_ji_mi_ma.setOnClickListener(new CustomOnClickListener());
		iv_clearet1.setOnClickListener(new CustomOnClickListener());
		iv_clearet2.setOnClickListener(new CustomOnClickListener());
		et_phone_number.addTextChangedListener(new MyTextWatcher(et_phone_number, iv_clearet1,new MyTextWatcher.TextChangeCallBack(){
			@Override
			public void doSomething() {
				changeLoginStyle();
			}
        }));
		et_password.addTextChangedListener(new MyTextWatcher(et_password,iv_clearet2,new MyTextWatcher.TextChangeCallBack(){
			@Override
			public void doSomething() {
				changeLoginStyle();
			}
        }));
	}
	
	@Override
	public void bindData() {
		super.bindData();
		et_phone_number.setText(phoneNumber);
		tv_login_show.setText(Html.fromHtml("客服电话：<font color=\"#00abec\">400-555-0100</font><br/> "
				+ "服务时间：<font color=\"#00abec\">9:00-18:00(工作日)</font>"));
	}

	/**
	 * 功能：登录操作
	 * @param num，账号
	 * @param ps,密码
	 */
	private void dengLu(String num,final String ps) {
		// Rejected numbers never reach the server, and the loading dialog is not shown for them.
		if (!StringTools.isValidNumber(num)) {
			showToast("帐号错误，请输入11位手机号");
		} else {
			if(mDialogLoading != null&&!mDialogLoading.isShowing()){
				mDialogLoading.show();
			}
			//登陆账号操作
			SMAsyncUtils.doctorLogin(mContext, num, ps, new SMAsyncUtils.SMAsyncCallBack(){
				@Override
				public void doCallBack() {
					if(mDialogLoading != null&&mDialogLoading.isShowing()){
						mDialogLoading.dismiss();
					}
					intent2Activity(MainTabActivity.class, true);
				}
			},new SMAsyncUtils.SMAsyncCallBackObject(){
				@Override
				public void doCallBack(Object obj) {
					if(mDialogLoading != null&&mDialogLoading.isShowing()){
						mDialogLoading.cancel();
					}
					showToast((String) obj);
				}
			});
		}
	}
	
	/**
	 * One listener class serves all four clickable views and dispatches on the view id; each
	 * registration creates its own instance, but the instances hold no state.
	 */
	class CustomOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			//登陆按钮
			case R.id.tv_deng_lu:
				dengLu(et_phone_number.getText().toString(), et_password.getText().toString());
				break;
				//忘记密码
			case R.id.tv_wang_ji_mi_ma:
				// Passes the number currently typed in the field, not the one read at startup, to
				// the password recovery screen.
				Bundle b = new Bundle();
				b.putString("phoneNumber", et_phone_number.getText().toString());
				intent2Activity(ZhaoHuiMiMaActivity.class, b, true);
				break;
			case R.id.iv_clearet1:
				et_phone_number.setText(null);
				break;
			case R.id.iv_clearet2:
				et_password.setText(null);
				break;
			}
		}
	}
	
	/**
	 * 输入来改变界面样式
	 */
	private void changeLoginStyle() {
		String phone = et_phone_number.getText().toString();
		String pwd = et_password.getText().toString();
		// The button is enabled only for exactly 11 characters plus a non-empty password: 11
		// characters with password "a" enables it, while 10 characters or an empty password
		// disables it. Only the length is checked here; the number itself is validated in dengLu.
		if ((phone.length() == 11) && pwd.length() > 0) {
			tv_deng_lu.setClickable(true);
			tv_deng_lu
					.setBackgroundResource(R.drawable.icon_signin1);
			tv_deng_lu.setTextColor(getResources().getColor(
					R.color.dark_gray));
		}else{
			tv_deng_lu.setClickable(false);
			tv_deng_lu.setBackgroundResource(R.drawable.icon_signin2);
			tv_deng_lu.setTextColor(getResources().getColor(
					R.color.gray_third));
		}
	}
	
	@Override
	protected void onResume() {
		// Page tracking starts here and ends in onPause under the same name, so the two names must
		// stay equal.
		MobclickAgent.onPageStart("P_UserLogin");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("P_UserLogin");
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Leaving the login screen with back also calls the application's exit.
		super.onBackPressed();
		CustomApplication.getInstance().exit();
	}
	
	@Override
    public void showToast(String str) {
		// Overridden so every message on this screen, including validation and login errors,
		// appears in a modal dialog with a single confirm button rather than a toast.
		new CustomDialog6.Builder(mContext).setTitleTop("提示").setTitle(str).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); 
            }
        }).create().show();
    }
}
