/*
 * Shows one patient's blood sugar readings for a chosen date range as a doughnut chart of result
 * classes and a per-day list whose rows split the readings by meal segment. onCreateView builds
 * the views once and starts a fetch for the default seven-day range. A successful response fills
 * mRecordsList and posts message 0 to mHandler, which reloads the chart and rebuilds the list
 * rows. Picking a new start or end date in onActivityResult updates the matching label and fetches
 * again. The two date labels are the only store of the current range; countData, getDoughnutData
 * and the fetch all read them.
 */
package com.norrifen.yhd.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.SickKongTangMuBiaoActivity;
import com.norrifen.yhd.activity.WheelViewDateActivity;
import com.norrifen.yhd.adapter.CeLiangJiLuGraphAdapter;
import com.norrifen.yhd.controller.SMAsynchronousHttpClientGetRequest;
import com.norrifen.yhd.controller.WebViewController;
import com.norrifen.yhd.history.HistDataBloodsugar;
import com.norrifen.yhd.model.ModelTestRecordPerDay;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.DateTools;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SMLog;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * @TODO 病号血糖测量记录(图表)
 */
public class CeLiangJiLuTuBiaoFragment extends Fragment{
	
	
	private View rootView;
	private String patientId;
	private CeLiangJiLuGraphAdapter graphAdapter;
	private StickyListHeadersListView stickyList;
	private Dialog mDialogLoading;
	/**
	 * Raw readings from the last successful fetch, ordered by sortRecordsList; countData and
	 * getDoughnutData both read it.
	 */
	private ArrayList<HistDataBloodsugar> mRecordsList;
	/**
	 * The text of this label and of tv_tubiao_stop_time is the current range in yyyy-MM-dd, parsed
	 * wherever a range is needed.
	 */
	private TextView tv_tubiao_start_time;
	private TextView tv_tubiao_stop_time;
	private WebView webViewDoughnut;
	private WebViewController doughnutController;
	private LinearLayout ll_celiang_graph_mubiao;
	private RelativeLayout stickyListHead;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SMLog.i("图表 onCreate");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SMLog.i("图表 onCreateView");
		// A new empty list is made on every call, even when the cached rootView is reused below;
		// only a later successful fetch refills it.
		mRecordsList = new ArrayList<HistDataBloodsugar>();
		// The view tree is inflated and wired only on the first call; later calls return the same
		// view after detaching it from any old parent.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.layout_ce_liang_ji_lu_tu_biao_fragment, null);
			// Order matters: initVariables finds webViewDoughnut and the list header, initViews
			// fills the date labels that initListeners and the first fetch read.
			initVariables();
			initViews();
			initListeners();
			webViewDoughnut.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Each time the chart page finishes loading, the doughnut data is recomputed
					// from mRecordsList for the range shown in the labels.
					doughnutController.loadDoughnutData(getDoughnutData(tv_tubiao_start_time
							.getText().toString(), tv_tubiao_stop_time.getText()
							.toString()));
				}
			});
			// Created after the client above is set; the callback reads this field only when a
			// page finishes, so it must be assigned before any load completes.
			doughnutController = new WebViewController(webViewDoughnut,
					WebViewController.ChartType.doughnut);
			// The end date is passed first because getXueTangLiShi's first parameter is the upper
			// bound.
			getXueTangLiShi(getActivity(), tv_tubiao_stop_time.getText()
					.toString(), tv_tubiao_start_time.getText().toString());
		}
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	/**
	 * 初始化变量
	 */
	private void initVariables(){
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(
				getActivity(), getResources().getString(R.string.data_loading));
		mDialogLoading.setCancelable(false);
		Bundle bundle = getArguments();
		// Throws if the fragment was created without arguments; the patientId string is required
		// for the adapter, the target page and the fetch.
		patientId = bundle.getString("patientId");
		graphAdapter = new CeLiangJiLuGraphAdapter(getActivity(), patientId);
		
		stickyList = (StickyListHeadersListView)rootView.findViewById(R.id.lv_celiang_graph_tubiao);
		stickyListHead = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.celiangjilu_graph_head, null);
		// The header holds the target link and the doughnut WebView, so both scroll with the list.
		stickyList.addHeaderView(stickyListHead);    // 添加 headview 
		stickyList.setDrawingListUnderStickyHeader(true);
		stickyList.setAreHeadersSticky(true);
		stickyList.setAdapter(graphAdapter);
		ll_celiang_graph_mubiao = (LinearLayout) stickyListHead.findViewById(R.id.ll_celiang_graph_mubiao);
		ll_celiang_graph_mubiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开空腹血糖目标页面
				Intent kongtangmub = new Intent(getActivity(), SickKongTangMuBiaoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("patientId", patientId);
				kongtangmub.putExtra("data", bundle);
				getActivity().startActivity(kongtangmub);
			}
		});
		// Looked up inside the header view rather than rootView, because the header was inflated
		// apart from the fragment layout.
		webViewDoughnut =  (WebView) stickyListHead.findViewById(R.id.wv_celiang_graph_huan_tu);
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(){
		tv_tubiao_start_time = (TextView) rootView.findViewById(R.id.tv_celiang_start_time);
		tv_tubiao_stop_time = (TextView) rootView.findViewById(R.id.tv_celiang_end_time);
		// Start defaults to six days before today, so with today as end the range covers seven
		// days inclusive.
		tv_tubiao_start_time.setText(DateTools.getFormatDateAdd(new Date(),
				-6, "yyyy-MM-dd"));
		tv_tubiao_stop_time.setText(DateTools.getCurrentDate());
	} 
	
	/**
	 * 初始化监听器
	 */
	private void initListeners(){
		tv_tubiao_start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						WheelViewDateActivity.class);
				intent.putExtra("date", tv_tubiao_start_time.getText().toString());
				intent.putExtra("title", "开始日期");
				// The picker allows dates from ten years back to today; request code 1 marks a
				// start-date pick in onActivityResult.
				intent.putExtra("minDate", DateTools.getFormatDateAddYear(
						DateTools.getCurrentDate(), -10));
				intent.putExtra("maxDate", DateTools.getCurrentDate());
				startActivityForResult(intent, 1);
			}
		});
		tv_tubiao_stop_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						WheelViewDateActivity.class);
				intent.putExtra("date", tv_tubiao_stop_time.getText().toString());
				intent.putExtra("title", "结束日期");
				intent.putExtra("minDate", DateTools.getFormatDateAddYear(
						DateTools.getCurrentDate(), -10));
				intent.putExtra("maxDate", DateTools.getCurrentDate());
				// Request code 2 marks an end-date pick.
				startActivityForResult(intent, 2);
			}
		});
	}
	
	/**
	 * 数据绑定 图表
	 */
	private void bindData(){
		// Replaces the adapter's rows with the per-day summary for the range now shown in the
		// labels.
		graphAdapter.records = countData(tv_tubiao_start_time.getText().toString(), 
				tv_tubiao_stop_time.getText().toString());
		graphAdapter.notifyDataSetChanged();
	}
	
	/**
	 * @TODO 通过一个时间范围 处理数据返回结果，
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	private ArrayList<ModelTestRecordPerDay> countData(String startDate, String endDate){
		String valueKongFu = "";
		String valueZaoCanHou = "";
		String valueWuCanQian = "";
		String valueWuCanHou = "";
		String valueWanCanQian = "";
		String valueWanCanHou = "";
		String valueShuiQian = "";
		String valueSuiJi = "";
		ModelTestRecordPerDay testRecordPerDay = null;
		// 按天汇总的记录
		ArrayList<ModelTestRecordPerDay> mRecords = new ArrayList<ModelTestRecordPerDay>();
		// 上一条新建当天记录的测量，用于判断是否同一天
		HistDataBloodsugar prerecord = null;
		for (int i = 0; i < mRecordsList.size(); i++) {
			HistDataBloodsugar record = mRecordsList.get(i);
			// 只统计开始日期与结束日期（含当天）之间的记录
			if (record.testTime <= DateTools
					.transferStringDateToLong("yyyy-MM-dd", endDate)
					+ (24*60*60*1000)
					&& record.testTime >= DateTools
							.transferStringDateToLong("yyyy-MM-dd", startDate)) {
				// 记录的月日
				String time = DateTools.transferLongToDate("MM-dd",
						record.testTime);
				// 第一次 或者他的时间与记录的日期不一致，要更改一条记录 mmm-dd
				if (prerecord == null
						|| !time.equals(DateTools.transferLongToDate("MM-dd",
								prerecord.testTime))) {
					prerecord = record;
					// 实例化一条当天的记录
					testRecordPerDay = new ModelTestRecordPerDay(time, valueKongFu, 
							valueZaoCanHou, valueWuCanQian, valueWuCanHou, 
							valueWanCanQian, valueWanCanHou, valueShuiQian, valueSuiJi); 
					switch (record.testSegment) {
					case 1: // 空腹
						testRecordPerDay.setValueKongFu(String.valueOf(record.testResult));
						break;
					case 2: // 早餐后
						testRecordPerDay.setValueZaoCanHou(String.valueOf(record.testResult));
						break;
					case 3: // 午餐前
						testRecordPerDay.setValueWuCanQian(String.valueOf(record.testResult));
						break;
					case 4: // 午餐后
						testRecordPerDay.setValueWuCanHou(String.valueOf(record.testResult));
						break;
					case 5: // 晚餐前
						testRecordPerDay.setValueWanCanQian(String.valueOf(record.testResult));
						break;
					case 6: // 晚餐后
						testRecordPerDay.setValueWanCanHou(String.valueOf(record.testResult));
						break;
					case 7: // 睡前
						testRecordPerDay.setValueShuiQian(String.valueOf(record.testResult));
						break;
					case 8: // 随机
						testRecordPerDay.setValueSuiJi(String.valueOf(record.testResult));
						break;
					}
					// The row is added as soon as it is made; the else branch below keeps changing
					// this same object through testRecordPerDay.
					mRecords.add(testRecordPerDay);
					// 如果是同一天的时间
				} else {
					switch (record.testSegment) {
					case 1: // 空腹
						testRecordPerDay.setValueKongFu(String.valueOf(record.testResult));
						break;
					case 2: // 早餐后
						testRecordPerDay.setValueZaoCanHou(String.valueOf(record.testResult));
						break;
					case 3: // 午餐前
						testRecordPerDay.setValueWuCanQian(String.valueOf(record.testResult));
						break;
					case 4: // 午餐后
						testRecordPerDay.setValueWuCanHou(String.valueOf(record.testResult));
						break;
					case 5: // 晚餐前
						testRecordPerDay.setValueWanCanQian(String.valueOf(record.testResult));
						break;
					case 6: // 晚餐后
						testRecordPerDay.setValueWanCanHou(String.valueOf(record.testResult));
						break;
					case 7: // 睡前
						testRecordPerDay.setValueShuiQian(String.valueOf(record.testResult));
						break;
					case 8: // 随机
						testRecordPerDay.setValueSuiJi(String.valueOf(record.testResult));
						break;
					}
				}
			}
		}
		
		// 对time进行 排序，由大到小 
		sortRecords(mRecords);
		
		return mRecords;
	}
	
	/**
	 * 按时间排序
	 * @param records
	 */
	private void sortRecords(ArrayList<ModelTestRecordPerDay> records) {
		// Nothing to reorder for an empty list; null is accepted too.
		if (records == null || records.size() == 0) {
			return;
		}
		// countData builds the days from mRecordsList, which is sorted oldest first, so reversing
		// lists the newest day first, also across a year boundary.
		Collections.reverse(records);
	}
	
	/**
	 * @TODO 获取 环形图 的 数据
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public JSONArray getDoughnutData(String startTime, String endTime) {
		long resultHigh = 0, resultStandard = 0, resultLow = 0;
		for (int i = 0; i < mRecordsList.size(); i++) {
			HistDataBloodsugar record = mRecordsList.get(i);
			if (record.testTime <= DateTools
					.transferStringDateToLong("yyyy-MM-dd", endTime)
					+ (24*60*60*1000)
					&& record.testTime >= DateTools
							.transferStringDateToLong("yyyy-MM-dd", startTime)) {
				switch (HistDataBloodsugar.statusForChinaStardard(getActivity(),
						record.testSegment, record.testResult, patientId)) {
				// 很高/很低
				case HistDataBloodsugar.CXT_VALUE_HIGH_4:
				case HistDataBloodsugar.CXT_VALUE_HIGH_3:
				case HistDataBloodsugar.CXT_VALUE_HIGH_2:
				case HistDataBloodsugar.CXT_VALUE_LOW_2:
					// Despite its name, resultHigh holds the extreme group, both very high and
					// very low.
					resultHigh++;
					break;
				// 偏高/偏低
				case HistDataBloodsugar.CXT_VALUE_HIGH_1:
				case HistDataBloodsugar.CXT_VALUE_LOW_1:
					// resultLow holds the mild group, slightly high or slightly low.
					resultLow++;
					break;
				// 正常
				case HistDataBloodsugar.CXT_VALUE_NORMAL:
					resultStandard++;
					break;
				}
			}
		}
		long sum = resultHigh + resultStandard + resultLow;
		JSONArray arr = new JSONArray();
		// Guards the percentage division; with sum 0 the chart gets an empty array.
		if (sum != 0) {
			for (int i = 0; i < 3; i++) {
				JSONObject obj = new JSONObject();
				try {
					if (i == 0) {
						obj.put("value", resultHigh);
						// The Java literal "\\n" puts a backslash and an n into the text, not a
						// line break.
						obj.put("name", "很高/很低\\n" + resultHigh + "次\\n"
								+ fourshe5ru(resultHigh * 100.0 / sum) + "%");
					} else if (i == 1) {
						obj.put("value", resultStandard);
						obj.put("name", "正常\\n" + resultStandard + "次\\n"
								+ fourshe5ru(resultStandard * 100.0 / sum) + "%");
					} else if (i == 2) {
						obj.put("value", resultLow);
						obj.put("name", "偏高/偏低\\n" + resultLow + "次\\n"
								+ fourshe5ru(resultLow * 100.0 / sum) + "%");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				arr.put(obj);
			}
		}
		return arr;
	}
	
	// 四舍五入
	private double fourshe5ru(double f) {
		BigDecimal b = new BigDecimal(f);
		double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		return f1;
	}
	
	
	
	/**
	 * @TODO 获取时间区间内的血糖测量记录 
	 * @param mContext
	 * @param beforeTime
	 * @param afterTime
	 */
	private void getXueTangLiShi(final Context mContext,  String beforeTime, String afterTime) {
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}
		String url = Constants.basePath + "patient/getBgRecords";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("patientId", patientId);
		params.put("afterTime",DateTools.transferStringDateToLong("yyyy-MM-dd",afterTime));
		params.put("beforeTime",(DateTools.transferStringDateToLong("yyyy-MM-dd",beforeTime) + (24*60*60*1000)));
		params.put("rowsPerPage", 10000000);
		params.put("pageNo", 1);
		SMAsynchronousHttpClientGetRequest httpGet = new SMAsynchronousHttpClientGetRequest();
		httpGet.get(mContext, url, params,
				new SMAsynchronousHttpClientGetRequest.RequestCallBack() {
					@Override
					public void onSuccess(String string) {
						if (mDialogLoading != null && mDialogLoading.isShowing()) {
							// The loading dialog is cancelled on success, failure and non-success
							// alike, so it never stays shown after a reply.
							mDialogLoading.cancel();
						}
						try {
							JSONObject jsonRoot = new JSONObject(string);
							// Only error 0 replaces mRecordsList; any other code leaves the
							// earlier readings in place.
							if (jsonRoot.getInt("error") == 0) {
								mRecordsList.clear();
								JSONObject testResults = jsonRoot.getJSONObject("testResults");
								JSONArray curPageResult = testResults.getJSONArray("curPageResult");
								for (int i = 0; i < curPageResult.length(); i++) {
									JSONObject oo = curPageResult.getJSONObject(i);
									String itemId = oo.getString("itemId");
									long time = oo.getLong("time");
									// The server's status string is the meal segment number, 1 to
									// 8, that countData switches on.
									int testSegment = Integer.parseInt(oo.getString("status"));
									float testResult = (float)oo.getDouble("result");

									HistDataBloodsugar item = new HistDataBloodsugar(itemId, patientId, testResult, testSegment, time, 
											0, "" , 1, "", 0 , 0 , 0);
									mRecordsList.add(item);
								}
								// Sorting happens before the handler message, so countData and the
								// chart see the ordered list.
								sortRecordsList();
								mHandler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							// Any parse failure is only printed; no message is sent, so the chart
							// and list keep their earlier content.
							System.out.println("GETBGRECORDS " + e.toString());
						}
					}
					@Override
					public void onFailure(Throwable t) {
						if (mDialogLoading != null && mDialogLoading.isShowing()) {
							mDialogLoading.cancel();
						}
						if (getActivity() != null) {
							Toast.makeText(mContext, 
									getActivity().getString(R.string.network_anomaly),
									Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onNoSuccess(String string) {
						if (mDialogLoading != null && mDialogLoading.isShowing()) {
							mDialogLoading.cancel();
						}
					}});
	}
	
	/**
	 * Orders readings by comparing the decimal text of each testTime; countData's grouping of
	 * adjacent same-day readings and sortRecords' reversal depend on this order.
	 */
	private void sortRecordsList() {
        if (mRecordsList == null || mRecordsList.size() == 0) {
            return;
        }
        Collections.sort(mRecordsList, new Comparator<HistDataBloodsugar>() {
            @Override
            public int compare(HistDataBloodsugar m1, HistDataBloodsugar m2) {
                return (m1.getTestTime() + "").compareTo((m2.getTestTime() + ""));
            }
        });
    }
	
	
	/**
	 * Handler
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 刷新环形图和列表
				doughnutController.reload();
				// Rebuilds the list rows; both the chart refresh and this step read mRecordsList.
				bindData();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; any returned Intent is handled as a pick.
		if (data != null) {
			Bundle bundle = data.getExtras();
			// The picker's date may use dots, so they become dashes to match the yyyy-MM-dd format
			// used elsewhere.
			String strTime = bundle.getString("date").replace(".", "-");
			Date currentDate = new Date();
			// Rejects a date whose midnight is not before now; today passes because its midnight
			// is already past.
			if (currentDate.getTime() <= DateTools.transferStringDateToLong(
					"yyyy-MM-dd", strTime)) {
				if (getActivity() != null && getActivity() != null) {
					Toast.makeText(getActivity(),
							"选择时间不能大于当前日期",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				switch (requestCode) {
				case 1:
					// A start date later than the current end is refused; a start equal to the end
					// is accepted.
					if (DateTools.transferStringDateToLong("yyyy-MM-dd", strTime) > 
							DateTools.transferStringDateToLong("yyyy-MM-dd",
									tv_tubiao_stop_time.getText().toString())) {
						if (getActivity() != null && getActivity() != null) {
							Toast.makeText(getActivity(), "开始时间必须小于结束时间", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						tv_tubiao_start_time.setText(strTime);
						// Each accepted change starts a new fetch for the updated range.
						getXueTangLiShi(getActivity(), tv_tubiao_stop_time.getText()
								.toString(), tv_tubiao_start_time.getText().toString());
					}
					break;
				case 2:
					// An end date earlier than the current start is refused; equal dates are
					// accepted.
					if (DateTools.transferStringDateToLong("yyyy-MM-dd",
							tv_tubiao_start_time.getText().toString()) > DateTools
							.transferStringDateToLong("yyyy-MM-dd", strTime)) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "结束时间必须大于开始时间",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						tv_tubiao_stop_time.setText(strTime);
						getXueTangLiShi(getActivity(), tv_tubiao_stop_time.getText()
								.toString(), tv_tubiao_start_time.getText().toString());
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
