/*
 * Hosts the follow-up patient lists and switches among unfinished, finished and quit lists with a
 * radio group. initVariables puts an unfinished-list fragment into llayout_taskCallList as soon as
 * the layout is set. Each change of the checked button then calls showFragment, which replaces the
 * container's fragment with a new instance of the chosen list.
 */
package com.norrifen.yhd.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.BaseFragment;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.fragment.TaskFinishListFragment;
import com.norrifen.yhd.fragment.TaskQuitListFragment;
import com.norrifen.yhd.fragment.TaskUnFinishListFragment;

/**
 * 活动-回访患者列表
 */
public class TaskCallActivity extends FrameActivity {
	private ImageView iv_back;
	private RadioGroup rg_taskCallTypeChange;
	
	/**
	 * A FragmentTransaction can be committed only once, so a new one is begun for every switch and
	 * stored here.
	 */
	private FragmentTransaction transaction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskcall);
		
		//初始化变量
		initVariables();
		//初始化控件
		initViews();
		//初始化控件监听器
		initListeners();
	}
	
	private void showFragment() {
		BaseFragment fg = null;
		switch (rg_taskCallTypeChange.getCheckedRadioButtonId()) {
		//* *************未完成*********** *//
		case R.id.rb_taskCallType_unfinish:
			fg = new TaskUnFinishListFragment();
			break;
		//* *************完成*********** *//
		case R.id.rb_taskCallType_finish:
			fg = new TaskFinishListFragment();
			break;
		//* *************退出*********** *//
		case R.id.rb_taskCallType_quit:
			fg = new TaskQuitListFragment();
			break;
		// When no button is checked (the id is then -1), the unfinished list is shown.
		default:
			fg = new TaskUnFinishListFragment();
			break;
		}
		// replace removes the previous fragment, and each switch builds a new fragment, so a
		// list's state is not kept between switches.
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.llayout_taskCallList, fg);
		// Does not throw if the activity state was already saved, though the switch may then be
		// lost when the state is restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * @Description: 显示默认的未完成列表fragment
	 */
	@Override
	public void initVariables() {
		super.initVariables();
		// Runs after setContentView, so the container already exists; the radio group has not been
		// looked up yet, so the default is chosen here without reading it.
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.llayout_taskCallList, new TaskUnFinishListFragment());
		transaction.commitAllowingStateLoss();
	}

	/**
	 * @Description: 初始化控件
	 */
	@Override
	public void initViews() {
		super.initViews();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rg_taskCallTypeChange = (RadioGroup) findViewById(R.id.rg_taskCallTypeChange);
	}
	
	/**
	 * @Description: 初始化监听器
	 */
	@Override
	public void initListeners() {
		super.initListeners();
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rg_taskCallTypeChange.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is ignored; showFragment reads the group's current checked id itself.
				showFragment();
			}
		});
	}
}
