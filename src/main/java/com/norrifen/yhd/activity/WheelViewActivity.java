/*
 * Shows one wheel picker whose values are built from the intent extras and returns the chosen text
 * to the caller. initVariables must run before initViews, because the adapter and the starting
 * index both read arrProvinces, which setListData fills from doserange and eatRule. Both wheel
 * listeners keep strProvince equal to the centred item and call setTextviewSize to enlarge it.
 * Confirm returns strProvince under "value" with result code 1; cancel sets RESULT_OK with no
 * data.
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
import com.norrifen.yhd.wheelview.OnWheelChangedListener;
import com.norrifen.yhd.wheelview.OnWheelScrollListener;
import com.norrifen.yhd.wheelview.WheelView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class WheelViewActivity extends FrameActivity{
	
	private TextView tv_title;
	private TextView tv_wv_desc;
	private WheelView wvProvince;
	private TextView btnSure;
	private TextView btnCancel;
	private AddressTextAdapter provinceAdapter;
	private ArrayList<String> arrProvinces;
	
	/**
	 * Holds the text that confirm sends back; getProvinceItem sets it before any scroll, so
	 * confirming at once returns the initial or first value.
	 */
	private String strProvince = "1";
	/**
	 * Text sizes for the centred item (maxsize) and every other item (minsize); both go to the
	 * adapter and to setTextviewSize.
	 */
	private int maxsize = 24;
	private int minsize = 14;
	private String title;
	private String desc;
	private String initValue;
	private int eatRule;
	private String doserange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_wheelview);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	
	@Override
	public void initVariables() {
		super.initVariables();
		arrProvinces = new ArrayList<String>();
		title = getIntent().getStringExtra("title");
		desc = getIntent().getStringExtra("desc");
		initValue = getIntent().getStringExtra("initValue");
		eatRule=getIntent().getIntExtra("eatRule", 0);
		doserange=getIntent().getStringExtra("doserange");
	// Fills arrProvinces here so the list exists before initViews builds the adapter from it.
	setListData(eatRule,doserange);
	}
	
	@Override
	public void initViews() {
		super.initViews();
		wvProvince = (WheelView)findViewById(R.id.wv_address_province2);
		btnSure = (TextView)findViewById(R.id.btn_myinfo_sure2);
		btnCancel = (TextView)findViewById(R.id.btn_myinfo_cancel);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_wv_desc = (TextView)findViewById(R.id.tv_wv_desc);
		if(title != null && !"".equals(title)){
			tv_title.setText(title);
		}
		if(desc != null && !"".equals(desc)){
			tv_wv_desc.setText(desc);
		}
		
		// getProvinceItem runs twice with the same input, so the adapter's current item and the
		// wheel's position agree.
		provinceAdapter = new AddressTextAdapter(this, arrProvinces, getProvinceItem(initValue), maxsize, minsize);
		
		wvProvince.setVisibleItems(3);
		wvProvince.setViewAdapter(provinceAdapter);
		wvProvince.setCurrentItem(getProvinceItem(initValue));
	
		// Fires while the wheel moves; the scrolling listener below repeats the same update once
		// it settles.
		wvProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String)provinceAdapter.getItemText(wheel.getCurrentItem());
				strProvince = currentText;
				setTextviewSize(currentText, provinceAdapter);
			}
		});
		wvProvince.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String)provinceAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, provinceAdapter);
				strProvince = currentText;
			}
		});
		
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("value", strProvince);
				// Callers tell confirm from cancel by result code: 1 with a "value" extra here,
				// RESULT_OK without data on cancel.
				setResult(1, intent);
				finish();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	@Override
	public void initListeners() {
		super.initListeners();
	}
	
	@Override
	public void bindData() {
		super.bindData();
		
	}
	
	/**
	 * Reads the list by reference, so the item count is the list's size at each call; item text
	 * goes into R.id.tempValue of the item_birth_year layout.
	 */
	private class AddressTextAdapter extends AbstractWheelTextAdapter {
		ArrayList<String> list;
		
		protected AddressTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
			super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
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
	
	/**
	 * 
	 * @param province 地区名称
	 * @return item索引
	 */
	public int getProvinceItem(String province){
		// Linear search for the first equal entry. With ["1","2","3"], "2" returns 1 and sets
		// strProvince to "2"; "9" falls back to index 0 and "1". An empty list makes get(0) throw
		// IndexOutOfBoundsException.
		int sum = arrProvinces.size();
		int provinceIndex = 0;
		boolean noprovince = true;
		for(int i = 0; i < sum; i++){
			if (province.equals(arrProvinces.get(i))) {
				noprovince = false;
				// provinceIndex equals i here, since it grew by one on each earlier miss.
				strProvince = arrProvinces.get(provinceIndex);
				break;
			}else{
				provinceIndex++;
			}
		}
		if(noprovince){
			strProvince = arrProvinces.get(0);
			provinceIndex = 0;
		}
		return provinceIndex;
	}
	
	/**
	 * Compares by text, so every cached view whose text equals the current item gets maxsize, not
	 * just the centred one.
	 */
	public void setTextviewSize(String curriteItemText, AddressTextAdapter adapter){
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for(int i=0; i<size; i++){
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			
			if(curriteItemText.equals(currentText)){
				textvew.setTextSize(maxsize);
			}else{
				textvew.setTextSize(minsize);
			}

		}
	}
	
	//处理数据分成的是整数还是小数
	private void setListData(int eatRule,String doserange){
	// Whole steps of 1 from min to max inclusive; "1-3" gives "1","2","3", or "1.0","2.0","3.0"
	// unless the isInt extra is 1. A doserange without "-" makes strs[1] throw.
	if(eatRule==0){
		String[]strs=doserange.split("-");
		int minValue=Integer.parseInt(strs[0]);
		int maxValue=Integer.parseInt(strs[1]);
		int i = minValue;
		while(i<=maxValue){
			if( 1 == getIntent().getIntExtra("isInt", 0)){
				arrProvinces.add(i + "");
			}else{
				arrProvinces.add((i+0.0f)+"");
			}
		
			i++;
		}
	
	}else if(eatRule==1){
		// Steps of 0.5 exactly represent in float, so "1-2" lists "1.0","1.5","2.0" with no drift.
		String[]strs=doserange.split("-");
		float minValue=Float.parseFloat(strs[0]);
		float maxValue=Float.parseFloat(strs[1]);
		float i = minValue;
		while(Float.compare(i, maxValue)<=0){
			arrProvinces.add(i+"");
		
			i=i+0.5f;
		}
	}else if(eatRule==2){
		String[]strs=doserange.split("-");
		float minValue=Float.parseFloat(strs[0]);
		float maxValue=Float.parseFloat(strs[1]);
		// "0.5-1.2" becomes tenths 5 to 12, which lists "0.5" through "1.2", eight items.
		int i = Math.round(minValue * 10);
		while(i <= Math.round(maxValue * 10)){
			// Steps over whole tenths, so no float error adds up and the top value is listed;
			// "##0.0" gives one decimal with a point in every locale, e.g. "1.0", "1.1", "1.2".
			DecimalFormat fnum  =   new  DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));
			String dd=fnum.format(i / 10.0);
		
		arrProvinces.add(dd);
		
			i++;
		}
	}else if(eatRule==3){
		String[]strs=doserange.split("-");
		int minValue=Integer.parseInt(strs[0]);
		int maxValue=Integer.parseInt(strs[1]);
		
		int i =minValue;
		// Steps of 30: "0-100" gives 0, 30, 60, 90; max is listed only when it lies on the step.
		while(i<=maxValue){
			arrProvinces.add(i+"");
			
			i=i+30;
		}
	}else if(eatRule==4){
		String[]strs=doserange.split("-");
		int minValue=Integer.parseInt(strs[0]);
		int maxValue=Integer.parseInt(strs[1]);
		
		int i =minValue;
		// Steps of 25: "0-100" gives 0, 25, 50, 75, 100. Any eatRule other than 0 to 4 leaves the
		// list empty.
		while(i<=maxValue){
			arrProvinces.add(i+"");
			
			i=i+25;
		}
	}
	
	}
	

}
