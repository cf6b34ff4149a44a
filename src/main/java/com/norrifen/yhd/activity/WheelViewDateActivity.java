/*
 * Shows year, month and day wheels limited to the span from the minDate to the maxDate extra, and
 * returns the chosen date. initDateData builds dateMap as year to month to day strings, and the
 * list getters return its keys sorted as numbers. Changing the year or month rebuilds the month
 * and day adapters through changeDateData, which keeps the remembered mMonth and mDay where they
 * still exist. initVariables builds the adapters that bindData attaches, and initViews must run
 * before initListeners. Confirm returns "year.month.day" under "date".
 */
package com.norrifen.yhd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.AbstractWheelTextAdapter;
import com.norrifen.yhd.utils.DateTools;
import com.norrifen.yhd.wheelview.OnWheelChangedListener;
import com.norrifen.yhd.wheelview.OnWheelScrollListener;
import com.norrifen.yhd.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WheelViewDateActivity extends FrameActivity implements View.OnClickListener {
	
	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;
	
	private TimeTextAdapter adaYear;
	private TimeTextAdapter adaMonth;
	private TimeTextAdapter adaDay;
	
	private ArrayList<String> listYear;
	private ArrayList<String> listMonth;
	private ArrayList<String> listDay;
	
	private String minDate;
	private String maxDate;
	
	private TextView btnSure;
	private TextView btnCancel;
	private TextView tv_title;
	private String title;
	private String date;
	
	/**
	 * Defaults used only if parsing the date fails; mYear is set only in initVariables, while
	 * mMonth and mDay also follow the wheels.
	 */
	private int mYear = 2016;
	private int mMonth = 1;
	private int mDay = 1;
	
	//日期map
	private Map<String, Map<String, List<String>>> dateMap = new HashMap<String, Map<String, List<String>>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_wheelview_date);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	
	@Override
	public void initVariables() {
		title = getIntent().getStringExtra("title");
		date = getIntent().getStringExtra("date");
		minDate = getIntent().getStringExtra("minDate");
		maxDate = getIntent().getStringExtra("maxDate");
		
		// A missing or short date defaults to today, or to 50 years back when isSR is set. Values
		// of 8 or 9 characters get "01" appended, so "2016年05月" becomes "2016-05-01" after the
		// replacements below; a whole date such as "2016.05.17" is kept.
		if(date == null || date.length() < 8){
			date = getIntent().getBooleanExtra("isSR", false) ? DateTools.getFormatDateAddYear(DateTools.getCurrentDate() , -50) : DateTools.getCurrentDate();
		}else if(date.length() >= 8 && date.length() < 10){
			date = date+"01";
		}
		
		date = date.replace(".", "-").replace("/", "-").replace("年", "-").replace("月", "-").replace("日", "-");
		
		// Plain string order matches date order only because all three values are zero-padded
		// "yyyy-MM-dd"; minDate and maxDate must be non-null.
		if(date.compareTo(minDate)<0){
			date = minDate;
		}else if(date.compareTo(maxDate)>0){
			date = maxDate;
		}
		// Fields are read at fixed positions; if a parse fails the trace is printed and the
		// remaining fields keep earlier values.
		try {
			mYear = Integer.parseInt(date.substring(0, 4));
			mMonth = Integer.parseInt(date.substring(5, 7));
			mDay = Integer.parseInt(date.substring(8, 10));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Must come before the list getters, which read dateMap.
		initDateData(minDate, maxDate);
		
		listYear = (ArrayList<String>) getListYear();
		listMonth = (ArrayList<String>) getListMonth(mYear+"");
		listDay = (ArrayList<String>) getListDay(mYear+"", mMonth+"");
		
		// Indices are offsets from each list's first entry. With minDate "2010-03-15" and date
		// "2010-05-20", the year index is 0, months start at "03" so the month index is 2, and
		// May's days start at "01" so the day index is 19.
		adaYear = new TimeTextAdapter(this, listYear, mYear - Integer.parseInt(minDate.substring(0, 4)));
		adaMonth = new TimeTextAdapter(this, listMonth, mMonth - Integer.parseInt(listMonth.get(0)));
		adaDay = new TimeTextAdapter(this, listDay, mDay - Integer.parseInt(listDay.get(0)));
	}
	
	@Override
	public void initViews() {
		btnSure = (TextView)findViewById(R.id.btn_myinfo_sure2);
		btnCancel = (TextView)findViewById(R.id.btn_myinfo_cancel);
		tv_title = (TextView)findViewById(R.id.tv_title);
		wvYear = (WheelView)findViewById(R.id.wv_address_province1);
		wvMonth = (WheelView)findViewById(R.id.wv_address_province2);
		wvDay = (WheelView)findViewById(R.id.wv_address_province3);
		
		wvYear.setVisibleItems(3);
		wvMonth.setVisibleItems(3);
		wvDay.setVisibleItems(3);
	}
	
	@Override
	public void initListeners() {
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
    	
		// The year comes straight from wvYear inside changeDateData, so only the dependent wheels
		// need rebuilding.
		wvYear.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setTextviewSize((String) adaYear.getItemText(wheel.getCurrentItem()), adaYear);
				changeDateData();
			}
		});
		
    	wvYear.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				setTextviewSize((String) adaYear.getItemText(wheel.getCurrentItem()), adaYear);
				changeDateData();
			}
		});
    	
    	wvMonth.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setTextviewSize((String) adaMonth.getItemText(wheel.getCurrentItem()), adaMonth);
				// Stored before changeDateData so the rebuilt month wheel can return to this
				// month.
				mMonth = Integer.parseInt(listMonth.get(wvMonth.getCurrentItem()));	//赋值
				changeDateData();
			}
		});
    	
    	wvMonth.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				setTextviewSize((String) adaMonth.getItemText(wheel.getCurrentItem()), adaMonth);
				mMonth = Integer.parseInt(listMonth.get(wvMonth.getCurrentItem()));	//赋值
				changeDateData();
			}
		});
    	
    	wvDay.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setTextviewSize((String) adaDay.getItemText(wheel.getCurrentItem()), adaDay);
				// Day changes affect no other wheel, so only mDay is recorded.
				mDay = Integer.parseInt(listDay.get(wvDay.getCurrentItem()));	//赋值
			}
		});
    	
    	wvDay.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				setTextviewSize((String) adaDay.getItemText(wheel.getCurrentItem()), adaDay);
				mDay = Integer.parseInt(listDay.get(wvDay.getCurrentItem()));	//赋值
			}
		});
	}
	
	@Override
	public void bindData() {
		tv_title.setText(title);
		// Hiding the day wheel does not change the result; getConfirmNumber still appends wvDay's
		// current day.
		wvDay.setVisibility(getIntent().getBooleanExtra("hasDay", true) ? View.VISIBLE : View.GONE);
		
		wvYear.setViewAdapter(adaYear);
		wvMonth.setViewAdapter(adaMonth);
		wvDay.setViewAdapter(adaDay);
		
		// Same offsets as the adapters' current indices in initVariables, so highlight and
		// position agree.
		wvYear.setCurrentItem(mYear - Integer.parseInt(minDate.substring(0, 4)));
		wvMonth.setCurrentItem(mMonth - Integer.parseInt(listMonth.get(0)));
		wvDay.setCurrentItem(mDay - Integer.parseInt(listDay.get(0)));
	}
	
	private class TimeTextAdapter extends AbstractWheelTextAdapter {
		ArrayList<String> list = new ArrayList<String>();
		
		protected TimeTextAdapter(Context context, ArrayList<String> list, int currentIndex) {
			// Sizes 24 and 14 match the fixed sizes in setTextviewSize.
			super(context, R.layout.item_birth_year, 0, currentIndex, 24, 14);
			this.list = list; 
			setItemTextResource(R.id.tempValue);
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}
		@Override
		public int getItemsCount() {
			return list.size();
		}
		@Override
		protected CharSequence getItemText(int index) {
			return list.get(index) + "";
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消
		case R.id.btn_myinfo_cancel:
			// No setResult here, so the caller gets RESULT_CANCELED.
			finish();
			break;
		// 确定
		case R.id.btn_myinfo_sure2:
			Intent intent = new Intent();
			// Sent with result code 1, e.g. "2016.05.17".
			intent.putExtra("date", getConfirmNumber());
			setResult(1, intent);
			finish();
			break;
		}
	}
	
	public void setTextviewSize(String curriteItemText, TimeTextAdapter adapter){
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for(int i=0; i<size; i++){
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			
			if(curriteItemText.equals(currentText)){
				textvew.setTextSize(24);
			}else{
				textvew.setTextSize(14);
			}

		}
	}
	
	/**
	 * dateMap is a HashMap, so key order is unspecified; this sorts by numeric value, turning
	 * "10","02","01" into "01","02","10".
	 */
	Comparator<String> sort = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			int one = Integer.parseInt(lhs);
			int two = Integer.parseInt(rhs);
			return one > two ? 1 : one < two ? -1 : 0;
		}
	};
	
	private String getConfirmNumber(){
		String s = "";
		try {
			// Any exception here, such as an index outside a list, leaves the result as "".
			s = listYear.get(wvYear.getCurrentItem())+"."+listMonth.get(wvMonth.getCurrentItem())+"."+listDay.get(wvDay.getCurrentItem());
		} catch (Exception e) {
		}
		return s;
	}
	
	private void changeDateData(){
		listMonth = (ArrayList<String>) getListMonth(listYear.get(wvYear.getCurrentItem()));
		
		int i = mMonth - 1;
		int sm;
		// Clamps the remembered month into the new year's range. If mMonth is 2 and the months run
		// "05" to "12", sm is 0; if mMonth is 11 and they run "01" to "08", sm is 7. Otherwise the
		// offset works because months are consecutive.
		if(mMonth < Integer.parseInt(listMonth.get(0))){
			sm = 0;
		}else if(mMonth > Integer.parseInt(listMonth.get(listMonth.size()-1))){
			sm = listMonth.size()-1;
		}else{
			sm = mMonth - Integer.parseInt(listMonth.get(0));
		}
		// A fresh adapter per change; the listeners read the adaMonth field, so they use the new
		// one.
		adaMonth = new TimeTextAdapter(this, listMonth, sm);
		wvMonth.setViewAdapter(adaMonth);
		wvMonth.setCurrentItem(sm);
		
		// Uses the month just selected at sm, not the old mMonth.
		listDay = (ArrayList<String>) getListDay(listYear.get(wvYear.getCurrentItem()), listMonth.get(wvMonth.getCurrentItem()));
		
		int id = mDay - 1;
		int sd;
		// mDay 31 in a month ending at "30" selects the last index. mDay itself stays 31, so
		// returning to a 31-day month selects 31 again.
		if(mDay < Integer.parseInt(listDay.get(0))){
			sd = 0;
		}else if(mDay > Integer.parseInt(listDay.get(listDay.size()-1))){
			sd = listDay.size()-1;
		}else{
			sd = mDay - Integer.parseInt(listDay.get(0));
		}
		
		adaDay = new TimeTextAdapter(this, listDay, sd);
		wvDay.setViewAdapter(adaDay);
		wvDay.setCurrentItem(sd);
	}
	
	private List<String> getListDay(String year, String month){
		// Map keys are two-digit months, so "5" becomes "05"; the year must be a key of dateMap.
		if(month.length() == 1){
			month = "0"+month;
		}
		List<String> listDay = new ArrayList<String>();
		listDay.addAll(dateMap.get(year).get(month));
		Collections.sort(listDay, sort);
		
		return listDay;
	}
	
	private List<String> getListMonth(String year){
		List<String> listMonth = new ArrayList<String>();
		listMonth.addAll(dateMap.get(year).keySet());
		Collections.sort(listMonth, sort);
		
		return listMonth;
	}
	
	private List<String> getListYear(){
		List<String> listYear = new ArrayList<String>();
		listYear.addAll(dateMap.keySet());
		Collections.sort(listYear, sort);
		
		return listYear;
	}
	
	private void initDateData(String minDate, String maxDate){
		// Both bounds must be at least ten characters, with year, month and day at fixed
		// positions.
		int minYear = Integer.parseInt(minDate.substring(0, 4));
		int minMonth = Integer.parseInt(minDate.substring(5, 7));
		int minDay = Integer.parseInt(minDate.substring(8, 10));
		
		int maxYear = Integer.parseInt(maxDate.substring(0, 4));
		int maxMonth = Integer.parseInt(maxDate.substring(5, 7));
		int maxDay = Integer.parseInt(maxDate.substring(8, 10));
		
		for (int y = minYear; y <= maxYear; y++) {
			//设置月份
			int monthMin;
			// Only the first year starts at minMonth and only the last stops at maxMonth; a
			// single-year span applies both.
			if(y == minYear){
				monthMin = minMonth;
			}else{
				monthMin = 1;
			}
			int monthMax;
			if(y == maxYear){
				monthMax = maxMonth;
			}else{
				monthMax = 12;
			}
			
			//设置月份和日
			Map<String, List<String>> mapMonth = new HashMap<String, List<String>>();
			//设置月
			for (int m = monthMin; m <= monthMax; m++) {
				//设置日
				int dayMax;
				int dayMin;
				String dayMaxStr;
				if(m < 10){
					dayMaxStr = y+"-0"+m;
				}else{
					dayMaxStr = y+"-"+m;
				}
				//判断最大日期
				if (y == maxYear && m == monthMax) {
					dayMax = maxDay;
				} else{
					dayMax = DateTools.getDaysOfCurMonth(dayMaxStr);
				}
				//判断最小日期
				if(y == minYear && m == monthMin){
					dayMin = minDay;
				}else{
					dayMin = 1;
				}
				
				List<String> listDay = new ArrayList<String>();
				
				// Days are zero-padded to match the "01" style used for month keys.
				for (int d = dayMin; d <= dayMax; d++) {
					if(d < 10){
						listDay.add("0"+d);
					}else{
						listDay.add(d+"");
					}
				}
				if(m < 10){
					mapMonth.put("0"+m, listDay);
				}else{
					mapMonth.put(m+"", listDay);
				}
			}
			dateMap.put(y+"", mapMonth);
		}
	}
	
}
