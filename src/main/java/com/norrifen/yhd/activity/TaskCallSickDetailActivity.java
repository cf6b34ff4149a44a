/*
 * Shows one patient's profile inside a task call. The patient id comes from the intent's "data"
 * bundle, and a network refresh of the patient list is started. When that refresh calls back, the
 * patient is reloaded from the local database and bound to the header, info, 24-hour blood-glucose
 * counts and plan rows. bindData runs again on onRestart, so changes made in screens opened from
 * here show up on return. A touch listener turns the title bar blue once the scroll view is more
 * than 20 pixels down. After a finger lift it keeps rechecking every 100 ms until the scroll
 * position stops changing.
 */
package com.norrifen.yhd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.utils.DBUtils;
import com.norrifen.yhd.utils.DataCastUtils;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 *    类描述: 任务呼叫客户资料详情界面
 */
public class TaskCallSickDetailActivity extends FrameActivity implements View.OnClickListener {

	private ScrollView svDetailView;
	private RelativeLayout relayoutSickTitle;
	private ImageView ivBack;
	private TextView tvSickName;
	private RelativeLayout relayoutInfo;
	private RoundImageView ivSickIcon;
	private	TextView tvSickAge;
	private ImageView ivSickSex;
	private TextView tvSickSex;
	private TextView tvSickType;
	private TextView tvSickTime;
	private TextView tvSickOther;
	private RelativeLayout relayoutSickXT;
	private	TextView tvSickXT1;
	private	TextView tvSickXT2;
	private	TextView tvSickXT3;
	private RelativeLayout relayoutSickYY;
	private ImageView ivSickYYUpdata;
	private RelativeLayout relayoutSickJC;
	private RelativeLayout relayoutSickMB;
	private RelativeLayout relayoutSickBL;
	

	/**
	 * Stays null until bindData finds a database row for patientId, so every row click except back
	 * does nothing before the first successful bind. If a later search finds nothing, the
	 * previously loaded patient is kept.
	 */
	private ModelPatient patient;

	private String patientId;// 病人id
	
	/**
	 *    函数介绍: 创建界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskcall_sickdetail);

		initVariables();
		initViews();
		initListeners();
		// onCreate does not call bindData directly; the first binding happens only when the
		// patient-list request calls back.
		getHttpDataAndBind();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebinds from the database when the user returns from a child screen, so changes saved
		// there appear here.
		bindData();
	}

	/**
	 *    函数介绍: 初始化变量
	 */
	@Override
	public void initVariables() {
		super.initVariables();
		// Requires the launching intent to carry a "data" bundle; getBundleExtra returns null when
		// it is absent, and this line would then throw a NullPointerException.
		patientId = getIntent().getBundleExtra("data").getString("patientId");
		// Called with null callbacks, so this screen does nothing with the result of the request.
		SMAsyncUtils.getPatientBgTarget(mContext, patientId, null, null);
	}

	/**
	 *    函数介绍: 初始化view控件
	 */
	@Override
	public void initViews() {
		svDetailView = (ScrollView) findViewById(R.id.sv_sickDetailView);
		relayoutSickTitle = (RelativeLayout) findViewById(R.id.relayout_sickDetailTitle);
		ivBack = (ImageView) findViewById(R.id.iv_sickDetailBack);
		tvSickName = (TextView) findViewById(R.id.tv_sickDetailName);
		relayoutInfo = (RelativeLayout) findViewById(R.id.relayout_sickDetailInfo);
		ivSickIcon = (RoundImageView) findViewById(R.id.iv_sickDetailIcon);
		tvSickAge = (TextView) findViewById(R.id.tv_sickDetailAge);
		ivSickSex = (ImageView) findViewById(R.id.iv_sickDetailSex);
		tvSickSex = (TextView) findViewById(R.id.tv_sickDetailSex);
		tvSickType = (TextView) findViewById(R.id.tv_sickDetailType);
		tvSickTime = (TextView) findViewById(R.id.tv_sickDetailTime);
		tvSickOther = (TextView) findViewById(R.id.tv_sickDetailOther);
		relayoutSickXT = (RelativeLayout) findViewById(R.id.relayout_sickDetailXueTang);
		tvSickXT1 = (TextView) findViewById(R.id.tv_sickDetailXT1);
		tvSickXT2 = (TextView) findViewById(R.id.tv_sickDetailXT2);
		tvSickXT3 = (TextView) findViewById(R.id.tv_sickDetailXT3);
		relayoutSickYY = (RelativeLayout) findViewById(R.id.relayout_sickDetailYongYao);
		ivSickYYUpdata = (ImageView) findViewById(R.id.iv_sickDetailYYUpdata);
		relayoutSickJC = (RelativeLayout) findViewById(R.id.relayout_sickDetailJianCe);// 检测方案
		relayoutSickMB = (RelativeLayout) findViewById(R.id.relayout_sickDetailMuBiao);
		relayoutSickBL = (RelativeLayout) findViewById(R.id.relayout_sickDetailBingLi);

	}

