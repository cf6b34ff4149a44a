/*
 * Static helpers with no shared state except the fixed weekday names. The helpers read device and
 * app facts, name weekdays and size a ListView.
 */
package com.norrifen.yhd.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 常用工具: device and app facts sent with the login, and small helpers for the screens.
 */
public class CommonTools {

	/**
	 * Index 0 is 周一, so day d (1 is Monday) maps to WEEK[d-1]. This order is not the Sunday-first
	 * order used in DateTools.
	 */
	private static final String[] WEEK = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	/** 手机型号和系统版本 */
	public static String getMobileInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
	}

	/** 应用的版本名 */
	public static String getAppVisionName(Context context) {
		try {
			// Flags 0 asks for the basic package info only, and versionName is part of that info.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
			throw new IllegalStateException(e);
		}
	}

	/** 设备的IMEI, "" without the permission or a telephony device */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// tm is null when the device offers no telephony service.
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * 重复周期: the weekdays (1 周一 … 7 周日) named in repeatTypes, in week order, or 每天 when
	 * all seven are. Other values (the 0 padding) are left out.
	 */
	public static String getChongFuZhouQi(int[] repeatTypes) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		// The outer loop over the days sets the output order. For example, {3,1,0,0,0,0,0} gives
		// "周一、周三" with count 2.
		for (int day = 1; day <= 7; day++) {
			for (int repeatType : repeatTypes) {
				if (repeatType == day) {
					sb.append(count++ == 0 ? "" : "、").append(WEEK[day - 1]);
					// The break counts each day once, so a day listed twice is neither written
					// twice nor counted twice toward 7.
					break;
				}
			}
		}
		// Only an array that holds every day from 1 to 7 reaches count 7. An empty or all-zero
		// array gives "".
		return count == 7 ? "每天" : sb.toString();
	}

	/** 把ListView的高度设为所有行的高度之和, for a list inside a scrolling page */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A new row view is made for each position, and measure(0,0) passes UNSPECIFIED for
			// both sides, so each row reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers only sit between rows, so there are count-1 of them. For example, 3 rows of 50
		// with a divider of 2 give 154, and an empty adapter gives 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
