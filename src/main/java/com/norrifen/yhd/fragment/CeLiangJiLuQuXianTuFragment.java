/*
 * Shows a patient's blood-sugar readings as a line chart in a WebView, filtered by a date range
 * and a time-of-day segment. On the first view creation it inflates the layout, wires a date
 * picker and a segment drop-down, and fetches 30 days of records ending at the chosen date into
 * mRecordsList. When the fetch finishes, a Handler message makes the WebView controller reload.
 * Each page-finished callback then reads the checked radio button and the current segment, filters
 * the cached records in getLineData and passes them along with the target thresholds from
 * getLinePoints. Picking a new date fetches again, while changing the range or the segment only
 * redraws from the cache.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.WheelViewDateActivity;
import com.norrifen.yhd.adapter.ConstellationAdapter;
import com.norrifen.yhd.controller.SMAsynchronousHttpClientGetRequest;
import com.norrifen.yhd.controller.WebViewController;
import com.norrifen.yhd.history.HistDataBloodsugar;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.DateTools;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SettingProgressBarDialog;
import com.norrifen.yhd.view.LieBiaoDropDownMenu;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 测量记录折线图界面
 *
 */
public class CeLiangJiLuQuXianTuFragment extends Fragment {

	private View rootView;
	private TextView tv_quxian_time;
	private LinearLayout ll_celiang_time;
	private LinearLayout contentView;
	private RadioGroup segmentText;

	private WebView webViewLine;

	private WebViewController lineController;
	/**
	 * Position in mSegmentStrs of the chosen segment, where 0 means no segment filter; read by
	 * getLinePoints and passed to getLineData on every page load.
	 */
	private int indexSegment = 0;
	private String patientId;

	/**
	 * Records from the latest successful fetch; onSuccess clears and refills it and getLineData
	 * reads it on every reload.
	 */
	private List<HistDataBloodsugar> mRecordsList;
    
    private Dialog mDialogLoading;
    
