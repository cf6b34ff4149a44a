/*
 * Shows a patient's blood glucose history as a trend chart inside a WebView. A fetch loads up to
 * thirty days of records ending on the date in tv_celiang_time into mRecordsList, then posts
 * message 0 to mHandelr. The handler redraws through lineController, using getQushiData for the
 * points and averages and getQuShiPoints for the per-patient target rows. The segmented group sets
 * the window kept in position. Choosing a new date through CheckDateActivity starts a fresh fetch,
 * and every redraw reads the shared mRecordsList.
 */
package com.norrifen.yhd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.makeramen.segmented.SegmentedRadioGroup;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.controller.SMAsynchronousHttpClientGetRequest;
import com.norrifen.yhd.controller.WebViewController;
import com.norrifen.yhd.model.HistRecordsItem;
import com.norrifen.yhd.utils.CeLiangJiLuUtil;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.DateTools;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuanBuXueTangLiShi extends FrameActivity {
	private TextView tv_celiang_time;// 血糖历史页面展示时间控件
	private RelativeLayout relayout_ce_tang_li_shi_right;// 选择时间布局对象
	private ImageView iv_yongyao_fangan_title_back;// 页面标题页面返回
	private WebView webViewLine;// 折线图
	/**
	 * TimeType ordinal plus one for the window currently selected; the handler redraw passes it to
	 * getQushiData as pos.
	 */
	private int position;
	private WebViewController lineController;
	SegmentedRadioGroup segmentText;
	private Dialog mDialogLoading;
	/** 存储近一个月的血糖记录历史 */
	private ArrayList<HistRecordsItem> mRecordsList;
	/**
	 * Taken from the launching intent; sent with the records request and used to look up this
	 * patient's glucose targets.
	 */
	private String patientId;

	/**
	 * Status filter passed to getQushiData: 0 keeps every status, any other value keeps only
	 * records with exactly that status.
	 */
	private int indexSegment = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_quan_bu_xue_tang_li_shi);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		super.initVariables();
		mDialogLoading = SettingProgressBarDialog.getInstance()
				.createProgressDialog(mContext,
						getResources().getString(R.string.data_loading));
		position = WebViewController.TimeType.day.ordinal() + 1;
		mRecordsList = new ArrayList<HistRecordsItem>();
		patientId = getIntent().getStringExtra("patientId");
		// These two views are looked up here rather than in initViews because the WebView has to
		// be sized below.
		segmentText = (SegmentedRadioGroup) findViewById(R.id.segment_text);
		webViewLine = (WebView) findViewById(R.id.wv_celiang_graph_quxian);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 通过反射读取系统状态栏高度，失败时使用默认值
		int sbar = 50;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			sbar = getResources().getDimensionPixelSize(x);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The chart fills the screen minus 150dp (rounded) and the status bar. Example: height
		// 1920, density 3, sbar 75 gives (int)(1920 - 450.5 - 75) = 1394 pixels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				(int) (height - (150 * dm.density + 0.5) - sbar));
		webViewLine.setLayoutParams(lp);
	}

	@Override
	public void initViews() {
		super.initViews();
		iv_yongyao_fangan_title_back = (ImageView) findViewById(R.id.iv_yongyao_fangan_title_back);
		tv_celiang_time = (TextView) findViewById(R.id.tv_celiang_time);
		tv_celiang_time.setText(DateTools.getCurrentDate());
		relayout_ce_tang_li_shi_right = (RelativeLayout) findViewById(R.id.relayout_ce_tang_li_shi_right);

		// After the chart page finishes loading, draws it for the checked window. lineController
		// is created in initListeners, which runs in onCreate before this asynchronous callback
		// can arrive.
		webViewLine.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				int index = WebViewController.TimeType.day.ordinal();
				if (segmentText.getCheckedRadioButtonId() == R.id.celiang_button_one) {
					index = WebViewController.TimeType.day.ordinal();
				} else if (segmentText.getCheckedRadioButtonId() == R.id.celiang_button_seven) {
					index = WebViewController.TimeType.seven.ordinal();
				} else {
					index = WebViewController.TimeType.month.ordinal();
				}
				lineController.loadQushiData(
						getQushiData(index + 1, tv_celiang_time.getText()
								.toString(), indexSegment), getQuShiPoints());

			}
		});
	}

	@Override
	public void initListeners() {
		super.initListeners();
		// Trend-type controller shared by the WebViewClient callback, the segment listener and the
		// handler, so it must exist before any of them fires.
		lineController = new WebViewController(webViewLine,
				WebViewController.ChartType.qushi);
		iv_yongyao_fangan_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		segmentText
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The one-day button always redraws; the seven- and thirty-day buttons
						// redraw and update position only while the controller's chart type is not
						// line.
						if (checkedId == R.id.celiang_button_one) {
							position = WebViewController.TimeType.day.ordinal() + 1;
							lineController
									.loadQushiData(
											getQushiData(
													WebViewController.TimeType.day
															.ordinal() + 1,
													tv_celiang_time.getText()
															.toString(),
													indexSegment),
											getQuShiPoints());
						} else if (checkedId == R.id.celiang_button_seven) {
							if (lineController.getChartType() != WebViewController.ChartType.line) {
								position = WebViewController.TimeType.seven
										.ordinal() + 1;
								lineController
										.loadQushiData(
												getQushiData(
														WebViewController.TimeType.seven
																.ordinal() + 1,
														tv_celiang_time
																.getText()
																.toString(),
														indexSegment),
												getQuShiPoints());
							}
						} else if (checkedId == R.id.celiang_button_thirty) {
							if (lineController.getChartType() != WebViewController.ChartType.line) {
								position = WebViewController.TimeType.month
										.ordinal() + 1;
								lineController
										.loadQushiData(
												getQushiData(
														WebViewController.TimeType.month
																.ordinal() + 1,
														tv_celiang_time
																.getText()
																.toString(),
														indexSegment),
												getQuShiPoints());
							}
						}
					}
				});
		relayout_ce_tang_li_shi_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuanBuXueTangLiShi.this,
						CheckDateActivity.class);
				// The date is handed over with dots in place of hyphens; onActivityResult converts
				// the returned value back.
				intent.putExtra("date", tv_celiang_time.getText().toString()
						.replace("-", "."));
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	public void bindData() {
		super.bindData();
		getXueTangLiShi(30);// 默认加载30天的跌涨趋势血糖
	}

	/**
	 * Builds chart input from mRecordsList for the window ending on date (yyyy-MM-dd). Returns
	 * four entries: an array of [status, result] points, an array of [status, mean] averages, then
	 * min and max as Floats.
	 */
	public List<Object> getQushiData(int pos, String date, int segmentIndex) {
		String afterTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = new Date();
		try {
			// If parsing fails, date1 stays at the current time, so the window offsets below count
			// back from now.
			date1 = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// pos 1 keeps only the given day; 2, 3 and 4 start the window 2, 6 and 29 days earlier,
		// covering 3, 7 and 30 days including date. Any other pos leaves afterTime null.
		switch (pos) {
		case 1:
			afterTime = date;
			break;
		case 2:
			afterTime = DateTools.getFormatDateAdd(date1, -2, "yyyy-MM-dd");
			break;
		case 3:
			afterTime = DateTools.getFormatDateAdd(date1, -6, "yyyy-MM-dd");
			break;
		case 4:
			afterTime = DateTools.getFormatDateAdd(date1, -29, "yyyy-MM-dd");
			break;
		default:
			break;
		}
		float amean = 0, wmean = 0, bmean = 0, smean = 0, nmean = 0;
		// The axis range starts at 4.4 to 10 and only widens to take in readings outside it.
		float max = 10, min = (float) 4.4;
		int acount = 0, wcount = 0, bcount = 0, scount = 0, ncount = 0;
		// 存储返回数据
		ArrayList<Object> rendata = new ArrayList<Object>();
		// 血糖数据点
		JSONArray data = new JSONArray();
		// 平均线
		JSONArray average = new JSONArray();
		for (int i = 0; i < mRecordsList.size(); i++) {
			HistRecordsItem item = mRecordsList.get(i);
			// Upper bound is the start of date plus one day, so the whole day is kept. Because the
			// test is strict, a record stamped exactly at the next midnight is also kept.
			if (item.time > (DateTools.transferStringDateToLong("yyyy-MM-dd",
					date) + 24 * 60 * 60 * 1000)) {
				continue;
			}
			// Lower bound is the start of the afterTime day.
			if (item.time < DateTools.transferStringDateToLong("yyyy-MM-dd",
					afterTime)) {
				continue;
			}
			if (segmentIndex != 0) {
				if (item.status != segmentIndex) {
					continue;
				}
			}
			// Statuses 1 to 5 each keep a running sum and count for their average. Records with
			// any other status are still plotted below but get no average.
			switch (item.status) {
			case 1:
				amean += item.result;
				acount++;
				break;
			case 2:
				wmean += item.result;
				wcount++;
				break;
			case 3:
				bmean += item.result;
				bcount++;
				break;
			case 4:
				smean += item.result;
				scount++;
				break;
			case 5:
				nmean += item.result;
				ncount++;
				break;
			default:
				break;
			}
			JSONArray pointValue = new JSONArray();
			try {
				pointValue.put(item.status).put(item.result);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			data.put(pointValue);

			// The else-if is enough because a value above max can never also be below min.
			if (item.result > max) {
				max = item.result;
			} else if (item.result < min) {
				min = item.result;
			}
		}
		// An average row is added only for a status that had readings. Example: status 1 readings
		// 5.0 and 7.0 give [1, 6.0].
		if (acount != 0) {
			JSONArray pointValue = new JSONArray();
			try {
				pointValue.put(1).put(amean / acount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			average.put(pointValue);
		}
		if (wmean != 0) {
			JSONArray pointValue = new JSONArray();
			try {
				pointValue.put(2).put(wmean / wcount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			average.put(pointValue);
		}
		if (bcount != 0) {
			JSONArray pointValue = new JSONArray();
			try {
				pointValue.put(3).put(bmean / bcount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			average.put(pointValue);
		}
		if (scount != 0) {
			JSONArray pointValue = new JSONArray();
			try {
				pointValue.put(4).put(smean / scount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			average.put(pointValue);
		}
		if (ncount != 0) {
			JSONArray pointValue = new JSONArray();
			try {
				pointValue.put(5).put(nmean / ncount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			average.put(pointValue);
		}
		// Entries are added in a fixed order (points, averages, min, max), and callers receive
		// them in that order.
		rendata.add(data);
		rendata.add(average);
		rendata.add(min);
		rendata.add(max);
		return rendata;
	}

	// 默认显示30天
	private void getXueTangLiShi(int totalTime) {
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			mDialogLoading.show();
		}
		String url = Constants.basePath + "patient/getBgRecords";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance()
				.getDoctorSession(this));
		params.put("doctorId", LxPreferenceCenter.getInstance()
				.getDoctorId(this));
		params.put("patientId", patientId);

		String curTime = DateTools.getCurrentDate();
		// The window start counts back totalTime days from today, not from the selected date, and
		// is parsed with a slash pattern. beforeTime is the midnight after the selected date.
		params.put("afterTime",
				DateTools.transferStringDateToLong("yyyy/MM/dd",
						DateTools.getDateOffset(curTime, -totalTime)));
		params.put("beforeTime", DateTools.transferStringDateToLong(
				"yyyy-MM-dd", tv_celiang_time.getText().toString())
				+ 24 * 60 * 60 * 1000);
		params.put("rowsPerPage", 10000);
		params.put("pageNo", 1);
		new SMAsynchronousHttpClientGetRequest()
				.get(this, url, params,
						new SMAsynchronousHttpClientGetRequest.RequestCallBack() {
							@Override
							public void onSuccess(String responseBody) {
								if (mDialogLoading != null
										&& mDialogLoading.isShowing()) {
									mDialogLoading.cancel();
								}

								try {
									JSONObject object = new JSONObject(
											responseBody);
									if (object.getInt("error") == 0) {
										// The list is cleared only after error 0 is confirmed, so
										// a rejected response keeps the earlier records. If
										// parsing throws partway through, the list holds the rows
										// read so far and no redraw is posted.
										mRecordsList.clear();
										JSONObject result = object
												.getJSONObject("testResults");
										JSONArray curPageResult = result
												.getJSONArray("curPageResult");
										for (int i = 0; i < curPageResult
												.length(); i++) {
											JSONObject oo = curPageResult
													.getJSONObject(i);
											String itemId = oo
													.getString("itemId");
											long time = oo.getLong("time");
											// The status arrives as a string, is parsed to an int
											// and mapped through transFiveSegment before storing.
											// getQushiData averages only values 1 to 5.
											int status = CeLiangJiLuUtil.transFiveSegment(Integer.parseInt(oo
													.getString("status")));
											float bsValue = (float) oo
													.getDouble("result");
											String memo = "";
											HistRecordsItem item = new HistRecordsItem(
													itemId, time, status,
													bsValue, memo);
											mRecordsList.add(item);
										}
										mHandelr.sendEmptyMessage(0);
									}
								} catch (Exception e) {
									System.out.println("GETBGRECORDS "
											+ e.toString());
								}

							}

							@Override
							public void onNoSuccess(String responseString) {
								if (mDialogLoading != null
										&& mDialogLoading.isShowing()) {
									mDialogLoading.cancel();
								}
								// Redraws with whatever the list already holds, so the chart still
								// appears after a failed request.
								mHandelr.sendEmptyMessage(0);
							}

							@Override
							public void onFailure(Throwable e) {
								if (mDialogLoading != null
										&& mDialogLoading.isShowing()) {
									mDialogLoading.cancel();
								}
								mHandelr.sendEmptyMessage(0);
								Toast.makeText(QuanBuXueTangLiShi.this, "获取血糖历史失败",
										Toast.LENGTH_LONG).show();
							}
						});
	}

	/**
	 * Built with the default constructor, so it is bound to the thread that constructs the
	 * activity. Message 0 redraws with the current position, date and filter.
	 */
	private Handler mHandelr = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				lineController
						.loadQushiData(
								getQushiData(position, tv_celiang_time
										.getText().toString(), indexSegment),
								getQuShiPoints());
				break;
			}
		};
	};

	/**
	 * 趋势图点
	 * 
	 * @return
	 */
	private JSONArray getQuShiPoints() {
		// The stored target string must hold at least five comma-separated numbers. Fewer throws
		// ArrayIndexOutOfBoundsException, and a non-numeric entry throws NumberFormatException.
		String targets = LxPreferenceCenter.getInstance()
				.getPatientBgTarget(this, patientId);
		String[] targetList = targets.split(",");
		float value1 = Float.parseFloat(targetList[0]);
		float value2 = Float.parseFloat(targetList[1]);
		float value3 = Float.parseFloat(targetList[2]);
		float value4 = Float.parseFloat(targetList[3]);
		float value5 = Float.parseFloat(targetList[4]);
		JSONArray points = new JSONArray();
		// Each row is [3.9, 4.3, target, threshold]. The first two rows use 9.9 as the threshold;
		// the last three take theirs from Constants.
		points.put(buildPoint(3.9f, (float) 4.3, value1, (float) 9.9));
		points.put(buildPoint(3.9f, (float) 4.3, value2, (float) 9.9));
		points.put(buildPoint(3.9f, (float) 4.3, value3, Constants.CHAO_BIAO_CAN_HOU));
		points.put(buildPoint(3.9f, (float) 4.3, value4, Constants.CHAO_BIAO_SHUI_QIAN));
		points.put(buildPoint(3.9f, (float) 4.3, value5, Constants.CHAO_BIAO_SUI_JI));
		return points;
	}

	/**
	 * Packs the four arguments into a JSONArray in argument order.
	 */
	private JSONArray buildPoint(float opertaion, float target, float value,
			float threshold) {
		JSONArray point = new JSONArray();
		try {
			point.put(opertaion);
			point.put(target);
			point.put(value);
			point.put(threshold);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return point;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to result code 1 for the request started with code 0, and ignores a missing
		// date. The dotted date is turned back into hyphens before refetching thirty days.
		if (requestCode == 0 && 1 == resultCode) {
			String date = data.getStringExtra("date");
			if (date != null) {
				tv_celiang_time.setText(date.replace(".", "-"));
				getXueTangLiShi(30);
			}
		}
	}
}
