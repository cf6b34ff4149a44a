/*
 * Swaps four record fragments in one container as the radio group selection changes. Each fragment
 * is created once and receives the launching intent's patientId as its argument. changeFragment
 * keeps mCurFragment pointing at the visible fragment. A fragment is added the first time it is
 * chosen and is hidden or shown afterwards, so it stays in the manager rather than being
 * recreated.
 */
package com.norrifen.yhd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.fragment.CeLiangJiLuLieBiaoFragment;
import com.norrifen.yhd.fragment.CeLiangJiLuQuShiTuFragment;
import com.norrifen.yhd.fragment.CeLiangJiLuQuXianTuFragment;
import com.norrifen.yhd.fragment.CeLiangJiLuTuBiaoFragment;

public class QuanBuXueTangLiShi2 extends FrameActivity {
	private RadioGroup rg_selector;
	private ImageView iv_ce_liang_ji_lu_return;
	private Fragment mFragmentLieBiao;
	private Fragment mFragmentTuBiao;
	private Fragment mFragmentQuXianTu;
	private Fragment mFragmentQuShiTu;
	/**
	 * Null until the first changeFragment call, which tells changeFragment there is nothing to
	 * hide.
	 */
	private Fragment mCurFragment;
	private String patientId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_quan_bu_xue_tang_li_shi2);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		super.initVariables();
		mCurFragment = null;
		patientId = getIntent().getStringExtra("patientId");
		mFragmentLieBiao = new CeLiangJiLuLieBiaoFragment();
		mFragmentTuBiao = new CeLiangJiLuTuBiaoFragment();
		mFragmentQuXianTu = new CeLiangJiLuQuXianTuFragment();
		mFragmentQuShiTu = new CeLiangJiLuQuShiTuFragment();
		// One Bundle carrying patientId is set as the arguments of all four fragments.
		Bundle arg = new Bundle();
		arg.putString("patientId", patientId);
		mFragmentLieBiao.setArguments(arg);
		mFragmentTuBiao.setArguments(arg);
		mFragmentQuXianTu.setArguments(arg);
		mFragmentQuShiTu.setArguments(arg);
	}

	@Override
	public void initViews() {
		super.initViews();
		rg_selector = (RadioGroup) findViewById(R.id.rg_selector);
		iv_ce_liang_ji_lu_return = (ImageView) findViewById(R.id.iv_ce_liang_ji_lu_return);
	}

	@Override
	public void initListeners() {
		super.initListeners();

		// Shows the initial fragment before the listener is registered, so the first view does not
		// depend on a checked-change event.
		changeFragment(R.id.rb_tu_biao);

		rg_selector
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						changeFragment(checkedId);
					}
				});
		iv_ce_liang_ji_lu_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void bindData() {
		super.bindData();
	}

	/**
	 * checkedId must be one of the four button ids. Choosing the fragment already visible does
	 * nothing.
	 */
	private void changeFragment(int checkedId) {
		Fragment toFragment = null;
		switch (checkedId) {
		case R.id.rb_lie_biao:
			toFragment = mFragmentLieBiao;
			break;
		case R.id.rb_tu_biao:
			toFragment = mFragmentTuBiao;
			break;
		case R.id.rb_qu_xian_tu:
			toFragment = mFragmentQuXianTu;
			break;
		case R.id.rb_qu_shi_tu:
			toFragment = mFragmentQuShiTu;
			break;
		}
		if (mCurFragment != toFragment) {
			if (mCurFragment == null) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				if (!toFragment.isAdded()) {
					fragmentTransaction.add(R.id.relayout_content, toFragment);
				} else {
					fragmentTransaction.show(toFragment);
				}
				// commitAllowingStateLoss lets the transaction run even after state has been
				// saved, at the risk of the change being dropped on restore.
				fragmentTransaction.commitAllowingStateLoss();
			} else {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				if (!toFragment.isAdded()) {
					fragmentTransaction.hide(mCurFragment).add(
							R.id.relayout_content, toFragment);
				} else {
					fragmentTransaction.hide(mCurFragment).show(toFragment);
				}
				fragmentTransaction.commitAllowingStateLoss();
			}
			mCurFragment = toFragment;
		}
	}

	/**
	 * An empty body without the super call writes nothing to outState, so fragment and view state
	 * are not saved for recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
}
