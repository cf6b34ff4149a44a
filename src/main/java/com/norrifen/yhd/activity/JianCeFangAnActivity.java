/*
 * Shows a patient's blood-glucose monitoring plan as a sticky-header list, with an inflated header
 * (the hba1c value, a return-visit date and week buttons) and an inflated footer (seven alert
 * times and explanatory text). onCreate finds the views, attaches listeners and sets an empty
 * adapter. Each onResume asks JianCeFangAnUtil to refresh from the server; on success,
 * geJianCeFangAnData rebuilds the model through the same utility and loadstickyList fills the
 * header, the day rows and the footer. The field p carries the chosen week between these calls: -1
 * means "pick the week containing today", and the week buttons set it to 1–4 and reload without a
 * new request.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.JianCeFangAnAdapter;
import com.norrifen.yhd.inteface.RefreshJianCeFangAnHandler;
import com.norrifen.yhd.model.ModelJianCeFangAn;
import com.norrifen.yhd.model.ModelJianCeFangAnPerDay;
import com.norrifen.yhd.model.ModelTestPlanResps;
import com.norrifen.yhd.utils.Arith;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.DateTools;
import com.norrifen.yhd.utils.JianCeFangAnUtil;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Screen state lives in fields: view references found once in initViewss, the model from the last
 * load, and the selected week p, which the radio listener writes and onResume passes on.
 */
public class JianCeFangAnActivity extends FrameActivity {

	private ImageView iv_jian_ce_fang_an_title_return;
	private TextView iv_jian_ce_fang_an_title;
	private LinearLayout llinear_jian_ce_fang_an_title_li_shi_fang_an;

	private StickyListHeadersListView stickyList;

	private LinearLayout stickyListHead;
	private RelativeLayout relayout_tang_hua_xue_hong_dan_bai;
	private TextView tv_tang_hua_xue_hong_dan_bai_value;
	private RelativeLayout relayout_fu_zhen_shi_jian;
	private TextView tv_fu_zhen_shi_jian_value;

	private LinearLayout linear_xue_tang_jian_ce_week;
	private RadioGroup rg_selector;
	private RadioButton rb_di_yi_zhou;
	private RadioButton rb_di_er_zhou;
	private RadioButton rb_di_san_zhou;
	private RadioButton rb_di_si_zhou;

	private LinearLayout stickyLisFooter;

	private LinearLayout llinear_xiu_gai_jian_ce_dian;
	private LinearLayout llinear_xiu_gai_ti_xing_shi_jian;

	private TextView tv_txsj_kong_fu;
	private TextView tv_txsj_zao_can_hou;
	private TextView tv_txsj_wu_can_qian;
	private TextView tv_txsj_wu_can_hou;
	private TextView tv_txsj_wan_can_qian;
	private TextView tv_txsj_wan_can_hou;
	private TextView tv_txsj_shui_qian;

	private LinearLayout llinear_one;
	private TextView text_one;
	private LinearLayout llinear_two;
	private TextView text_two;

	// 计划类型名称，计划数据列表，复诊时间
	private ModelJianCeFangAn modelJianCeFangAn;
	// 单期计划
	private ModelTestPlanResps modelTestPlanResps;
	// 监测方案数据 适配器
	private JianCeFangAnAdapter jianCeFangAnAdapter;
	// 患者id
	private String patientId;

