/*
 * A one-column wheel picker over TYPES. The incoming "hzlx" text picks the starting row. The
 * wheel's change and scroll-finish listeners keep currentType in step and enlarge the selected
 * row's text. Sure returns the text and its index; Cancel finishes without a result. The adapter
 * is built from currentType, so initVariables must run before initViews.
 */
package com.norrifen.yhd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.AbstractWheelTextAdapter;
import com.norrifen.yhd.wheelview.OnWheelChangedListener;
import com.norrifen.yhd.wheelview.OnWheelScrollListener;
import com.norrifen.yhd.wheelview.WheelView;

import java.util.ArrayList;

/**
 * 类描述: 选择患者类型，返回 "infoStr"（文字）和 "patientType"（0 未填写, 1 门诊, 2 住院）
 */
public class WheelViewSickTypeActivity extends FrameActivity {

	/** 下标即 patientType */
	private static final String[] TYPES = { "未填写", "门诊患者", "住院患者" };

	private TextView tv_title;
	private WheelView wvType;
	private TextView btnSure;
	private TextView btnCancel;
	private TypeTextAdapter typeAdapter;

	/**
	 * Text sizes handed to the adapter and reused by setTextviewSize: maxsize for the selected
	 * row, minsize for the others.
	 */
	private int maxsize = 24;
	private int minsize = 14;
	/**
	 * Index into TYPES. It stays 0 ("未填写") when hzlx is null or matches no entry.
	 */
	private int currentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_wheelview);
		initVariables();
		initViews();
		initListeners();
	}

	@Override
	public void initVariables() {
		String hzlx = getIntent().getBundleExtra("data").getString("hzlx");
		for (int i = 0; i < TYPES.length; i++) {
			// Exact string match, so "住院患者" gives 2. The entries are distinct, so at most one
			// matches.
			if (TYPES[i].equals(hzlx)) {
				currentType = i;
			}
		}
	}

	@Override
	public void initViews() {
		wvType = (WheelView) findViewById(R.id.wv_address_province2);
		btnSure = (TextView) findViewById(R.id.btn_myinfo_sure2);
		btnCancel = (TextView) findViewById(R.id.btn_myinfo_cancel);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("患者类型");

		// currentType here sets only which row is drawn large at first; after the wheel moves,
		// setTextviewSize does the resizing.
		typeAdapter = new TypeTextAdapter(this, currentType, maxsize, minsize);
		// Three visible rows, which is the whole list.
		wvType.setVisibleItems(3);
		wvType.setViewAdapter(typeAdapter);
		wvType.setCurrentItem(currentType);
	}

	@Override
	public void initListeners() {
		wvType.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Updated from both the change and the scroll-finish events, so it holds the
				// settled row when Sure is pressed.
				currentType = wheel.getCurrentItem();
				setTextviewSize(TYPES[currentType]);
			}
		});
		wvType.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				currentType = wheel.getCurrentItem();
				setTextviewSize(TYPES[currentType]);
			}
		});
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("infoStr", TYPES[currentType]);
				// The index itself is the type code; choosing "住院患者" returns 2.
				intent.putExtra("patientType", currentType);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class TypeTextAdapter extends AbstractWheelTextAdapter {

		protected TypeTextAdapter(Context context, int currentItem, int maxsize, int minsize) {
			// Starts with item text resource 0 and then points it at tempValue, so getItem reads
			// the text view inside item_birth_year.
			super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
			setItemTextResource(R.id.tempValue);
		}

		@Override
		public int getItemsCount() {
			return TYPES.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return TYPES[index];
		}
	}

	/** 选中项字号变大，其余变小 */
	private void setTextviewSize(String currentText) {
		// Only the text views the adapter has built so far. They are matched by text, so after
		// moving to row 1, the view showing "门诊患者" gets maxsize.
		ArrayList<View> arrayList = typeAdapter.getTestViews();
		for (int i = 0; i < arrayList.size(); i++) {
			TextView textView = (TextView) arrayList.get(i);
			textView.setTextSize(currentText.equals(textView.getText().toString()) ? maxsize : minsize);
		}
	}

}
