/*
 * Shows a patient's control targets fetched from the backend and lets each editable target be
 * changed through a picker screen. onCreate reads the patient id from the intent, binds the views
 * and click handlers, then requests the targets. A successful reply is stored in model and drawn
 * through handler message 10001, which fills the "XXX" placeholders in the layout texts. Tapping
 * an editable row opens WheelViewActivity with the current value and a request code. The value it
 * returns patches that row's text and the matching model field, and then the whole model is sent
 * back. One loading dialog serves both the load and every save.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.model.ModelKongTangMuBiao;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

/**
 * 血糖目标
 */
public class SickKongTangMuBiaoActivity extends FrameActivity implements
		View.OnClickListener {

	/**
	 * Created once in initViews and shown around the initial load and around each save; every
	 * callback dismisses it only if it is still showing.
	 */
	private Dialog mDialogLoading;

	// 控件定义
	private ImageView iv_back;// 返回

	private TextView tv_ktmb_lishi;
	private RelativeLayout relayout_ktmb_kongfu;// 空腹血糖
	private TextView tv_ktmb_kongfu;
	private RelativeLayout relayout_ktmb_canqian;// 餐前血糖
	private TextView tv_ktmb_canqian;
	private RelativeLayout relayout_ktmb_canhou;// 餐后血糖
	private TextView tv_ktmb_canhou;
	private RelativeLayout relayout_ktmb_shuiqian;// 睡前血糖
	private TextView tv_ktmb_shuiqian;
	private RelativeLayout relayout_ktmb_suiji;// 随机血糖
	private TextView tv_ktmb_suiji;
	private TextView tv_ktmb_xtdx;
	private RelativeLayout relayout_ktmb_thxhdb;// 糖化血红蛋白
	private TextView tv_ktmb_thxhdb;
	private RelativeLayout relayout_ktmb_yyhdsj;// 有氧活动时间
	private TextView tv_ktmb_yyhdsj;
	private TextView tv_ktmb_tzzs;
	private RelativeLayout relayout_ktmb_mrsrrl;// 每日摄入热量
	private TextView tv_ktmb_mrsrrl;
	private RelativeLayout relayout_ktmb_ssy;// 收缩压
	private TextView tv_ktmb_ssy;
	private RelativeLayout relayout_ktmb_szy;// 舒张压
	private TextView tv_ktmb_szy;
	private TextView tv_ktmb_dgc;
	private TextView tv_ktmb_gzdb_nan;
	private TextView tv_ktmb_gzdb_nv;
	private TextView tv_ktmb_szgy;
	private TextView tv_ktmb_dzdb_you;
	private TextView tv_ktmb_dzdb_wu;
	private TextView tv_ktmb_nbdb_nan;
	private TextView tv_ktmb_nbdb_nv;
	private TextView tv_ktmb_pxl;

	/**
	 * Set once in initVariables and used for the load, the save, the history screen and the
	 * example-patient check.
	 */
	private String patientId;
	/**
	 * Null until a successful load stores the reply; onClick blocks the editing rows while it is
	 * null, and onActivityResult and upload2Net read and change this one instance in place.
	 */
	private ModelKongTangMuBiao model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kongtangmubiao);
		// The order matters: patientId must be set before bindData requests the targets, and the
		// views must be found before listeners are attached and before bindData shows the loading
		// dialog.
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void doMessage(Message msg) {
		// The base class handles the message first; only code 10001, posted by the load callback
		// after model is set, is handled here.
		super.doMessage(msg);
		switch (msg.what) {
		case 10001:
			showData2View();
			break;
		}
	}

	@Override
	public void initVariables() {
		// If the intent has no "data" bundle, getBundleExtra returns null and the chained call
		// throws, so patientId falls back to an empty string, which never matches the example id.
		try {
			patientId = getIntent().getBundleExtra("data").getString(
					"patientId");
		} catch (Exception e) {
			patientId = "";
		}
	}

	@Override
	public void initViews() {
		// The dialog must exist before bindData runs, because bindData shows it only when it is
		// non-null.
		mDialogLoading = SettingProgressBarDialog
				.getInstance()
				.createProgressDialog(mContext,
						getResources().getString(R.string.data_loading));

		iv_back = (ImageView) findViewById(R.id.iv_back);

		// The history link and the RelativeLayout rows are clickable; the other TextViews only
		// display values and receive them in showData2View.
		tv_ktmb_lishi = (TextView) findViewById(R.id.tv_ktmb_lishi);
		relayout_ktmb_kongfu = (RelativeLayout) findViewById(R.id.relayout_ktmb_kongfu);
		tv_ktmb_kongfu = (TextView) findViewById(R.id.tv_ktmb_kongfu);
		relayout_ktmb_canqian = (RelativeLayout) findViewById(R.id.relayout_ktmb_canqian);
		tv_ktmb_canqian = (TextView) findViewById(R.id.tv_ktmb_canqian);
		relayout_ktmb_canhou = (RelativeLayout) findViewById(R.id.relayout_ktmb_canhou);
		tv_ktmb_canhou = (TextView) findViewById(R.id.tv_ktmb_canhou);
		relayout_ktmb_shuiqian = (RelativeLayout) findViewById(R.id.relayout_ktmb_shuiqian);
		tv_ktmb_shuiqian = (TextView) findViewById(R.id.tv_ktmb_shuiqian);
		relayout_ktmb_suiji = (RelativeLayout) findViewById(R.id.relayout_ktmb_suiji);
		tv_ktmb_suiji = (TextView) findViewById(R.id.tv_ktmb_suiji);
		tv_ktmb_xtdx = (TextView) findViewById(R.id.tv_ktmb_xtdx);
		relayout_ktmb_thxhdb = (RelativeLayout) findViewById(R.id.relayout_ktmb_thxhdb);
		tv_ktmb_thxhdb = (TextView) findViewById(R.id.tv_ktmb_thxhdb);
		relayout_ktmb_yyhdsj = (RelativeLayout) findViewById(R.id.relayout_ktmb_yyhdsj);
		tv_ktmb_yyhdsj = (TextView) findViewById(R.id.tv_ktmb_yyhdsj);
		tv_ktmb_tzzs = (TextView) findViewById(R.id.tv_ktmb_tzzs);
		relayout_ktmb_mrsrrl = (RelativeLayout) findViewById(R.id.relayout_ktmb_mrsrrl);
		tv_ktmb_mrsrrl = (TextView) findViewById(R.id.tv_ktmb_mrsrrl);
		relayout_ktmb_ssy = (RelativeLayout) findViewById(R.id.relayout_ktmb_ssy);
		tv_ktmb_ssy = (TextView) findViewById(R.id.tv_ktmb_ssy);
		relayout_ktmb_szy = (RelativeLayout) findViewById(R.id.relayout_ktmb_szy);
		tv_ktmb_szy = (TextView) findViewById(R.id.tv_ktmb_szy);
		tv_ktmb_dgc = (TextView) findViewById(R.id.tv_ktmb_dgc);
		tv_ktmb_gzdb_nan = (TextView) findViewById(R.id.tv_ktmb_gzdb_nan);
		tv_ktmb_gzdb_nv = (TextView) findViewById(R.id.tv_ktmb_gzdb_nv);
		tv_ktmb_szgy = (TextView) findViewById(R.id.tv_ktmb_szgy);
		tv_ktmb_dzdb_you = (TextView) findViewById(R.id.tv_ktmb_dzdb_you);
		tv_ktmb_dzdb_wu = (TextView) findViewById(R.id.tv_ktmb_dzdb_wu);
		tv_ktmb_nbdb_nan = (TextView) findViewById(R.id.tv_ktmb_nbdb_nan);
		tv_ktmb_nbdb_nv = (TextView) findViewById(R.id.tv_ktmb_nbdb_nv);
		tv_ktmb_pxl = (TextView) findViewById(R.id.tv_ktmb_pxl);
	}

	@Override
	public void initListeners() {
		// Only the back button, the history link and ten editable rows get listeners, so
		// display-only rows such as BMI or lipids never reach onClick.
		iv_back.setOnClickListener(this);

		tv_ktmb_lishi.setOnClickListener(this);
		relayout_ktmb_kongfu.setOnClickListener(this);
		relayout_ktmb_canqian.setOnClickListener(this);
		relayout_ktmb_canhou.setOnClickListener(this);
		relayout_ktmb_shuiqian.setOnClickListener(this);
		relayout_ktmb_suiji.setOnClickListener(this);
		relayout_ktmb_thxhdb.setOnClickListener(this);
		relayout_ktmb_yyhdsj.setOnClickListener(this);
		relayout_ktmb_mrsrrl.setOnClickListener(this);
		relayout_ktmb_ssy.setOnClickListener(this);
		relayout_ktmb_szy.setOnClickListener(this);
	}

	@Override
	public void bindData() {
		// Checking isShowing keeps a second call from showing the dialog again.
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}
		SMAsyncUtils.getPatientBgTarget(mContext, patientId,
				new SMAsyncUtils.SMAsyncCallBackObject() {
					@Override
					public void doCallBack(Object obj) {
						// Only a success flag with error 0 stores the model and triggers
						// rendering, which is posted to the handler rather than done in this
						// callback.
						ModelKongTangMuBiao reply = (ModelKongTangMuBiao) obj;
						if (reply.isSuccess() && reply.getError() == 0) {
							model = reply;
							pHandler.sendEmptyMessage(10001);
						}
						if (mDialogLoading != null
								&& mDialogLoading.isShowing()) {
							mDialogLoading.dismiss();
						}
					}
				}, new SMAsyncUtils.SMAsyncCallBack() {
					// The failure callback only dismisses the dialog; model stays null, so the
					// editing rows stay blocked.
					@Override
					public void doCallBack() {
						if (mDialogLoading != null
								&& mDialogLoading.isShowing()) {
							mDialogLoading.dismiss();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// 控糖目标取到之前（或没取到），编辑行不可操作
		if (model == null && v.getId() != R.id.iv_back && v.getId() != R.id.tv_ktmb_lishi) {
			return;
		}
		// Reaching the switch means either model is loaded or the view is the back button or the
		// history link.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_ktmb_lishi:
			// The history screen gets the patient id in a bundle and opens even when the load
			// failed.
			Bundle bundle = new Bundle();
			bundle.putString("patientId", patientId);
			intent2Activity(SickKongTangMuBiaoLiShiActivity.class, bundle);
			break;

		// The editing rows read model, which is set only by a successful load in bindData. The
		// example patient is stopped before any picker opens.
		case R.id.relayout_ktmb_kongfu:
			if(isExamplePatient()){
				showToast("示例病患不可操作!");
				break;
			}
			// The picker receives a title, the current value as a string (a float 7.0 becomes
			// "7.0"), eatRule and a "lower-upper" range; request code 101 brings the result back
			// to the fasting case in onActivityResult, and each row below repeats this with its
			// own code from 102 to 110.
			Intent kongfuIntent = new Intent(mContext,
					WheelViewActivity.class);
			kongfuIntent.putExtra("title", "空腹血糖");
			kongfuIntent.putExtra("initValue", model.getFastingBg() + "");
			kongfuIntent.putExtra("eatRule", 2);
			kongfuIntent.putExtra("doserange", "5.6-9.9");//下限-上限
			startActivityForResult(kongfuIntent, 101);
			break;

		case R.id.relayout_ktmb_canqian:
			if(isExamplePatient()){
				showToast("示例病患不可操作!");
				break;
			}
			Intent canqianIntent = new Intent(mContext,
					WheelViewActivity.class);
			canqianIntent.putExtra("title", "餐前血糖");
			canqianIntent.putExtra("initValue", model.getBeforeMealBg() + "");
			canqianIntent.putExtra("eatRule", 2);
			canqianIntent.putExtra("doserange", "5.6-9.9");//下限-上限
			startActivityForResult(canqianIntent, 102);
			break;

		case R.id.relayout_ktmb_canhou:
			if(isExamplePatient()){
				showToast("示例病患不可操作!");
				break;
			}
			Intent canhouIntent = new Intent(mContext,
					WheelViewActivity.class);
			canhouIntent.putExtra("title", "餐后血糖");
			canhouIntent.putExtra("initValue", model.getAfterMealBg() + "");
			canhouIntent.putExtra("eatRule", 2);
			canhouIntent.putExtra("doserange", "7.8-13.3");//下限-上限
			startActivityForResult(canhouIntent, 103);
			break;

		case R.id.relayout_ktmb_shuiqian:
			if(isExamplePatient()){
				showToast("示例病患不可操作!");
				break;
			}
			Intent shuiqianIntent = new Intent(mContext,
					WheelViewActivity.class);
			shuiqianIntent.putExtra("title", "睡前血糖");
			shuiqianIntent.putExtra("initValue", model.getBedtimeBg() + "");
			shuiqianIntent.putExtra("eatRule", 2);
			shuiqianIntent.putExtra("doserange", "7.8-13.3");//下限-上限
			startActivityForResult(shuiqianIntent, 104);
			break;

		case R.id.relayout_ktmb_suiji:
			if(isExamplePatient()){
				showToast("示例病患不可操作!");
				break;
			}
			Intent suijiIntent = new Intent(mContext,
					WheelViewActivity.class);
			suijiIntent.putExtra("title", "随机血糖");
			suijiIntent.putExtra("initValue", model.getJustCheckingBg() + "");
			suijiIntent.putExtra("eatRule", 2);
			suijiIntent.putExtra("doserange", "7.8-13.3");//下限-上限
			startActivityForResult(suijiIntent, 105);
			break;

		case R.id.relayout_ktmb_thxhdb:
			if(isExamplePatient()){
				showToast("示例病患不可操作!");
				break;
			}
			Intent thxhdbIntent = new Intent(mContext,
					WheelViewActivity.class);
			// Each row passes its own eatRule value to the picker (1 here, 3 for activity time, 4
			// for calories, 0 for the two pressures), and this screen uses it for nothing else.
			thxhdbIntent.putExtra("title", "糖化血红蛋白");
			thxhdbIntent.putExtra("initValue", model.getBgHemoglobin() + "");
			thxhdbIntent.putExtra("eatRule", 1);
			thxhdbIntent.putExtra("doserange", "6.0-9.0");//下限-上限
			startActivityForResult(thxhdbIntent, 106);
			break;

		case R.id.relayout_ktmb_yyhdsj:
			if(isExamplePatient()){
				showToast("示例病患不可操作!");
				break;
			}
			Intent yyhdsjIntent = new Intent(mContext,
					WheelViewActivity.class);
			yyhdsjIntent.putExtra("title", "每周主动有氧活动时间");
			yyhdsjIntent.putExtra("initValue", model.getAerobicActivityTime()
					+ "");
			yyhdsjIntent.putExtra("eatRule", 3);
			yyhdsjIntent.putExtra("doserange", "150-600");//下限-上限
			startActivityForResult(yyhdsjIntent, 107);
			break;

		case R.id.relayout_ktmb_mrsrrl:
			if(isExamplePatient()){
				showToast("示例病患不可操作!");
				break;
			}
			Intent mrsrrlIntent = new Intent(mContext,
					WheelViewActivity.class);
			mrsrrlIntent.putExtra("title", "每日摄入热量");
			mrsrrlIntent.putExtra("initValue", model.getDayCalorie() + "");
			mrsrrlIntent.putExtra("eatRule", 4);
			mrsrrlIntent.putExtra("doserange", "1200-3400");//下限-上限
			startActivityForResult(mrsrrlIntent, 108);
			break;

		case R.id.relayout_ktmb_ssy:
			if(isExamplePatient()){
				showToast("示例病患不可操作!");
				break;
			}
			Intent ssyIntent = new Intent(mContext,
					WheelViewActivity.class);
			ssyIntent.putExtra("title", "收缩压");
			ssyIntent.putExtra("initValue", model.getSpressure() + "");
			// The two pressure rows also pass isInt 1; their results are parsed with
			// Integer.parseInt, as are those of the activity and calorie rows.
			ssyIntent.putExtra("eatRule", 0);
			ssyIntent.putExtra("isInt", 1);
			ssyIntent.putExtra("doserange", "90-140");//下限-上限
			startActivityForResult(ssyIntent, 109);
			break;

		case R.id.relayout_ktmb_szy:
			if(isExamplePatient()){
				showToast("示例病患不可操作!");
				break;
			}
			Intent szyIntent = new Intent(mContext,
					WheelViewActivity.class);
			szyIntent.putExtra("title", "舒张压");
			szyIntent.putExtra("initValue", model.getDpressure() + "");
			szyIntent.putExtra("eatRule", 0);
			szyIntent.putExtra("isInt", 1);
			szyIntent.putExtra("doserange", "60-80");//下限-上限
			startActivityForResult(szyIntent, 110);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with a non-null "value" extra is applied; any other result leaves the
		// text and model unchanged and sends nothing.
		if (1 == resultCode) {
			String value = data.getStringExtra("value");
			if (value != null) {
				switch (requestCode) {
				case 101:
					// The old value's string form is replaced by the new one in the row text: with
					// fasting 7.0 the text holds "7.0", and picking "7.5" turns every "7.0" in it
					// into "7.5". The setter runs after the replace, so the replace still searches
					// for the old value; the next edit will then search for "7.5".
					tv_ktmb_kongfu.setText(tv_ktmb_kongfu.getText().toString()
							.replace("" + model.getFastingBg(), value));
					model.setFastingBg(Float.parseFloat(value));
					break;

				case 102:
					tv_ktmb_canqian.setText(tv_ktmb_canqian.getText()
							.toString().replace(model.getBeforeMealBg() + "", value));
					model.setBeforeMealBg(Float.parseFloat(value));
					break;

				case 103:
					tv_ktmb_canhou.setText(tv_ktmb_canhou.getText().toString()
							.replace(model.getAfterMealBg() + "", value));
					// Float rows (101–106) store the picked value with Float.parseFloat, so the
					// model keeps the float that the next replace will search for.
					model.setAfterMealBg(Float.parseFloat(value));
					break;

				case 104:
					tv_ktmb_shuiqian.setText(tv_ktmb_shuiqian.getText()
							.toString().replace(model.getBedtimeBg() + "", value));
					model.setBedtimeBg(Float.parseFloat(value));
					break;

				case 105:
					tv_ktmb_suiji.setText(tv_ktmb_suiji.getText().toString()
							.replace(model.getJustCheckingBg() + "", value));
					model.setJustCheckingBg(Float.parseFloat(value));
					break;

				case 106:
					tv_ktmb_thxhdb.setText(tv_ktmb_thxhdb.getText().toString()
							.replace(model.getBgHemoglobin() + "", value));
					model.setBgHemoglobin(Float.parseFloat(value));
					break;

				case 107:
					tv_ktmb_yyhdsj.setText(tv_ktmb_yyhdsj.getText().toString()
							.replace(model.getAerobicActivityTime() + "", value));
					// From here on the fields are integers, so the picked string is parsed with
					// Integer.parseInt before it is stored.
					model.setAerobicActivityTime(Integer.parseInt(value));
					break;

				case 108:
					tv_ktmb_mrsrrl.setText(tv_ktmb_mrsrrl.getText().toString()
							.replace(model.getDayCalorie() + "", value));
					model.setDayCalorie(Integer.parseInt(value));
					break;

				case 109:
					tv_ktmb_ssy.setText(tv_ktmb_ssy.getText().toString()
							.replace(model.getSpressure() + "", value));
					model.setSpressure(Integer.parseInt(value));
					break;

				case 110:
					tv_ktmb_szy.setText(tv_ktmb_szy.getText().toString()
							.replace(model.getDpressure() + "", value));
					model.setDpressure(Integer.parseInt(value));
					break;
				}
				// Runs for any request code once a value is present, and sends the whole model
				// rather than just the changed field.
				upload2Net();
			}
		}
	}

	/*
	 * 上传数据到后台
	 */
	private void upload2Net() {
		// The same loading dialog is shown for the save as for the initial load.
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}
		SMAsyncUtils.setPatientBgTarget(mContext, patientId, model,
				new SMAsyncUtils.SMAsyncCallBack() {
					@Override
					public void doCallBack() {
						// Success shows a toast; the text and model were already updated before
						// the request.
						showToast("修改成功！");
						if (mDialogLoading != null
								&& mDialogLoading.isShowing()) {
							mDialogLoading.dismiss();
						}
					}
				}, new SMAsyncUtils.SMAsyncCallBack() {
					@Override
					public void doCallBack() {
						// On failure only a toast is shown; the edited text and model field keep
						// the new value.
						showToast("修改失败！");
						if (mDialogLoading != null
								&& mDialogLoading.isShowing()) {
							mDialogLoading.dismiss();
						}
					}
				});
	}

	/**
	 * Each row's layout text carries the placeholder "XXX", which is replaced by the model value's
	 * string form; a template "XXX" with fasting 7.0 becomes "7.0". Once replaced the placeholder
	 * is gone, so a second call would change nothing, and later edits go through onActivityResult
	 * instead.
	 */
	private void showData2View() {
		tv_ktmb_kongfu.setText(tv_ktmb_kongfu.getText().toString()
				.replace("XXX", model.getFastingBg() + ""));
		tv_ktmb_canqian.setText(tv_ktmb_canqian.getText().toString()
				.replace("XXX", model.getBeforeMealBg() + ""));
		tv_ktmb_canhou.setText(tv_ktmb_canhou.getText().toString()
				.replace("XXX", model.getAfterMealBg() + ""));
		tv_ktmb_shuiqian.setText(tv_ktmb_shuiqian.getText().toString()
				.replace("XXX", model.getBedtimeBg() + ""));
		tv_ktmb_suiji.setText(tv_ktmb_suiji.getText().toString()
				.replace("XXX", model.getJustCheckingBg() + ""));
		// Display-only values such as this one, BMI and the lipid rows are filled here and never
		// changed by this screen.
		tv_ktmb_xtdx.setText(tv_ktmb_xtdx.getText().toString()
				.replace("XXX", model.getBgLowThreshold() + ""));
		tv_ktmb_thxhdb.setText(tv_ktmb_thxhdb.getText().toString()
				.replace("XXX", model.getBgHemoglobin() + ""));
		tv_ktmb_yyhdsj.setText(tv_ktmb_yyhdsj.getText().toString()
				.replace("XXX", model.getAerobicActivityTime() + ""));
		tv_ktmb_tzzs.setText(tv_ktmb_tzzs.getText().toString()
				.replace("XXX", model.getBmi() + ""));
		tv_ktmb_mrsrrl.setText(tv_ktmb_mrsrrl.getText().toString()
				.replace("XXX", model.getDayCalorie() + ""));
		tv_ktmb_ssy.setText(tv_ktmb_ssy.getText().toString()
				.replace("XXX", model.getSpressure() + ""));
		tv_ktmb_szy.setText(tv_ktmb_szy.getText().toString()
				.replace("XXX", model.getDpressure() + ""));
		tv_ktmb_dgc.setText(tv_ktmb_dgc.getText().toString()
				.replace("XXX", model.getTc() + ""));
		tv_ktmb_gzdb_nan.setText(tv_ktmb_gzdb_nan.getText().toString()
				.replace("XXX", model.getHdlc() + ""));
		tv_ktmb_gzdb_nv.setText(tv_ktmb_gzdb_nv.getText().toString()
				.replace("XXX", model.getHdlc2() + ""));
		tv_ktmb_szgy.setText(tv_ktmb_szgy.getText().toString()
				.replace("XXX", model.getTg() + ""));
		tv_ktmb_pxl.setText(tv_ktmb_pxl.getText().toString()
				.replace("XXX", model.getUaer() + ""));
		// The pairing is: tv_ktmb_dzdb_wu shows getLdlc and tv_ktmb_dzdb_you shows getLdlc2.
		tv_ktmb_dzdb_wu
				.setText(tv_ktmb_dzdb_wu.getText().toString()
						.replace("XXX", model.getLdlc() + ""));
		tv_ktmb_dzdb_you.setText(tv_ktmb_dzdb_you.getText().toString()
				.replace("XXX", model.getLdlc2() + ""));
		// The two nbdb rows take getUta and getUta2, like the paired gzdb rows that take getHdlc
		// and getHdlc2.
		tv_ktmb_nbdb_nan.setText(tv_ktmb_nbdb_nan.getText().toString()
				.replace("XXX", model.getUta() + ""));
		tv_ktmb_nbdb_nv.setText(tv_ktmb_nbdb_nv.getText().toString()
				.replace("XXX", model.getUta2() + ""));
	}
	
	private boolean isExamplePatient()  {
		try{
			// The id compared against depends on Constants.debug; an empty or null patientId never
			// matches, and any exception counts as not the example patient.
			String exampleId = Constants.debug?"1601272000005449":"1602231000006850";
			if(exampleId.equals(patientId)){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			return false;
		}
	}
}