	/**
	 * Shown and cancelled around both the server request and each local reload.
	 */
	private Dialog mDialogLoading;
	// 是否是当前周期
	private boolean isCurrentZhouQi;
	// 计划周期
	private int p;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views must be found before listeners attach to them, and initViewss adds
		// the header and footer before bindDatass sets the adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_jian_ce_fang_an);
		initVariabless();
		initViewss();
		initListenerss();
		bindDatass();
	}

	/**
	 * 方法描述：变量信息
	 */
	private void initVariabless() {
		// Made non-cancelable below, so the back key cannot dismiss it while a load is running.
		mDialogLoading = SettingProgressBarDialog.getInstance()
				.createProgressDialog(this,
						getResources().getString(R.string.data_loading));
		mDialogLoading.setCancelable(false);
		isCurrentZhouQi = true;
		// -1 tells loadstickyList to choose the current week itself and check its button; the
		// field stays -1 until a week button is checked.
		p = -1;
		// getStringExtra gives null when the launching intent has no such extra; the value goes to
		// the server request and to the hemoglobin screen.
		patientId = getIntent().getStringExtra("patientId");
	}

	/** 控件 */
	private void initViewss() {
		iv_jian_ce_fang_an_title_return = (ImageView) findViewById(R.id.iv_jian_ce_fang_an_title_return);

		iv_jian_ce_fang_an_title = (TextView) findViewById(R.id.iv_jian_ce_fang_an_title);
		llinear_jian_ce_fang_an_title_li_shi_fang_an = (LinearLayout) findViewById(R.id.llinear_jian_ce_fang_an_title_li_shi_fang_an);

		llinear_xiu_gai_jian_ce_dian = (LinearLayout) findViewById(R.id.llinear_xiu_gai_jian_ce_dian);
		llinear_xiu_gai_ti_xing_shi_jian = (LinearLayout) findViewById(R.id.llinear_xiu_gai_ti_xing_shi_jian);

		stickyList = (StickyListHeadersListView) findViewById(R.id.lv_celiang_graph_tubiao);
		// Header and footer are inflated with no parent, so their child views are looked up on the
		// inflated view, not through the activity's findViewById.
		stickyListHead = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.layout_jian_ce_fang_an_header, null);
		tv_tang_hua_xue_hong_dan_bai_value = (TextView) stickyListHead
				.findViewById(R.id.tv_tang_hua_xue_hong_dan_bai_value);

		relayout_tang_hua_xue_hong_dan_bai = (RelativeLayout) stickyListHead
				.findViewById(R.id.relayout_tang_hua_xue_hong_dan_bai);

		tv_fu_zhen_shi_jian_value = (TextView) stickyListHead
				.findViewById(R.id.tv_fu_zhen_shi_jian_value);

		relayout_fu_zhen_shi_jian = (RelativeLayout) stickyListHead
				.findViewById(R.id.relayout_fu_zhen_shi_jian);

		linear_xue_tang_jian_ce_week = (LinearLayout) stickyListHead
				.findViewById(R.id.linear_xue_tang_jian_ce_week);
		rg_selector = (RadioGroup) stickyListHead.findViewById(R.id.rg_selector);
		rb_di_yi_zhou = (RadioButton) stickyListHead
				.findViewById(R.id.rb_di_yi_zhou);

		rb_di_er_zhou = (RadioButton) stickyListHead
				.findViewById(R.id.rb_di_er_zhou);
		rb_di_san_zhou = (RadioButton) stickyListHead
				.findViewById(R.id.rb_di_san_zhou);
		rb_di_si_zhou = (RadioButton) stickyListHead
				.findViewById(R.id.rb_di_si_zhou);
		stickyList.addHeaderView(stickyListHead);
		stickyList.setDrawingListUnderStickyHeader(true);
		// Section headers scroll away with the rows instead of pinning to the top, and the list
		// still draws beneath them.
		stickyList.setAreHeadersSticky(false);
		// 以上是head

		stickyLisFooter = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.layout_jian_ce_fang_an_footer, null);

		tv_txsj_kong_fu = (TextView) stickyLisFooter
				.findViewById(R.id.tv_txsj_kong_fu);
		tv_txsj_zao_can_hou = (TextView) stickyLisFooter
				.findViewById(R.id.tv_txsj_zao_can_hou);
		tv_txsj_wu_can_qian = (TextView) stickyLisFooter
				.findViewById(R.id.tv_txsj_wu_can_qian);
		tv_txsj_wu_can_hou = (TextView) stickyLisFooter
				.findViewById(R.id.tv_txsj_wu_can_hou);
		tv_txsj_wan_can_qian = (TextView) stickyLisFooter
				.findViewById(R.id.tv_txsj_wan_can_qian);
		tv_txsj_wan_can_hou = (TextView) stickyLisFooter
				.findViewById(R.id.tv_txsj_wan_can_hou);
		tv_txsj_shui_qian = (TextView) stickyLisFooter
				.findViewById(R.id.tv_txsj_shui_qian);

		llinear_one = (LinearLayout) stickyLisFooter.findViewById(R.id.llinear_one);
		text_one = (TextView) stickyLisFooter.findViewById(R.id.text_one);
		llinear_two = (LinearLayout) stickyLisFooter.findViewById(R.id.llinear_two);
		text_two = (TextView) stickyLisFooter.findViewById(R.id.text_two);
		initTextTwo();
		stickyList.addFooterView(stickyLisFooter);
	}

	private void initListenerss() {
		iv_jian_ce_fang_an_title_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		llinear_jian_ce_fang_an_title_li_shi_fang_an
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 历史方案跳转
					}
				});

		relayout_tang_hua_xue_hong_dan_bai.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 糖化血液数据
				Intent intent = new Intent(JianCeFangAnActivity.this,JianCeFangAnHemoglobin.class);
				// The list stays INVISIBLE until loadstickyList has run, and invisible views get
				// no touches, so this row cannot be tapped before modelJianCeFangAn is set.
				intent.putExtra("patientId", patientId);
				intent.putExtra("hba1cTarget", modelJianCeFangAn.getHba1cTarget());
				startActivity(intent);
			}
		});
		
		relayout_fu_zhen_shi_jian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 复诊时间相关
			}
		});

		llinear_xiu_gai_ti_xing_shi_jian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 修改提醒时间
			}
		});
		llinear_xiu_gai_jian_ce_dian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 修改监测点
			}
		});

		rg_selector.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.rb_di_yi_zhou:
					// Week numbers are 1-based; loadstickyList uses p - 1 as the index into the
					// plan list.
					p = 1;
					break;
				case R.id.rb_di_er_zhou:
					p = 2;
					break;
				case R.id.rb_di_san_zhou:
					p = 3;
					break;
				case R.id.rb_di_si_zhou:
					p = 4;
					break;
				default:
					break;
				}

				// Reloads through geJianCeFangAnData, which reads the model via JianCeFangAnUtil;
				// a week switch makes no server request.
				geJianCeFangAnData(p);
			}
		});
	}

	/** 绑定数据 */
	private void bindDatass() {
		// Becomes visible only in loadstickyList, which runs only after a successful load.
		stickyList.setVisibility(View.INVISIBLE);
		jianCeFangAnAdapter = new JianCeFangAnAdapter(this);
		stickyList.setAdapter(jianCeFangAnAdapter);
	}

	@Override
	protected void onResume() {
		// Refetches on every return to the screen, passing the current p so that a week chosen
		// earlier stays selected.
		super.onResume();
		getJianCeFangAnFromServer(p);
	}

	/** 从服务器获取监测方案 */
	private void getJianCeFangAnFromServer(final int p) {
		// Shown before the request. The success path cancels it in geJianCeFangAnData, the
		// failure path below.
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}
		// The callback captures the p passed in, not the field, so the week shown is the one that
		// was current when the request began.
		JianCeFangAnUtil.getJianCeFangAnFromServer(JianCeFangAnActivity.this,
				patientId, new RefreshJianCeFangAnHandler() {

					@Override
					public void refreshJianCeFangAnSuccessCallBack() {
						super.refreshJianCeFangAnSuccessCallBack();
						geJianCeFangAnData(p);
					}

					@Override
					public void refreshJianCeFangAnFailureCallBack() {
						super.refreshJianCeFangAnFailureCallBack();
						if (mDialogLoading != null && mDialogLoading.isShowing()) {
							mDialogLoading.cancel();
						}
					}
				});
	}

	/** 方法描述相应数据 */
	private void geJianCeFangAnData(int p) {
		// Shown here too because the radio listener calls this method directly, without going
		// through getJianCeFangAnFromServer.
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}
		// Replaces the whole model on each call; loadstickyList and the hba1c row's click handler
		// read this instance.
		modelJianCeFangAn = JianCeFangAnUtil
				.getJianCeFangAnModelFromJson(JianCeFangAnActivity.this);
		loadstickyList(p);
		if (mDialogLoading != null && mDialogLoading.isShowing()) {
			// Loading runs synchronously on the calling thread, so the dialog is cancelled in the
			// same pass that showed it.
			mDialogLoading.cancel();
		}
	}

	/**
	 * 方法描述：加载监测方案数据 isCurrentZhouQi 当期周期
	 */
	private void loadstickyList(int p) {
		stickyList.setVisibility(View.VISIBLE);
		iv_jian_ce_fang_an_title.setText(modelJianCeFangAn.getTestPlanName());
		// 糖化血液蛋白 hba1c 如果为-1 则 显示 “- -”
		// 复诊时间 backTimeOriginal = -1 则为没有传
		int result = Float.compare(modelJianCeFangAn.getHba1c(), -1f);
		// Float.compare returns 0 only for exactly -1.0f, so any other value, 0 included, is shown
		// as a number.
		if (result == 0) {
			tv_tang_hua_xue_hong_dan_bai_value.setText("- -");
			tv_tang_hua_xue_hong_dan_bai_value.setTextColor(getResources()
					.getColor(R.color.normal_textColor));
		} else {
			// Float-to-string concatenation prints 7 as "7.0" and 6.5 as "6.5".
			tv_tang_hua_xue_hong_dan_bai_value.setText(modelJianCeFangAn
					.getHba1c() + "");
			// A value at or below the target less 0.1 (as Arith.sub yields it) is blue; anything
			// above is red. If a 7.0 target gives 6.9, then 6.9 is blue and 7.0 is red.
			float ff = Arith.sub(modelJianCeFangAn.getHba1cTarget(), 0.1f);
			tv_tang_hua_xue_hong_dan_bai_value
					.setTextColor(Float.compare(modelJianCeFangAn.getHba1c(),
							ff) <= 0 ? getResources()
							.getColor(R.color.blue_eight) : getResources()
							.getColor(R.color.red));
		}

		// The presence check uses getBackTimeOriginal, but the date shown comes from getBackTime,
		// formatted as yyyy-MM-dd in the device's default time zone.
		if (modelJianCeFangAn.getBackTimeOriginal() == -1) {
			tv_fu_zhen_shi_jian_value.setText("- -");
			tv_fu_zhen_shi_jian_value.setTextColor(getResources().getColor(
					R.color.normal_textColor));
		} else {
			// 复诊时间天数显示
			tv_fu_zhen_shi_jian_value.setText(new SimpleDateFormat(
					"yyyy-MM-dd").format(new Date(modelJianCeFangAn
					.getBackTime())));
			tv_fu_zhen_shi_jian_value.setTextColor(getResources().getColor(
					R.color.blue_eight));
		}

		// 计算出每期 期数
		// 1 当前日期是星期几
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		DateTools.getDayOfWeek(DateTools
				.getDayOfWeek(sdf.format(new Date())));
		// 2 监测方案开始时间距离今天的天数
		long spaceDays = DateTools.getIntervalDays(
				sdf.format(new Date(modelJianCeFangAn.getStartDate())),
				DateTools.getCurrentDate());
		// 3 按开始日期所在星期几计算当前是第几周，再按期数取当前第几期
		long addDay = DateTools.getDayOfWeek(DateTools
				.getDayOfWeek(sdf.format(new Date(modelJianCeFangAn
						.getStartDate()))));
		// Adds addDay, the day-of-week value for the start date, to the day count from
		// DateTools.getIntervalDays, then divides by 7 with integer division to get the zero-based
		// week since the start; spaceDays 10 and addDay 3 give (10 + 3 - 1) / 7 = 1.
		long weekOfMonth_start = (spaceDays + addDay - 1) / 7;
		// Wraps that week onto the plan's periods as a 1-based number. With 4 periods, weeks 1 and
		// 5 both become 2; with 2 periods, week 3 becomes 2. An empty list makes the long modulo
		// throw ArithmeticException.
		long weekOfMonth = weekOfMonth_start % modelJianCeFangAn.getList()
				.size() + 1;
		// The parameter p shadows the field, so assigning it here leaves the field unchanged.
		// Checking a button can still fire rg_selector's listener, which sets the field and
		// reloads.
		if (p == -1) {
			p = (int) weekOfMonth;
			setCheckedRaidoButton(p - 1);
		}
		// True only when the shown week equals the computed current week; the value is handed to
		// the adapter below.
		if (p == weekOfMonth) {
			isCurrentZhouQi = true;
		} else {
			isCurrentZhouQi = false;
		}

		// 4 如果为 1 则不显示周选按钮
		if (modelJianCeFangAn.getList().size() == 1) {
			linear_xue_tang_jian_ce_week.setVisibility(View.GONE);
			// With a single period, the week row is hidden and p plays no part in choosing the
			// plan.
			modelTestPlanResps = modelJianCeFangAn.getList().get(0);
		} else if (modelJianCeFangAn.getList().size() == 2) {
			// 如果大小为2 则只是显示前2个周选按钮
			rb_di_san_zhou.setVisibility(View.INVISIBLE);
			// INVISIBLE, unlike GONE, keeps the space of the two unused buttons in the layout.
			rb_di_si_zhou.setVisibility(View.INVISIBLE);
			// 按P的值 显示该周期
			modelTestPlanResps = modelJianCeFangAn.getList().get(p - 1);

		} else if (modelJianCeFangAn.getList().size() == 4) {
			modelTestPlanResps = modelJianCeFangAn.getList().get(p - 1);
		}

		// The adapter's public fields are all set before notifyDataSetChanged, so the redraw sees
		// them together.
		jianCeFangAnAdapter.records = getTuBiaoData(modelTestPlanResps);
		jianCeFangAnAdapter.isCurrentZhouQi = isCurrentZhouQi;
		// Comes from JianCeFangAnUtil.isXianShiJiaCeDian, given the selected week and the plan
		// type.
		jianCeFangAnAdapter.isFuZhenRiQIPreDay = JianCeFangAnUtil
				.isXianShiJiaCeDian(JianCeFangAnActivity.this, p,
						modelJianCeFangAn.getTestPlanType());
		jianCeFangAnAdapter.backTime = modelJianCeFangAn.getBackTime();

		jianCeFangAnAdapter.notifyDataSetChanged();
		// The chosen period's seven alert times, getAlertTime1 through getAlertTime7, fill the
		// seven footer views in order.
		tv_txsj_kong_fu.setText(modelTestPlanResps.getAlertTime1());
		tv_txsj_zao_can_hou.setText(modelTestPlanResps.getAlertTime2());
		tv_txsj_wu_can_qian.setText(modelTestPlanResps.getAlertTime3());
		tv_txsj_wu_can_hou.setText(modelTestPlanResps.getAlertTime4());
		tv_txsj_wan_can_qian.setText(modelTestPlanResps.getAlertTime5());
		tv_txsj_wan_can_hou.setText(modelTestPlanResps.getAlertTime6());
		tv_txsj_shui_qian.setText(modelTestPlanResps.getAlertTime7());

		// 按方案类型显示说明文字
		int testPlanType = modelJianCeFangAn.getTestPlanType();
		// Type 1 hides the first explanation block, and types 2 to 8 each set their own text; any
		// other type leaves text_one as it was.
		if (1 == testPlanType) {
			llinear_one.setVisibility(View.GONE);
		} else if (2 == testPlanType) {
			text_one.setText(getResources().getString(
					R.string.jian_ce_fang_an_shuo_ming_fei_yi_dao_su_zhi_liao));
		} else if (3 == testPlanType) {
			text_one.setText(getResources()
					.getString(
							R.string.jian_ce_fang_an_shuo_ming_ji_chu_yi_dao_su_zhi_liao_wei_da_biao));
		} else if (4 == testPlanType) {
			text_one.setText(getResources()
					.getString(
							R.string.jian_ce_fang_an_shuo_ming_ji_chu_yi_dao_su_zhi_liao_da_biao));
		} else if (5 == testPlanType) {
			text_one.setText(getResources()
					.getString(
							R.string.jian_ce_fang_an_shuo_ming_yi_dao_su_qiang_hua_zhi_liao_wei_da_biao));
		} else if (6 == testPlanType) {
			text_one.setText(getResources()
					.getString(
							R.string.jian_ce_fang_an_shuo_ming_yi_dao_su_qiang_hua_zhi_liao_da_biao));
		} else if (7 == testPlanType) {
			text_one.setText(getResources()
					.getString(
							R.string.jian_ce_fang_an_shuo_ming_mei_ri_liang_ci_yu_hun_yi_dao_su_wei_da_biao));
		} else if (8 == testPlanType) {
			text_one.setText(getResources()
					.getString(
							R.string.jian_ce_fang_an_shuo_ming_mei_ri_liang_ci_yu_hun_yi_dao_su_da_biao));
		}
	}

	/** 设置默认选中 */
	private void setCheckedRaidoButton(int position) {
		// All four buttons are cleared first, and then exactly one is checked.
		rb_di_yi_zhou.setChecked(false);
		rb_di_er_zhou.setChecked(false);
		rb_di_san_zhou.setChecked(false);
		rb_di_si_zhou.setChecked(false);
		// Positions 0–2 check the first three buttons; any other value checks the fourth.
		// loadstickyList passes weekOfMonth - 1, so week 4 gives 3.
		if (position == 0) {
			rb_di_yi_zhou.setChecked(true);
		} else if (1 == position) {
			rb_di_er_zhou.setChecked(true);
		} else if (2 == position) {
			rb_di_san_zhou.setChecked(true);
		} else {
			rb_di_si_zhou.setChecked(true);
		}
	}

	/**
	 * 方法描述：图表数据集合
	 */
	private ArrayList<ModelJianCeFangAnPerDay> getTuBiaoData(ModelTestPlanResps modelTestPlanResps) {
		// Each day's int array is read at indexes 0–6, so it must hold at least seven values or an
		// ArrayIndexOutOfBoundsException follows.
		ArrayList<ModelJianCeFangAnPerDay> records = new ArrayList<ModelJianCeFangAnPerDay>();

		int[] monday = modelTestPlanResps.getMonday();
		ModelJianCeFangAnPerDay modelMonday = new ModelJianCeFangAnPerDay(
				"周一", monday[0], monday[1], monday[2], monday[3], monday[4],
				monday[5], monday[6]);

		int[] tuestday = modelTestPlanResps.getTuesday();
		ModelJianCeFangAnPerDay modelTuestday = new ModelJianCeFangAnPerDay(
				"周二", tuestday[0], tuestday[1], tuestday[2], tuestday[3],
				tuestday[4], tuestday[5], tuestday[6]);
		int[] wednesday = modelTestPlanResps.getWednesday();
		ModelJianCeFangAnPerDay modelWednesday = new ModelJianCeFangAnPerDay(
				"周三", wednesday[0], wednesday[1], wednesday[2], wednesday[3],
				wednesday[4], wednesday[5], wednesday[6]);
		int[] thursday = modelTestPlanResps.getThursday();
		ModelJianCeFangAnPerDay modelThursday = new ModelJianCeFangAnPerDay(
				"周四", thursday[0], thursday[1], thursday[2], thursday[3],
				thursday[4], thursday[5], thursday[6]);
		int[] friday = modelTestPlanResps.getFriday();
		ModelJianCeFangAnPerDay modelFriday = new ModelJianCeFangAnPerDay(
				"周五", friday[0], friday[1], friday[2], friday[3], friday[4],
				friday[5], friday[6]);
		int[] saturday = modelTestPlanResps.getSaturday();
		ModelJianCeFangAnPerDay modelSaturday = new ModelJianCeFangAnPerDay(
				"周六", saturday[0], saturday[1], saturday[2], saturday[3],
				saturday[4], saturday[5], saturday[6]);
		int[] sunday = modelTestPlanResps.getSunday();
		ModelJianCeFangAnPerDay modelSunday = new ModelJianCeFangAnPerDay(
				"周日", sunday[0], sunday[1], sunday[2], sunday[3], sunday[4],
				sunday[5], sunday[6]);

		// Rows are added Monday first and Sunday last, which is the order the adapter receives.
		records.add(modelMonday);
		records.add(modelTuestday);
		records.add(modelWednesday);
		records.add(modelThursday);
		records.add(modelFriday);
		records.add(modelSaturday);
		records.add(modelSunday);

		return records;
	}

	/**
	 * 方法描述：公共部分
	 */
	private void initTextTwo() {
		// A plain first sentence is set here, and the clickable second string is appended after
		// it.
		text_two.setText(getString(R.string.jian_ce_fang_an_shuo_ming_gong_gong_yi));
		
		String underLiner = getString(R.string.jian_ce_fang_an_shuo_ming_gong_gong_er);
		SpannableString spStr = new SpannableString(underLiner);
		// The span runs from 0 to length - 1 with an exclusive end, so it covers every character
		// of the second string except the last.
		spStr.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				// super applies the default link look; the color is then set to red_two and the
				// underline turned on.
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.red_two));
				ds.setUnderlineText(true);
			}

			@Override
			public void onClick(View widget) {
				// 血糖监测使用指导
				String urlJCFA = Constants.YHD_H5BASEPATH + "?resetPage=checkGuide";

				// The "url" extra is the H5 base path from Constants followed by
				// resetPage=checkGuide.
				Intent jiancefangan = new Intent(mContext,H5WebViewActivity.class);
				jiancefangan.putExtra("url", urlJCFA);
				startActivity(jiancefangan);
			}
		}, 0, underLiner.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// A transparent highlight keeps the pressed span from showing a colored background.
		text_two.setHighlightColor(Color.TRANSPARENT);
		text_two.append(spStr);
		// The TextView passes taps on to the ClickableSpan only once LinkMovementMethod is set.
		text_two.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