	/**
	 *    函数介绍: 初始化监听事件
	 */
	@Override
	public void initListeners() {
		svDetailView.setOnTouchListener(new View.OnTouchListener() {

			// spaceY is the scroll change since the last sample, and _spaceY is the scroll
			// position recorded at that sample.
			private int spaceY = 0;
			private int _spaceY = 0;
			@SuppressLint("HandlerLeak")
			private Handler svHandler = new Handler() {
				/**
				 *    函数介绍: 处理传送过来的消息
				 */
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Uses the same 20-pixel threshold as onTouch, so the title colour stays
					// correct while a fling keeps scrolling after the finger lifts.
					if (svDetailView.getScrollY() > 20) {
						relayoutSickTitle.setBackgroundColor(getResources().getColor(R.color.blue));
					} else {
						relayoutSickTitle.setBackgroundColor(Color.TRANSPARENT);
					}
					spaceY = svDetailView.getScrollY() - _spaceY;
					// Reschedules itself while the view is still moving. For example, a lift at
					// scrollY 300 followed by 420 after 100 ms gives a difference of 120, so it
					// samples again. Once two samples 100 ms apart are equal, the loop stops.
					if (Math.abs(spaceY) != 0) {
						_spaceY = svDetailView.getScrollY();
						svHandler.sendMessageDelayed(Message.obtain(), 100);
					}
				}
			};

			/**
			 *    函数介绍: 滚轮触摸事件
			 */
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (svDetailView.getScrollY() > 20) {
						relayoutSickTitle.setBackgroundColor(getResources().getColor(R.color.blue));
					} else {
						relayoutSickTitle.setBackgroundColor(Color.TRANSPARENT);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					_spaceY = svDetailView.getScrollY();
					svHandler.sendMessageDelayed(Message.obtain(), 100);
				}
				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// normally.
				return false;
			}
		});

		ivBack.setOnClickListener(this);
		relayoutInfo.setOnClickListener(this);
		relayoutSickXT.setOnClickListener(this);
		relayoutSickYY.setOnClickListener(this);
		relayoutSickJC.setOnClickListener(this);
		relayoutSickMB.setOnClickListener(this);
		relayoutSickBL.setOnClickListener(this);
	}

	/**
	 *    函数介绍: 绑定数据
	 */
	@Override
	public void bindData() {
		List<ModelPatient> list = new ArrayList<ModelPatient>();
		// The search fills the passed list in place; only the first match is used.
		DBUtils.searchIDPatientList(list, patientId);
		if (list.size() != 0) {
			this.patient = list.get(0);
		}

		if (patient != null) {
			tvSickName.setText(patient.getName());
			// Any sex value other than "女", including empty, gets the male placeholder icon.
			ivSickIcon.setImageResource("女".equals(patient.getSex()) ? R.drawable.icon_woman_iconp
					: R.drawable.icon_man_iconp);
			// -1 marks an unknown age; an age of 56 shows as "年龄：56岁".
			tvSickAge.setText("年龄：" + (patient.getAge() == -1 ? "未知" : (patient.getAge() + "岁")));
			ivSickSex.setImageResource("女".equals(patient.getSex()) ? R.drawable.icon_woman : R.drawable.icon_male);
			tvSickSex.setText("".equals(patient.getSex()) ? "未知" : patient.getSex());
			// diabetesType is used directly as an index into the diabetesType string array, with
			// -1 meaning unknown.
			tvSickType.setText("糖尿病类型：" + (patient.getDiabetesType() == -1 ? "未知" : getResources().getStringArray(R.array.diabetesType)[patient.getDiabetesType()]));
			tvSickTime.setText("糖龄：" + (patient.getDiabetesYear() == -1 ? "未知" : (patient.getDiabetesYear() + "年")));

			StringBuffer other = new StringBuffer("并发症：");
			// With no listed complications, only the self-added disease is shown, or 未知 if there
			// is none. Otherwise the list is joined with 、 and the self-added disease is appended;
			// for example, ["A","B"] plus "C" gives "并发症：A、B、C".
			if ("".equals(DataCastUtils.list2Str(patient.getComplicateDiseases(),"、"))) {
				other.append((patient.getSelfAddDisease() == null || "".equals(patient.getSelfAddDisease())) ? "未知" : patient.getSelfAddDisease());
			} else {
				other.append(DataCastUtils.list2Str(patient.getComplicateDiseases(),"、"));
				other.append((patient.getSelfAddDisease() == null || "".equals(patient.getSelfAddDisease())) ? "" : ("、" + patient.getSelfAddDisease()));
			}
			tvSickOther.setText(other.toString());
			// Html.fromHtml renders each count in bold, enlarged text, with its label on the next
			// line; the three counts come from the latest 24-hour test summary.
			tvSickXT1.setText(Html.fromHtml("<b><big><big>"+patient.getLatest24HoursTest().getNormalNum()+"</big></big></b>次<br/>正常"));
			tvSickXT2.setText(Html.fromHtml("<b><big><big>"+patient.getLatest24HoursTest().getOutTargetNum()+"</big></big></b>次<br/>偏高/偏低"));
			tvSickXT3.setText(Html.fromHtml("<b><big><big>"+patient.getLatest24HoursTest().getCriticalNum()+"</big></big></b>次<br/>很高/很低"));
			// The update marker shows only when medicinePlanUpdated is 1; the medication row's
			// click clears it.
			ivSickYYUpdata.setVisibility(patient.getMedicinePlanUpdated() == 1 ? View.VISIBLE : View.GONE);

			// The remote image replaces the local drawable set above once it loads; the display
			// options are chosen by the patient's sex.
			imageLoader.displayImage(patient.getImgUrl(),ivSickIcon,CustomApplication.getIconImageOptions(patient.getSex()));
		}

	}

	/**
	 *    函数介绍: 事件点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relayout_sickDetailInfo:// 个人资料详情
			if (patient != null) {
				MobclickAgent.onEvent(mContext, "P_patient_info_detail");
				Bundle bundleInfo = new Bundle();
				bundleInfo.putSerializable("sick", patient);
				intent2Activity(SickInfoActivity.class, bundleInfo);
			}
			break;
		case R.id.relayout_sickDetailXueTang:// 全部血糖历史
			if (patient != null) {
				MobclickAgent.onEvent(mContext, "P_patient_info_test_histroy");
				Intent intentQuanBuXueTangLiShi = new Intent(this,
						QuanBuXueTangLiShi2.class);
				intentQuanBuXueTangLiShi.putExtra("patientId",
						patient.getPatientId());
				startActivity(intentQuanBuXueTangLiShi);
			}
			break;

		case R.id.relayout_sickDetailYongYao:// 用药方案
			if (patient != null) {
				MobclickAgent.onEvent(mContext, "P_patient_info_med_info");
				// The cleared flag is saved to the database before the new screen opens, so the
				// rebind in onRestart does not show the marker again.
				if (patient.getMedicinePlanUpdated() == 1) {
					patient.setMedicinePlanUpdated(0);
					DBUtils.updatePatient2DB(patient);
					ivSickYYUpdata.setVisibility(View.GONE);
				}
				Intent intentYongYaoFangAn = new Intent(this,
						YongYaoFangAn.class);
				intentYongYaoFangAn.putExtra("patientId", patient.getPatientId());
				startActivity(intentYongYaoFangAn);
			}
			break;

		case R.id.relayout_sickDetailJianCe:// 检测方案
			if (patient != null) {
				MobclickAgent.onEvent(mContext, "P_patient_info_monitor_info");
				Intent intentJinaCeFangAn = new Intent(this,JianCeFangAnActivity.class);
				intentJinaCeFangAn.putExtra("patientId", patient.getPatientId());
				startActivity(intentJinaCeFangAn);
			}
			break;
		case R.id.relayout_sickDetailMuBiao:// 控糖目标
			if (patient != null) {
				Bundle bundle = new Bundle();
				bundle.putString("patientId", patient.getPatientId());
				intent2Activity(SickKongTangMuBiaoActivity.class, bundle);
			}
			break;

		case R.id.relayout_sickDetailBingLi: // 病历
			if (patient != null) {
				MobclickAgent.onEvent(mContext, "P_patient_info_electron_case");
				Bundle bundleBL = new Bundle();
				bundleBL.putString("patientId", patient.getPatientId());
				intent2Activity(SickBingLiActivity.class, bundleBL);
			}
			break;
		case R.id.iv_sickDetailBack: // 返回
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 函数介绍: 从网络获取病人列表，并绑定数据
	 */
	private void getHttpDataAndBind() {
		// bindData runs only from this callback or from onRestart, so the fields stay empty until
		// the request calls back.
		SMAsyncUtils.getPatientList(mContext, new SMAsyncUtils.SMAsyncCallBack() {
			@Override
			public void doCallBack() {
				bindData();
			}
		});
	}
}
