/*
 * Shows one patient's blood-glucose readings as a trend chart in a WebView. On first view creation
 * it reads patientId from the arguments and sets the date label to today. It then requests all
 * records for the 30 days ending on that date; the success callback fills mRecordsList and posts
 * message 0 to mHandler, which reloads the chart page. Each finished page load picks a period from
 * the checked radio button and pushes points, per-segment averages, min/max and target bands into
 * the controller. Picking a date refetches records, while switching the radio button only reloads
 * the page over the records already held.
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.WheelViewDateActivity;
import com.norrifen.yhd.controller.SMAsynchronousHttpClientGetRequest;
import com.norrifen.yhd.controller.WebViewController;
import com.norrifen.yhd.history.HistDataBloodsugar;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.DateTools;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SMLog;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CeLiangJiLuQuShiTuFragment extends Fragment {
    private View rootView;
    private WebView webViewLine;
    private WebViewController lineController;
    private RadioGroup segmentText;//选择时间点击按钮
    private TextView tv_qushi_time;
    private LinearLayout ll_celiang_time;

    private Dialog mDialogLoading;//正在加载的浮层
    //存放数据的列表
    private List<HistDataBloodsugar> mRecordsList;


    private String patientId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SMLog.i("CeLiangJiLuQuShiTuFragment onCreateView");
        // The view is inflated and wired only once. Later calls reuse it and the records already
        // fetched, which are not fetched again.
        if (rootView == null) {
            mRecordsList = new ArrayList<HistDataBloodsugar>();
            rootView = inflater.inflate(R.layout.layout_ce_liang_ji_lu_qu_shi_tu_fragment, null);
            initVariables();
            initViews();
            initListeners();

            webViewLine.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The ordinal is later shifted by one to match getQushiData's period numbers,
                    // where 1 is the end day alone, 2 three days, 3 seven days and 4 thirty days.
                    int type = WebViewController.TimeType.day.ordinal();
                    if (segmentText.getCheckedRadioButtonId() == R.id.celiang_button_one) {
                        type = WebViewController.TimeType.day.ordinal();
                    } else if (segmentText.getCheckedRadioButtonId() == R.id.celiang_button_seven) {
                        type = WebViewController.TimeType.seven.ordinal();
                    } else {
                        type = WebViewController.TimeType.month.ordinal();
                    }
                    // Data is pushed only when the controller's chart type is not line; segment 0
                    // asks getQushiData for every segment.
                    if (lineController.getChartType() != WebViewController.ChartType.line) {
                        lineController.loadQushiData(getQushiData(type + 1, tv_qushi_time.getText().toString(), 0), getQuShiPoints(getActivity(), patientId));
                    }

                }
            });

            // The end date is the label's date and the start date is 29 days earlier, so 30 days
            // are fetched, enough for the widest period.
            getXueTangLiShi(getActivity(), tv_qushi_time.getText()
                    .toString(), DateTools.getDateOffset(tv_qushi_time.getText().toString(), -29));
        }
        // A cached view may still be attached to the container of an earlier onCreateView, and
        // Android refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    /*
     * 初始化变量
     */
    private void initVariables() {
        // Requires arguments carrying "patientId"; without arguments this throws a
        // NullPointerException.
        patientId = getArguments().getString("patientId");
        mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(getActivity(), getResources().getString(R.string.data_loading));
        // Not cancelable so the user cannot dismiss it mid-request; the request callbacks cancel
        // it.
        mDialogLoading.setCancelable(false);
    }


    /*
     * 初始化控件
     */
    private void initViews() {
        webViewLine = (WebView) rootView.findViewById(R.id.wv_celiang_graph_quxian);
        lineController = new WebViewController(webViewLine, WebViewController.ChartType.qushi);
        segmentText = (RadioGroup) rootView.findViewById(R.id.segment_text);
        tv_qushi_time = (TextView) rootView.findViewById(R.id.tv_celiang_time);
        // This label text is the end date for both the server request and the local filtering, so
        // it must stay in yyyy-MM-dd form.
        tv_qushi_time.setText(DateTools.getCurrentDate());
        ll_celiang_time = (LinearLayout) rootView.findViewById(R.id.ll_celiang_time);
    }

    /*
     * 设置器件的监听器
     */
    private void initListeners() {
        //点击选择年月日
        ll_celiang_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WheelViewDateActivity.class);
                intent.putExtra("date", tv_qushi_time.getText().toString());
                intent.putExtra("title", "选择日期");
                // The picker is limited to the last ten years up to today.
                intent.putExtra("minDate", DateTools.getFormatDateAddYear(DateTools.getCurrentDate(), -10));
                intent.putExtra("maxDate", DateTools.getCurrentDate());
                // Request code 3 is the only code onActivityResult acts on.
                startActivityForResult(intent, 3);
            }
        });


        segmentText.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reloading fires onPageFinished again, which reads the newly checked button and
                // refilters the records already held.
                lineController.reload();
            }
        });
    }

    /**
     * Created with no looper argument, so it uses the looper of the thread that builds the
     * fragment, and bindData runs there rather than on the HTTP callback thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //构造完毕
                case 0:
                    bindData();
                    break;
            }
        }
    };

    private void bindData() {
        lineController.reload();
    }


    /*
     * 筛选数据
     */
    public List<Object> getQushiData(int period, String endTime, int segment) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            // If endTime cannot be parsed, date stays at the current time and the start dates are
            // counted from now.
            date = simpleDateFormat.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String startTime = null;
        // Only periods 1 to 4 set a start; period 3, for example, starts six days before endTime,
        // which gives seven days counting the end day.
        switch (period) {
            case 1:
                startTime = endTime;
                break;
            case 2:
                startTime = DateTools.getFormatDateAdd(date, -2, "yyyy-MM-dd");
                break;
            case 3:
                startTime = DateTools.getFormatDateAdd(date, -6, "yyyy-MM-dd");
                break;
            case 4:
                startTime = DateTools.getFormatDateAdd(date, -29, "yyyy-MM-dd");
                break;
            default:
                break;
        }
        // 空腹
        float all_fast = 0;
        int fast_num = 0;
        // 早餐后
        float all_morning = 0;
        int morning_num = 0;
        // 午餐前
        float all_lunchBefore = 0;
        int lunchBefore_num = 0;
        // 午餐后
        float all_lunchAfter = 0;
        int lunchAfter_num = 0;
        // 晚餐前
        float all_dinnerBefore = 0;
        int dinnerBefore_num = 0;
        // 晚餐后
        float all_dinnerAfter = 0;
        int dinnerAfter_num = 0;
        // 睡前
        float all_sleep = 0;
        int sleep_num = 0;
        // 随即
        float all_anytime = 0;
        int anytime_num = 0;

        // The bounds start at 4.4 and 10 so the chart range always covers at least that span;
        // readings only widen it.
        float min_value = 4.4f;
        float max_value = 10f;

        List<Object> rendata = new ArrayList<Object>();
        JSONArray data = new JSONArray();
        JSONArray average = new JSONArray();
        for (int i = 0; i < mRecordsList.size(); i++) {
            HistDataBloodsugar bloodsugar = mRecordsList.get(i);
            // Records later than the end of endTime's day are skipped; the day end is its midnight
            // plus 86,400,000 ms.
            if (bloodsugar.testTime > DateTools.transferStringDateToLong("yyyy-MM-dd", endTime) + 1000 * 60 * 60 * 24) {
                continue;
            } else if (bloodsugar.testTime < DateTools.transferStringDateToLong("yyyy-MM-dd", startTime)) {
                continue;
            } else {
                // Segment 0 keeps every segment; any other value keeps only records of that
                // segment.
                if (segment == 0 || bloodsugar.testSegment == segment) {
                    // 计算平均值
                    switch (bloodsugar.testSegment) {
                        case 1:
                            all_fast += bloodsugar.testResult;
                            fast_num++;
                            break;
                        case 2:
                            all_morning += bloodsugar.testResult;
                            morning_num++;
                            break;
                        case 3:
                            all_lunchBefore += bloodsugar.testResult;
                            lunchBefore_num++;
                            break;
                        case 4:
                            all_lunchAfter += bloodsugar.testResult;
                            lunchAfter_num++;
                            break;
                        case 5:
                            all_dinnerBefore += bloodsugar.testResult;
                            dinnerBefore_num++;
                            break;
                        case 6:
                            all_dinnerAfter += bloodsugar.testResult;
                            dinnerAfter_num++;
                            break;
                        case 7:
                            all_sleep += bloodsugar.testResult;
                            sleep_num++;
                            break;
                        case 8:
                            all_anytime += bloodsugar.testResult;
                            anytime_num++;
                            break;
                    }
                    // 单点数据
                    JSONArray jsonA = new JSONArray();
                    try {
                        jsonA.put(bloodsugar.testSegment).put(bloodsugar.testResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    data.put(jsonA);

                    // 最大/小值
                    if (bloodsugar.testResult > max_value) {
                        max_value = bloodsugar.testResult;
                    } else if (bloodsugar.testResult < min_value) {
                        min_value = bloodsugar.testResult;
                    }

                }
            }
        }
        // 平均数
        if (fast_num != 0) {
            JSONArray jsonA = new JSONArray();
            try {
                jsonA.put(1).put(all_fast / fast_num);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            average.put(jsonA);
        }
        if (all_morning != 0) {
            JSONArray jsonA = new JSONArray();
            try {
                jsonA.put(2).put(all_morning / morning_num);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            average.put(jsonA);
        }
        if (lunchBefore_num != 0) {
            JSONArray jsonA = new JSONArray();
            try {
                jsonA.put(3).put(all_lunchBefore / lunchBefore_num);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            average.put(jsonA);
        }
        if (lunchAfter_num != 0) {
            JSONArray jsonA = new JSONArray();
            try {
                jsonA.put(4).put(all_lunchAfter / lunchAfter_num);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            average.put(jsonA);
        }
        if (dinnerBefore_num != 0) {
            JSONArray jsonA = new JSONArray();
            try {
                jsonA.put(5).put(all_dinnerBefore / dinnerBefore_num);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            average.put(jsonA);
        }
        if (dinnerAfter_num != 0) {
            JSONArray jsonA = new JSONArray();
            try {
                jsonA.put(6).put(all_dinnerAfter / dinnerAfter_num);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            average.put(jsonA);
        }
        if (sleep_num != 0) {
            JSONArray jsonA = new JSONArray();
            try {
                jsonA.put(7).put(all_sleep / sleep_num);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            average.put(jsonA);
        }
        if (anytime_num != 0) {
            JSONArray jsonA = new JSONArray();
            try {
                jsonA.put(8).put(all_anytime / anytime_num);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            average.put(jsonA);
        }

        // Callers read this list by position: points, averages, minimum, maximum.
        rendata.add(data);
        rendata.add(average);
        rendata.add(min_value);
        rendata.add(max_value);
        return rendata;
    }

    /**
     * 趋势图方格
     */
    private JSONArray getQuShiPoints(Context context, String patientId) {
        // The stored target string must hold at least five comma-separated numbers, in order
        // fasting, before meal, after meal, sleep and random; fewer fields or a non-number throws.
        String targets = LxPreferenceCenter.getInstance().getPatientBgTarget(context, patientId);
        String[] targetlist = targets.split(",");
        float fast = Float.parseFloat(targetlist[0]);
        float beforeMeal = Float.parseFloat(targetlist[1]);
        float afterMeal = Float.parseFloat(targetlist[2]);
        float sleep = Float.parseFloat(targetlist[3]);
        float anytime = Float.parseFloat(targetlist[4]);

        JSONArray data = new JSONArray();
        // Eight bands follow segments 1 to 8 in order: fasting, after breakfast, before lunch,
        // after lunch, before dinner, after dinner, sleep and random, so after-meal and
        // before-meal targets repeat.
        data.put(buildPoint(3.9f, 4.3f, fast, Constants.CHAO_BIAO_KONG_FU));
        data.put(buildPoint(3.9f, 4.3f, afterMeal, Constants.CHAO_BIAO_CAN_HOU));
        data.put(buildPoint(3.9f, 4.3f, beforeMeal, Constants.CHAO_BIAO_CAN_QIAN));
        data.put(buildPoint(3.9f, 4.3f, afterMeal, Constants.CHAO_BIAO_CAN_HOU));
        data.put(buildPoint(3.9f, 4.3f, beforeMeal, Constants.CHAO_BIAO_CAN_QIAN));
        data.put(buildPoint(3.9f, 4.3f, afterMeal, Constants.CHAO_BIAO_CAN_HOU));
        data.put(buildPoint(3.9f, 4.3f, sleep, Constants.CHAO_BIAO_SHUI_QIAN));
        data.put(buildPoint(3.9f, 4.3f, anytime, Constants.CHAO_BIAO_SUI_JI));

        return data;
    }

    /**
     * Packs the four floats into a JSONArray in argument order; JSONArray rejects NaN or infinite
     * values, which would leave a shorter array.
     */
    private JSONArray buildPoint(float min, float max, float start, float end) {
        JSONArray json = new JSONArray();
        try {
            json.put(min);
            json.put(max);
            json.put(start);
            json.put(end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * 获取血糖历史记录
     */
    private void getXueTangLiShi(final Context context, String beforeTime, String afterTime) {

        // The dialog is shown only if it is not already showing. Every callback cancels it.
        if (mDialogLoading != null && !mDialogLoading.isShowing()) {
            mDialogLoading.show();
        }
        String url = Constants.basePath + "patient/getBgRecords";

        RequestParams params = new RequestParams();
        String sessionid = LxPreferenceCenter.getInstance().getDoctorSession(context);
        params.put("sessionid", sessionid);
        String doctorId = LxPreferenceCenter.getInstance().getDoctorId(context);
        params.put("doctorId", doctorId);
        params.put("patientId", patientId);
        // afterTime is parsed with a slash pattern while beforeTime below uses dashes.
        params.put("afterTime", DateTools.transferStringDateToLong("yyyy/MM/dd", afterTime));
        // One day, 1000 * 3600 * 24 = 86,400,000 ms, is added so readings from the whole end day
        // are included; the product still fits in an int.
        params.put("beforeTime", DateTools.transferStringDateToLong("yyyy-MM-dd", beforeTime) + 1000 * 3600 * 24);
        // A single page of up to 10000 rows is requested, so the whole range arrives in one
        // response.
        params.put("rowsPerPage", 10000);
        params.put("pageNo", 1);

        SMAsynchronousHttpClientGetRequest httpClientGetRequest = new SMAsynchronousHttpClientGetRequest();
        httpClientGetRequest.get(context, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                if (mDialogLoading != null && mDialogLoading.isShowing()) {
                    mDialogLoading.cancel();
                }
                try {
                    JSONObject jsObj = new JSONObject(response);
                    // Only error 0 replaces the records; any other code leaves the previous list
                    // and chart untouched.
                    if (jsObj.getInt("error") == 0) {
                        // 对正常的响应进行解析
                        mRecordsList.clear();
                        JSONObject testResults = jsObj.getJSONObject("testResults");
                        JSONArray listResult = testResults.getJSONArray("curPageResult");
                        for (int i = 0; i < listResult.length(); i++) {
                            JSONObject items = listResult.getJSONObject(i);
                            String itemId = items.getString("itemId");
                            long tTime = items.getLong("time");
                            // The server's status string becomes the reading's segment number,
                            // parsed as an int, so a non-numeric status ends the loop.
                            int tSegement = Integer.parseInt(items.getString("status"));
                            float testResult = (float) items.getDouble("result");


                            HistDataBloodsugar histModel = new HistDataBloodsugar(itemId, patientId, testResult, tSegement, tTime, 0, "", 1, "", 0, 0, 0);
                            mRecordsList.add(histModel);
                        }
                        // The reload is posted through mHandler rather than made from the network
                        // callback.
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    System.out.println("GETBGRECORDS " + e.toString());
                }
            }

            @Override
            public void onNoSuccess(String errorBody) {
                // No reload here, so the chart keeps showing whatever it last drew.
                if (mDialogLoading != null && mDialogLoading.isShowing()) {
                    mDialogLoading.cancel();
                }
                if (context != null) {
                    Toast.makeText(context, "获取血糖历史失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (mDialogLoading != null && mDialogLoading.isShowing()) {
                    mDialogLoading.cancel();
                }
                // Unlike onNoSuccess, this reloads the chart over the records already held.
                mHandler.sendEmptyMessage(0);
                if (context != null) {
                    Toast.makeText(context, "获取血糖历史失败", Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns no Intent, so nothing changes.
        if (data == null) {
            return;
        }
        // The picker's date uses dots, and these are replaced with dashes to match the yyyy-MM-dd
        // pattern used everywhere else.
        String dateString = data.getExtras().getString("date").replace(".", "-");
        long compareDate = new Date().getTime();
        long selestDate = DateTools.transferStringDateToLong("yyyy-MM-dd", dateString);
        // The chosen day's midnight is compared with the current time, so today passes, since its
        // midnight has already gone by, while any later day is rejected.
        if (compareDate <= selestDate) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "选择时间不能大于当前日期", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        switch (requestCode) {
            case 3:
                // The label is updated before the fetch because both the request and later
                // filtering read the end date from it.
                tv_qushi_time.setText(dateString);
                getXueTangLiShi(getActivity(), tv_qushi_time.getText()
                        .toString(), DateTools.getDateOffset(tv_qushi_time.getText().toString(), -29));
                break;
            default:
                break;
        }
    }
}
