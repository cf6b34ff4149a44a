/*
 * About screen showing the application's label and a version line. Back is the only interaction,
 * and nothing is read from the intent, so initVariables is not called.
 */
package com.norrifen.yhd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.utils.AppUtil;

/**
 * 类描述: 关于，应用名称和版本
 */
public class GuanYuActivity extends FrameActivity {

	private TextView tvBack;
	private TextView tvAppName;
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guan_yu_activity);
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initViews() {
		tvBack = (TextView) findViewById(R.id.tv_guanYuBack);
		tvAppName = (TextView) findViewById(R.id.tv_guanYuAppName);
		tvVersion = (TextView) findViewById(R.id.tv_guanYuVersion);
	}

	@Override
	public void initListeners() {
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void bindData() {
		// loadLabel gives the label declared for the application, so the title follows the
		// manifest rather than a fixed string.
		tvAppName.setText(getApplicationInfo().loadLabel(getPackageManager()));
		// Shows "版本 " followed by whatever AppUtil.getVersion returns.
		tvVersion.setText("版本 " + AppUtil.getVersion(this));
	}

}
