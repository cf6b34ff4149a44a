/*
 * Shows five checkboxes for choosing a patient group, pre-checks the one whose name matches the
 * "fenzu" string passed in, and returns the chosen group to the caller. Each row and its checkbox
 * go through onClick to changeCheck with the same zero-based index. changeCheck leaves only that
 * box checked and, after a short pause, finishes with the group name and its position. Positions
 * are offset by one against the sickgroup_str array, whose first entry has no checkbox.
 */
package com.norrifen.yhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;

/**
 * 类描述：病患分组修改
 */
public class SickFenZuActivity extends FrameActivity implements View.OnClickListener{

	private ImageView ivBack;
	/**
	 * Row i and cbxs[i] both stand for groups[i + 1].
	 */
	private RelativeLayout[] relayoutGroup = new RelativeLayout[5];
	private CheckBox[] cbxs = new CheckBox[5];
	
	private String fenzuStr;
	private String[] groups;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sickchangegroup);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		fenzuStr = getIntent().getBundleExtra("data").getString("fenzu");
		groups = getResources().getStringArray(R.array.sickgroup_str);
	}

	@Override
	public void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_sickChangeGroupBack);
		
		relayoutGroup[0] = (RelativeLayout) findViewById(R.id.relayout_sickChangeGroup1);
		relayoutGroup[1] = (RelativeLayout) findViewById(R.id.relayout_sickChangeGroup2);
		relayoutGroup[2] = (RelativeLayout) findViewById(R.id.relayout_sickChangeGroup3);
		relayoutGroup[3] = (RelativeLayout) findViewById(R.id.relayout_sickChangeGroup4);
		relayoutGroup[4] = (RelativeLayout) findViewById(R.id.relayout_sickChangeGroup5);
		
		cbxs[0] = (CheckBox) findViewById(R.id.cbx_sickChangeGroup1);
		cbxs[1] = (CheckBox) findViewById(R.id.cbx_sickChangeGroup2);
		cbxs[2] = (CheckBox) findViewById(R.id.cbx_sickChangeGroup3);
		cbxs[3] = (CheckBox) findViewById(R.id.cbx_sickChangeGroup4);
		cbxs[4] = (CheckBox) findViewById(R.id.cbx_sickChangeGroup5);
	}

	@Override
	public void initListeners() {
		ivBack.setOnClickListener(this);
		
		for (int i = 0; i < relayoutGroup.length; i++) {
			relayoutGroup[i].setOnClickListener(this);
		}
		for (int i = 0; i < cbxs.length; i++) {
			cbxs[i].setOnClickListener(this);
		}
	}

	@Override
	public void bindData() {
		// Entry 0 is skipped, so checkbox i - 1 reflects groups[i]. If fenzuStr equals groups[3],
		// only cbxs[2] ends up checked; if it matches nothing, every box stays unchecked.
		for (int i = 0; i < groups.length; i++) {
			if (i == 0) {
				continue;
			} else {
				cbxs[i - 1].setChecked(false);
				if (groups[i].equals(fenzuStr)) {
					cbxs[i - 1].setChecked(true);
				}
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sickChangeGroupBack:
			finish();
			break;
		case R.id.relayout_sickChangeGroup5:
		case R.id.cbx_sickChangeGroup5:
			changeCheck(4);
			break;

		case R.id.relayout_sickChangeGroup4:
		case R.id.cbx_sickChangeGroup4:
			changeCheck(3);
			break;
			
		case R.id.relayout_sickChangeGroup3:
		case R.id.cbx_sickChangeGroup3:
			changeCheck(2);
			break;
			
		case R.id.relayout_sickChangeGroup2:
		case R.id.cbx_sickChangeGroup2:
			changeCheck(1);
			break;
			
		case R.id.relayout_sickChangeGroup1:
		case R.id.cbx_sickChangeGroup1:
			changeCheck(0);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * A click on a checkbox toggles it before this runs, so clearing all boxes and then checking
	 * this one keeps exactly one checked. A checked box cannot be unchecked by clicking it.
	 */
	private void changeCheck(final int index) {
		for (int i = 0; i < cbxs.length; i++) {
			cbxs[i].setChecked(false);
		}
		cbxs[index].setChecked(true);
		
		// The 200 ms delay lets the new check show before the screen closes. For index 2 the
		// result carries "fenzu" = groups[3] and "index" = 3. The launching intent is reused, so
		// its own extras go back with the result.
		pHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = getIntent();
				intent.putExtra("fenzu", groups[index + 1]);
				intent.putExtra("index", index + 1);
				setResult(RESULT_OK, intent);
				finish();
			}
		}, 200);
	}
	
}