    private LieBiaoDropDownMenu mDropDownMenu;
    private String headers[] = { "全部时段" };
    /**
     * The position in this array is the segment index used by getLinePoints and getLineData.
     */
    private String mSegmentStrs[] = { "全部时段", "空腹", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前", "随机" };
    private ConstellationAdapter mSegmentAdapter;
    private int mCheckedSegmentPosition = 0;
    private List<View> popupViews = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated view and its records are kept across onCreateView calls, so inflation,
		// listeners and the first fetch happen only once.
		if (rootView == null) {
			mRecordsList = new ArrayList<HistDataBloodsugar>();
			rootView = inflater.inflate(R.layout.layout_ce_liang_ji_lu_qu_xian_tu_fragment, null);

			initVariables();
			initViews();
			initListeners();

			webViewLine.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					// getLineData's switch expects the enum ordinal plus one, so the order of
					// TimeType decides which window each radio button gets.
					int timeType = WebViewController.TimeType.day.ordinal();

					if (segmentText.getCheckedRadioButtonId() == R.id.celiang_button_one) {
						timeType = WebViewController.TimeType.day.ordinal();
					} else if (segmentText.getCheckedRadioButtonId() == R.id.celiang_button_seven) {
						timeType = WebViewController.TimeType.seven.ordinal();
					} else {
						timeType = WebViewController.TimeType.month.ordinal();
					}

					// Loading the data inside onPageFinished means every reload() redraws with the
					// current date, range and segment.
					if (lineController.getChartType() == WebViewController.ChartType.line) {
						lineController.loadLineData(getLineData(timeType + 1, tv_quxian_time.getText().toString(), indexSegment),
								getLinePoints(getActivity(), patientId), timeType + 1, DateTools.getDateTomorrow(tv_quxian_time.getText().toString()));
					}
				}

			});
			
			
			// The first fetch covers 30 days: today plus the 29 days before it.
			getXueTangLiShi(getActivity(), tv_quxian_time.getText().toString(), DateTools.getDateOffset(tv_quxian_time.getText().toString(), -29));
		}

		// A kept rootView may still be attached to an earlier container, and returning it while
		// attached would make the new container's addView throw IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * variables init
	 */
	private void initVariables() {
		Bundle bundle = getArguments();
		// The fragment must be created with an arguments Bundle holding "patientId"; with no
		// Bundle this line throws NullPointerException.
		patientId = bundle.getString("patientId");
		
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(getActivity(),
				getResources().getString(R.string.data_loading));
		// The dialog cannot be dismissed by the user; each request callback closes it.
		mDialogLoading.setCancelable(false);
	}

	/**
	 * views init
	 */
	private void initViews() {
		tv_quxian_time = (TextView) rootView.findViewById(R.id.tv_celiang_time);
		// This label's text is the end date for both the network fetch and the chart filter.
		tv_quxian_time.setText(DateTools.getCurrentDate());

		ll_celiang_time = (LinearLayout) rootView.findViewById(R.id.ll_celiang_time);
		
		
		mDropDownMenu = (LieBiaoDropDownMenu) rootView.findViewById(R.id.dropDownMenu);
		View constellationView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_layout, null);
		GridView segmentGV = (GridView) constellationView.findViewById(R.id.constellation);
		mSegmentAdapter = new ConstellationAdapter(getActivity(), Arrays.asList(mSegmentStrs));
		segmentGV.setAdapter(mSegmentAdapter);
		popupViews.add(constellationView);
		segmentGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Updates the grid check, the tab text and indexSegment, then reloads the page so
				// onPageFinished filters the cache again without a network request.
				mSegmentAdapter.setCheckItem(position);
				mCheckedSegmentPosition = position;
				mDropDownMenu.setTabText(mSegmentStrs[position]+"      ");
				mDropDownMenu.closeMenu();

				indexSegment = position;
				
				lineController.reload();
			}
		});
		
		contentView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_ce_liang_ji_lu_qu_xian_tu_web_view, null);

		segmentText = (RadioGroup) contentView.findViewById(R.id.segment_text);

		webViewLine = (WebView) contentView.findViewById(R.id.wv_celiang_graph_quxian);

		// reload() on this controller leads to the onPageFinished callback set in onCreateView.
		lineController = new WebViewController(webViewLine, WebViewController.ChartType.line);
		
		// 添加下拉菜单的内容

        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, contentView, 2);
		
	}

	/**
	 * listeners init
	 */
	private void initListeners() {

		ll_celiang_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The picker is limited to the ten years up to today, and its result comes back to
				// onActivityResult with request code 3.
				Intent intent = new Intent(getActivity(), WheelViewDateActivity.class);
				intent.putExtra("date", tv_quxian_time.getText().toString());
				intent.putExtra("title", "选择日期");
				intent.putExtra("minDate", DateTools.getFormatDateAddYear(DateTools.getCurrentDate(), -10));
				intent.putExtra("maxDate", DateTools.getCurrentDate());
				startActivityForResult(intent, 3);
			}
		});

		// A range change only redraws, because the cache already holds the 30 days ending at the
		// shown date.
		segmentText.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				lineController.reload();
			}
		});
	}

	private void bindData() {
		lineController.reload();
	}

	/**
	 * Returns a four-element array in argument order: normalMin, warnMin, warnMax, normalMax.
	 */
	private JSONArray buildPoint(float normalMin, float warnMin, float warnMax, float normalMax) {
		JSONArray item = new JSONArray();

		try {
			item.put(normalMin);
			item.put(warnMin);
			item.put(warnMax);
			item.put(normalMax);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return item;
	}

	private JSONArray getLinePoints(Context mContext, String patientId) {

		 // The stored target must be a comma-separated list of at least five numbers, read in the
		 // order fasting, before meal, after meal, bedtime and random; fewer parts throw
		 // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
		 String targetValue = LxPreferenceCenter.getInstance().getPatientBgTarget(mContext, patientId);
		 String[] seps = targetValue.split(",");

		float emptyValue = Float.parseFloat(seps[0]);
		float beforeEatValue = Float.parseFloat(seps[1]);
		float afterEat = Float.parseFloat(seps[2]);
		float bedtime = Float.parseFloat(seps[3]);
		float anytime = Float.parseFloat(seps[4]);
		JSONArray data = null;
		

		// Segment 0 gets an all-zero band, and all others share the lower values 3.9 and 4.3. The
		// two after-meal segments, like the two before-meal ones, reuse one target, and an index
		// above 8 returns null.
		if (indexSegment == 0) {
			data = buildPoint(0, 0, 0, 0);
		} else if (indexSegment == 1) {
			// 空腹
			data = buildPoint(3.9f, 4.3f, emptyValue, Constants.CHAO_BIAO_KONG_FU);
		} else if (indexSegment == 2) {
			// 早餐后
			data = buildPoint(3.9f, 4.3f, afterEat, Constants.CHAO_BIAO_CAN_HOU);
		} else if (indexSegment == 3) {
			// 午餐前
			data = buildPoint(3.9f, 4.3f, beforeEatValue, Constants.CHAO_BIAO_CAN_QIAN);
		} else if (indexSegment == 4) {
			// 午餐后
			data = buildPoint(3.9f, 4.3f, afterEat, Constants.CHAO_BIAO_CAN_HOU);
		} else if (indexSegment == 5) {
			// 晚餐前
			data = buildPoint(3.9f, 4.3f, beforeEatValue, Constants.CHAO_BIAO_CAN_QIAN);
		} else if (indexSegment == 6) {
			// 晚餐后
			data = buildPoint(3.9f, 4.3f, afterEat, Constants.CHAO_BIAO_CAN_HOU);
		} else if (indexSegment == 7) {
			// 睡前
			data = buildPoint(3.9f, 4.3f, bedtime, Constants.CHAO_BIAO_SHUI_QIAN);
		} else if (indexSegment == 8) {
			// 随机
			data = buildPoint(3.9f, 4.3f, anytime, Constants.CHAO_BIAO_SUI_JI);
		}
		
		

		return data;
	}

	/**
	 * Returns an array of [formatted test time, result] pairs for the cached records that fall
	 * inside the window and match the segment, in list order.
	 */
	public JSONArray getLineData(int type, String time, int segment) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String cur_date = time, date_start = null;

		Date d1 = new Date();
		try {
			// If the parse fails, d1 stays at the current time, so the start date is worked out
			// from now while the end still uses the given string.
			d1 = sdf.parse(cur_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// For example, type 3 starts 6 days before time, giving a 7-day window that includes time,
		// and type 4 gives 30 days, the same span as the fetch. Any other type leaves date_start
		// null.
		switch (type) {
		case 1:
			date_start = cur_date;
			
			break;
		case 2:
			date_start = DateTools.getFormatDateAdd(d1, -2, "yyyy-MM-dd");
			
			break;
		case 3:
			date_start = DateTools.getFormatDateAdd(d1, -6, "yyyy-MM-dd");
			
			break;
		case 4:
			date_start = DateTools.getFormatDateAdd(d1, -29, "yyyy-MM-dd");
			
			break;

		default:
			break;
		}

		JSONArray data = new JSONArray();

		for (int i = 0; i < mRecordsList.size(); i++) {
			HistDataBloodsugar item = mRecordsList.get(i);
			
			// A record is kept from midnight of date_start up to midnight after time (time's
			// midnight plus 86,400,000 ms), with both ends inclusive.
			if (item.testTime > (DateTools.transferStringDateToLong("yyyy-MM-dd", cur_date) + 24 * 60 * 60 * 1000L) ||
					item.testTime < DateTools.transferStringDateToLong("yyyy-MM-dd", date_start)) {
				
				continue;
			}

			// A segment of 0 keeps records of every segment.
			if (segment != 0) {
				
				if (item.testSegment != segment) {
					continue;
				}
			}
			JSONArray item2 = new JSONArray();
			try {
				item2.put(DateTools.transferLongToDate("yyyy-MM-dd HH:mm:ss", item.testTime)).put(item.testResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data.put(item2);
		}

		return data;
	}
	
	
	/**
     * 
     *   获取血糖历史数据
     *   
     * 
     */
    private void getXueTangLiShi(final Context context, String beforeTime, String afterTime) {

        // The dialog is shown only if it is not already up, so overlapping requests share one
        // dialog.
        if (mDialogLoading != null && !mDialogLoading.isShowing()) {

            mDialogLoading.show();
        }

		String url = Constants.basePath + "patient/getBgRecords";
		RequestParams params = new RequestParams();

		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(context));
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(context));
		params.put("patientId", patientId);
		// Both bounds are sent as epoch milliseconds, and beforeTime is the midnight after the end
		// date so that the end day's readings are included.
		params.put("afterTime", DateTools.transferStringDateToLong("yyyy/MM/dd", afterTime));
        params.put("beforeTime", DateTools.transferStringDateToLong("yyyy-MM-dd", beforeTime) + 24 * 60 * 60 * 1000L);
		// A single page of up to 10,000 rows is requested, and rows beyond that are not loaded.
		params.put("rowsPerPage", 10000);
		params.put("pageNo", 1);

		new SMAsynchronousHttpClientGetRequest().get(context, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(String responsebody) {

				if (mDialogLoading != null && mDialogLoading.isShowing()) {
                    mDialogLoading.cancel();
                }

				try {
					JSONObject jsonObject = new JSONObject(responsebody);
					int errorCode = jsonObject.getInt("error");

					// A nonzero error code leaves the old list in place and does not reload the
					// chart.
					if (errorCode == 0) {
						
						// The list is cleared only after the error check, so an error reply keeps
						// the previous records.
						mRecordsList.clear();
						JSONObject bgResults = jsonObject.getJSONObject("testResults");
						JSONArray curPageResult = bgResults.getJSONArray("curPageResult");

						for (int i = 0; i < curPageResult.length(); i++) {
							JSONObject data = curPageResult.getJSONObject(i);

							String itemId = data.getString("itemId");
							long time = data.getLong("time");
							int status = Integer.parseInt(data.getString("status"));
							float result = (float) data.getDouble("result");

							// Only the id, patient, result, status and time come from the
							// response; the remaining constructor arguments are fixed values.
							HistDataBloodsugar histDataBloodsugar = new HistDataBloodsugar(itemId, patientId, result, status, time, 0, "", 1,
									"", 0, 0, 0);
							mRecordsList.add(histDataBloodsugar);
							
						}
						
						// The reload goes through mHandler so that bindData runs on the Handler's
						// thread and not inside the HTTP callback.
						mHandler.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					// A parse error is only printed. Records added before it stay in the list and
					// no reload is sent.
					System.out.println("GETBGRECORDS " + e.toString());
				}

			}

			@Override
			public void onNoSuccess(String responsebody) {

				if (mDialogLoading != null && mDialogLoading.isShowing()) {
                    mDialogLoading.cancel();
                }

				if (context != null) {
					Toast.makeText(context, "获取血糖历史失败", Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onFailure(Throwable e) {

				if (mDialogLoading != null && mDialogLoading.isShowing()) {
                    mDialogLoading.cancel();
                }
				
				// On a transport failure the chart still redraws, from whatever the cache already
				// holds.
				mHandler.sendEmptyMessage(0);

				if (context != null) {
					Toast.makeText(context, "获取血糖历史失败", Toast.LENGTH_LONG).show();
				}

			}

		});
	}
	
	/**
	 * A Handler made with no looper binds to the thread that creates the fragment. Message 0 is
	 * the only one handled.
	 */
	private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case 0:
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

		// Leaving the picker without choosing delivers no Intent, so nothing changes.
		if (data == null) {
			return;
		}

		Bundle bundle = data.getExtras();
		String dateStr = bundle.getString("date");
		// Dots in the picked date become dashes so that the yyyy-MM-dd parsing below and in the
		// fetch can read it.
		dateStr = dateStr.replace(".", "-");

		Date d = new Date();
		long curTime = d.getTime();
		// The current time is compared with midnight at the start of the chosen day, so today
		// passes and any later day is rejected.
		if (curTime <= DateTools.transferStringDateToLong("yyyy-MM-dd", dateStr)) {
			if (getActivity() != null)
			Toast.makeText(getActivity(), "选择时间不能大于当前日期", Toast.LENGTH_SHORT).show();
			return;
		}

		switch (requestCode) {

		case 3:

			tv_quxian_time.setText(dateStr);
			
			// Fetches the 30 days ending at the new date, and the chart reloads once the reply
			// arrives.
			getXueTangLiShi(getActivity(), tv_quxian_time.getText().toString(), DateTools.getDateOffset(tv_quxian_time.getText().toString(), -29));
			
			break;

		default:
			break;
		}
	}
}
