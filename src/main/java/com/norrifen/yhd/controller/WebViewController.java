/*
 * Draws a blood glucose chart inside a WebView. The constructor turns on JavaScript and loads the
 * bundled chart page for one chart type. The three load methods then push data into that page by
 * running a JavaScript call, and each of them goes through callPage. A call only reaches the page
 * after it has finished loading. For that reason the caller's own page-finished callback must call
 * them, and it must call them again after reload.
 */
package com.norrifen.yhd.controller;

import android.webkit.WebView;

import org.json.JSONArray;

import java.util.List;

/**
 * 血糖图表：WebView 载入 assets 里的 chart.html，页面加载完后由调用者推入数据。
 * 不设置 WebViewClient：调用者自己的 client 在 onPageFinished 里调用 load*Data。
 */
public class WebViewController {

    /**
     * The chart type's constant name is appended as the query value, for example
     * "...chart.html?type=line".
     */
    private static final String CHART_URL = "file:///android_asset/chart.html?type=";

    /** 趋势图、曲线图、环形图 */
    public enum ChartType {
        qushi, line, doughnut
    }

    /** 时间窗口，ordinal()+1 即 1/3/7/30 天 */
    public enum TimeType {
        day, three, seven, month
    }

    private WebView webView;

    private ChartType chartType;

    public WebViewController(WebView webView, ChartType chartType) {
        this.webView = webView;
        this.chartType = chartType;
        webView.getSettings().setJavaScriptEnabled(true);
        // name() gives the exact lower-case spelling of the constant, so the page has to recognise
        // these three words as they are written.
        webView.loadUrl(CHART_URL + chartType.name());
    }

    public ChartType getChartType() {
        return chartType;
    }

    /** 重新载入图表页，调用者的 onPageFinished 会再推一次数据 */
    public void reload() {
        webView.reload();
    }

    /**
     * @param data [点 [[时段,值]…], 均值 [[时段,均值]…], 最小值, 最大值]
     * @param points 每个时段的目标区间 [3.9, 4.3, 目标值, 上限]
     */
    public void loadQushiData(List<Object> data, JSONArray points) {
        callPage("loadQushiData", new JSONArray(data), points);
    }

    /**
     * @param data [["yyyy-MM-dd HH:mm:ss", 值]…]
     * @param band [下限, 正常下限, 正常上限, 上限]，全部时段时为 0 或 null
     * @param timeType 1..4 = 1/3/7/30 天
     * @param tomorrowDate 所选日期的下一天 yyyy-MM-dd
     */
    public void loadLineData(JSONArray data, JSONArray band, int timeType, String tomorrowDate) {
        callPage("loadLineData", data, band, timeType, tomorrowDate);
    }

    /** @param data 3 个 {"value", "name"}，没有数据时为空数组 */
    public void loadDoughnutData(JSONArray data) {
        callPage("loadDoughnutData", data);
    }

    /**
     * Puts each argument into one JSON array and runs "function.apply(null,[...])", so every
     * element becomes one JavaScript argument in the same order. For example, callPage("f", 2,
     * "x") runs javascript:f.apply(null,[2,"x"]);, and a JSONArray argument arrives as a nested
     * array.
     */
    private void callPage(String function, Object... args) {
        JSONArray arguments = new JSONArray();
        for (Object arg : args) {
            arguments.put(arg);
        }
        // % 只会出现在 JSON 字符串里，写成 \u0025，免得 javascript: 地址被按百分号解码
        webView.loadUrl("javascript:" + function + ".apply(null," + arguments.toString().replace("%", "\\u0025") + ");");
    }

}
