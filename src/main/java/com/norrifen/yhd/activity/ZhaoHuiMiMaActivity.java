/*
 * Drives a password reset for a phone number in two server calls. The first sends the number to
 * doctor/findPassword and, on success, starts a countdown on the get-code button. The second sends
 * the number, the typed code and a hashed new password to doctor/updatePassword, then returns to
 * LoginActiviy with the number. The int totallong holds the countdown's state: a Timer thread
 * decrements it once per second, and a main-thread Handler redraws the button and resets it to 60
 * at the end. changeBtnStyle runs on every edit of the three fields and enables each button from
 * the field contents. It leaves the get-code button alone while a countdown runs.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.controller.SMAsynchronousHttpClientGetRequest;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.MD5Utils;
import com.norrifen.yhd.utils.MyTextWatcher;
import com.norrifen.yhd.utils.SettingProgressBarDialog;
import com.norrifen.yhd.utils.StringTools;
import com.norrifen.yhd.view.CustomDialog6;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ZhaoHuiMiMaActivity extends FrameActivity {
	private Dialog mDialogLoading;
	private ImageView iv_icon_back_black;
	private ImageView iv_clearet_phone;
	private ImageView iv_clearet_code;
	private ImageView iv_clearet_pwd;
	private EditText et_phone_number;
	private EditText et_validate_code;
	private EditText et_she_zhi_xin_mi_ma;
	private TextView tv_huo_qu_yan_zheng_ma;
	private TextView tv_ti_jiao;
	private String phoneNumber;
	private Timer resend_timer = null;
	/**
	 * volatile because the Timer thread writes it while the UI thread reads it. The value 60 means
	 * no countdown is running, and changeBtnStyle, the back icon and the Handler all test or
	 * restore that value.
	 */
	private volatile int totallong = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zhao_hui_mi_ma_activity);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		super.initVariables();
		try {
			// Any exception here, such as a missing "data" bundle, falls back to the number stored
			// in LxPreferenceCenter.
			phoneNumber = getIntent().getBundleExtra("data").getString(
					"phoneNumber");
		} catch (Exception e) {
			phoneNumber = LxPreferenceCenter.getInstance().getPhoneNumber(
					mContext);
			e.printStackTrace();
		}

	}

	@Override
	public void initViews() {
		mDialogLoading = SettingProgressBarDialog.getInstance()
				.createProgressDialog(mContext,
						getResources().getString(R.string.data_loading));
		// The user cannot cancel the loading dialog; only the request callbacks dismiss it.
		mDialogLoading.setCancelable(false);
		iv_icon_back_black = (ImageView) findViewById(R.id.iv_icon_back_black);
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		iv_clearet_phone = (ImageView) findViewById(R.id.iv_clearet_phone);
		et_validate_code = (EditText) findViewById(R.id.et_validate_code);
		iv_clearet_code = (ImageView) findViewById(R.id.iv_clearet_code);
		tv_huo_qu_yan_zheng_ma = (TextView) findViewById(R.id.tv_huo_qu_yan_zheng_ma);
		et_she_zhi_xin_mi_ma = (EditText) findViewById(R.id.et_she_zhi_xin_mi_ma);
		iv_clearet_pwd = (ImageView) findViewById(R.id.iv_clearet_pwd);
		tv_ti_jiao = (TextView) findViewById(R.id.tv_ti_jiao);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		iv_icon_back_black.setOnClickListener(new CustomOnClickListener());
		tv_huo_qu_yan_zheng_ma.setOnClickListener(new CustomOnClickListener());
		tv_ti_jiao.setOnClickListener(new CustomOnClickListener());
		iv_clearet_phone.setOnClickListener(new CustomOnClickListener());
		iv_clearet_code.setOnClickListener(new CustomOnClickListener());
		iv_clearet_pwd.setOnClickListener(new CustomOnClickListener());
		// Every watcher calls changeBtnStyle, so the buttons are re-checked after any edit of any
		// of the three fields.
		et_phone_number.addTextChangedListener(new MyTextWatcher(
				et_phone_number, iv_clearet_phone,
				new MyTextWatcher.TextChangeCallBack() {

					@Override
					public void doSomething() {
						changeBtnStyle();
					}
				}));

		et_validate_code.addTextChangedListener(new MyTextWatcher(
				et_validate_code, iv_clearet_code,
				new MyTextWatcher.TextChangeCallBack() {

					@Override
					public void doSomething() {
						changeBtnStyle();
					}
				}));
		et_she_zhi_xin_mi_ma.addTextChangedListener(new MyTextWatcher(
				et_she_zhi_xin_mi_ma, iv_clearet_pwd,
				new MyTextWatcher.TextChangeCallBack() {

					@Override
					public void doSomething() {
						changeBtnStyle();
					}
				}));

	}

	@Override
	public void bindData() {
		super.bindData();
		// Runs after initListeners, so the watchers are already attached when this prefilled
		// number is set.
		et_phone_number.setText(phoneNumber);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press goes to LoginActiviy and consumes the event.
		// Repeats from a held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			intent2Activity(LoginActiviy.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Submit is enabled only when the phone number is valid, the code is exactly 6 digits and the
	 * password is non-empty. For example, a 5-character code or an empty password leaves it
	 * disabled. An invalid number disables both buttons.
	 */
	private void changeBtnStyle() {

		String input1 = et_phone_number.getText().toString();
		String input2 = et_validate_code.getText().toString();
		String input3 = et_she_zhi_xin_mi_ma.getText().toString();
		if (isValidNumber(input1)) {
			// Skipped while a countdown runs (totallong below 60), so this does not overwrite the
			// waiting style the Handler sets each second.
			if (totallong == 60) {
				tv_huo_qu_yan_zheng_ma.setClickable(true);
				tv_huo_qu_yan_zheng_ma
						.setBackgroundResource(R.drawable.bg_huo_qu_yan_zheng_ma_normal);
				tv_huo_qu_yan_zheng_ma.setTextColor(getResources().getColor(
						R.color.blue));
			}
			if (input2 != null && input2.length() == 6
					&& StringTools.isNumber(input2) && input3 != null
					&& input3.length() > 0) {
				tv_ti_jiao.setClickable(true);
				tv_ti_jiao.setBackgroundResource(R.drawable.icon_signin1);
				tv_ti_jiao.setTextColor(getResources().getColor(
						R.color.dark_gray));
			} else {
				tv_ti_jiao.setClickable(false);
				tv_ti_jiao.setBackgroundResource(R.drawable.icon_signin2);
				tv_ti_jiao.setTextColor(getResources().getColor(
						R.color.gray_third));
			}
		} else {
			tv_huo_qu_yan_zheng_ma.setClickable(false);
			tv_huo_qu_yan_zheng_ma
					.setBackgroundResource(R.drawable.bg_huo_qu_yan_zheng_ma_wait);
			tv_huo_qu_yan_zheng_ma.setTextColor(getResources().getColor(
					R.color.gray_third));
			tv_ti_jiao.setClickable(false);
			tv_ti_jiao.setBackgroundResource(R.drawable.icon_signin2);
			tv_ti_jiao.setTextColor(getResources().getColor(R.color.gray_third));
		}
	}

	/**
	 * Shows the loading dialog and sends the number. The countdown starts only on onSuccess, and
	 * every callback path dismisses the dialog.
	 */
	private void getValidateCode() {
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}
		String url = Constants.basePath + "doctor/findPassword";
		RequestParams params = new RequestParams();
		params.put("mobile", et_phone_number.getText().toString());
		new SMAsynchronousHttpClientGetRequest().get(this, url, params,
				new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

					@Override
					public void onSuccess(String responseBody) {
						startTimer();
						if (mDialogLoading != null && mDialogLoading.isShowing()) {
							mDialogLoading.dismiss();
						}
					}

					@Override
					public void onNoSuccess(String string) {
						// The failure string is matched by its suffix. Any suffix other than the
						// three listed shows no message, but the dialog is still dismissed.
						if (string.endsWith(":5")) {
							showToast("该医生账号不存在");
						} else if (string.endsWith(":10")) {
							showToast("今天发送的短信已达上限");
						} else if (string.endsWith(":11")) {
							showToast("短信发送失败");
						}
						if (mDialogLoading != null && mDialogLoading.isShowing()) {
							mDialogLoading.dismiss();
						}

					}

					@Override
					public void onFailure(Throwable throwable) {
						showToast(getResources().getString(
								R.string.network_not_connected));
						if (mDialogLoading != null && mDialogLoading.isShowing()) {
							mDialogLoading.dismiss();
						}
					}
				});
		// Logged as soon as the request is issued, whatever its outcome.
		MobclickAgent.onEvent(mContext, "ValidateCode_Get");
	}

	/**
	 * Checks the new password on the device first. It must pass StringTools.isNumberAndCharacter
	 * and be 4 to 16 characters long, so a 3-character entry is rejected with no request sent.
	 */
	private void tiJiao() {
		String newPassword = et_she_zhi_xin_mi_ma.getText().toString();
		if (!StringTools.isNumberAndCharacter(newPassword)
				|| newPassword.length() < 4 || newPassword.length() > 16) {
			showToast("新密码请输入4-16位的字符或数字组合");
			return;
		}
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}
		String url = Constants.basePath + "doctor/updatePassword";
		RequestParams params = new RequestParams();
		params.put("mobile", et_phone_number.getText().toString());
		params.put("validateCode", et_validate_code.getText().toString());
		// The server receives the result of MD5Utils.getMD5Str, not the typed text.
		params.put("newPassword", MD5Utils.getMD5Str(newPassword));
		new SMAsynchronousHttpClientGetRequest().get(this, url, params,
				new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

					@Override
					public void onSuccess(String responseBody) {

						try {
							// The success dialog appears only when the JSON field "success" is
							// true. If it is false, nothing is shown, and a parse error or missing
							// field shows the failure message.
							if (new JSONObject(responseBody)
									.getBoolean("success")) {

								new CustomDialog6.Builder(mContext)
										.setTitleTop("提示")
										.setTitle("修改密码成功！")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														// The number is passed on in a bundle under
														// "phoneNumber", the same key initVariables reads.
														Bundle bundle = new Bundle();
														bundle.putString(
																"phoneNumber",
																et_phone_number
																		.getText()
																		.toString());
														intent2Activity(
																LoginActiviy.class,
																bundle, true);

													}
												}).create().show();
							}
						} catch (Exception e) {
							showToast("找回密码失败！");
						}
						if (mDialogLoading != null && mDialogLoading.isShowing()) {
							mDialogLoading.dismiss();
						}
					}

					@Override
					public void onNoSuccess(String string) {
						// Only the ":1" suffix gets a message; other failures just dismiss the
						// dialog.
						if (string.endsWith(":1")) {
							showToast("短信验证码错误");
						}
						if (mDialogLoading != null && mDialogLoading.isShowing()) {
							mDialogLoading.dismiss();
						}

					}

					@Override
					public void onFailure(Throwable throwable) {
						showToast(getResources().getString(
								R.string.network_not_connected));
						if (mDialogLoading != null && mDialogLoading.isShowing()) {
							mDialogLoading.dismiss();
						}
					}
				});

		MobclickAgent.onEvent(mContext, "Password_Reset");

	}

	class CustomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_icon_back_black:
				// The second argument is true only when no countdown is running.
				intent2Activity(LoginActiviy.class, totallong == 60);
				break;
			case R.id.iv_clearet_phone:
				et_phone_number.setText(null);
				break;
			case R.id.tv_huo_qu_yan_zheng_ma:
				getValidateCode();
				break;
			case R.id.iv_clearet_code:
				et_validate_code.setText(null);
				break;
			case R.id.iv_clearet_pwd:
				et_she_zhi_xin_mi_ma.setText(null);
				break;
			case R.id.tv_ti_jiao:
				tiJiao();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 验证手机格式
	 */
	public static boolean isValidNumber(String number) {
		// A number is valid only if it is exactly 11 characters long and passes
		// StringTools.isNumber; a 10-digit number fails.
		return StringTools.isNumber(number) && number != null
				&& number.length() == 11;
	}

	/**
	 * Created with the activity on the main thread, so messages the Timer thread sends are handled
	 * on the UI thread, where the views may be changed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				tv_huo_qu_yan_zheng_ma.setClickable(false);
				tv_huo_qu_yan_zheng_ma.setTextColor(getResources().getColor(
						R.color.gray_third));
				tv_huo_qu_yan_zheng_ma
						.setBackgroundResource(R.drawable.bg_huo_qu_yan_zheng_ma_wait);
				// Shows the value carried in the message, which is the value before decrementing,
				// so the first tick reads 60.
				tv_huo_qu_yan_zheng_ma.setText(msg.getData()
						.getInt("totallong") + "s后重发");
				break;
			case 2:
				cancleTimer();
				tv_huo_qu_yan_zheng_ma.setClickable(true);
				tv_huo_qu_yan_zheng_ma.setTextColor(getResources().getColor(
						R.color.blue_six));
				tv_huo_qu_yan_zheng_ma
						.setBackgroundResource(R.drawable.bg_huo_qu_yan_zheng_ma_normal);
				tv_huo_qu_yan_zheng_ma.setText("重新获取验证码");
				// Restoring 60 marks the countdown as idle, so changeBtnStyle may enable the
				// button again.
				totallong = 60;
				break;
			default:
				break;
			}
		}
	};

	private void startTimer() {
		// Cancels any earlier timer first, so two timers never decrement totallong at the same
		// time.
		if (resend_timer != null) {
			resend_timer.cancel();
			resend_timer = null;
		}
		resend_timer = new Timer();
		// Delay 0 with a 1000 ms period: ticks at 0 through 59 s post 60 down to 1, and the tick
		// at 60 s finds totallong at 0 and sends message 2.
		resend_timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (totallong > 0) {
					Bundle data = new Bundle();
					// Post-decrement: the message carries the current value, and the field drops
					// by one.
					data.putInt("totallong", totallong--);
					Message msg = new Message();
					msg.what = 1;
					msg.setData(data);
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}

			}
		}, 0, 1000);

	}

	private void cancleTimer() {
		if (resend_timer != null) {
			resend_timer.cancel();
			resend_timer = null;
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("P_ForgetPwd");
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("P_ForgetPwd");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so it sends no further ticks after the activity is destroyed.
		cancleTimer();
		super.onDestroy();
	}

	@Override
	public void showToast(String str) {
		// Shows messages in a CustomDialog6 whose single button only dismisses it.
		new CustomDialog6.Builder(mContext).setTitleTop("提示").setTitle(str)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).create().show();
	}
}
