/*
 * Shows a patient's target history as six lists, one per section, each with a row that expands it
 * to the full history or collapses it back to three entries. bindData fetches the latest history
 * into the shared model, and showData2View builds one adapter over each of the model's six lists.
 * getMoreHistory then edits those same lists in place and asks the handler to refresh. The handler
 * is created with the activity, so it runs its messages on the main thread. Message 10001 builds
 * and binds the adapters; message 10002 refreshes all six. So 10001 must be handled before any
 * 10002, and the model must be loaded before any expand or collapse.
 */
package com.norrifen.yhd.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.adapter.TargetHistoryAdapter;
import com.norrifen.yhd.model.ModelBgTargetHistory;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 控糖目标历史记录
 */
public class SickKongTangMuBiaoLiShiActivity extends FrameActivity implements
		View.OnClickListener {

	/**
	 * One loading dialog serves both the first load and every expand request. Each request shows
	 * it if it is not already showing, and both callbacks dismiss it.
	 */
	private Dialog mDialogLoading;
	/**
	 * Taken from the "data" bundle of the intent. It falls back to an empty string when the bundle
	 * or key is missing.
	 */
	private String patientId;
	/**
	 * Kept invisible from bindData until showData2View runs, so sections are not shown before data
	 * arrives.
	 */
	private LinearLayout llayout_allShow;
	/**
	 * Set by the first load's callback and then shared. The six history lists are read from it,
	 * and getMoreHistory mutates them in place.
	 */
	private ModelBgTargetHistory model;

	private ListView lv_xtmbls_kongfu;

	private LinearLayout llayout_kongfu_more;
	private ListView lv_xtmbls_canqian;
	private LinearLayout llayout_canqian_more;
	private ListView lv_xtmbls_canhou;
	private LinearLayout llayout_canhou_more;
	private ListView lv_xtmbls_shuiqian;
	private LinearLayout llayout_shuiqian_more;
	private ListView lv_xtmbls_suiji;
	private LinearLayout llayout_suiji_more;
	private ListView lv_xtmbls_thxhdb;
	private LinearLayout llayout_thxhdb_more;
	private TextView tv_kongfu_more;
	private TextView tv_canqian_more;
	private TextView tv_canhou_more;
	private TextView tv_shuiqian_more;
	private TextView tv_suiji_more;
	private TextView tv_thxhdb_more;
	private ImageView iv_back;
	private CheckBox cbx_kongfu_more;
	private CheckBox cbx_canqian_more;
	private CheckBox cbx_canhou_more;
	private CheckBox cbx_shuiqian_more;
	private CheckBox cbx_suiji_more;
	private CheckBox cbx_thxhdb_more;

	/**
	 * All six adapters are null until showData2View creates them on message 10001.
	 */
	private TargetHistoryAdapter fsBgTargets;
	private TargetHistoryAdapter bmBgTargets;
	private TargetHistoryAdapter amBgTargets;
	private TargetHistoryAdapter bbBgTargets;
	private TargetHistoryAdapter jcBgTargets;
	private TargetHistoryAdapter hbBgTargets;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:
				showData2View();
				break;
			case 10002:
				// The message does not say which section changed, so every adapter is notified.
				fsBgTargets.notifyDataSetChanged();
				bmBgTargets.notifyDataSetChanged();
				amBgTargets.notifyDataSetChanged();
				bbBgTargets.notifyDataSetChanged();
				jcBgTargets.notifyDataSetChanged();
				hbBgTargets.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kongtangmubiao_lishi);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void initVariables() {
		try {
			// getBundleExtra returns null when there is no "data" extra, so the
			// NullPointerException lands in the catch.
			patientId = getIntent().getBundleExtra("data").getString("patientId");
		} catch (Exception e) {
			patientId = "";
		}
	}

	@Override
	public void initViews() {
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(mContext, this.getResources().getString(R.string.data_loading));

		llayout_allShow = (LinearLayout) findViewById(R.id.llayout_allShow);

		iv_back = (ImageView) findViewById(R.id.iv_back);

		lv_xtmbls_kongfu = (ListView) findViewById(R.id.lv_xtmbls_kongfu);
		llayout_kongfu_more = (LinearLayout) findViewById(R.id.llayout_kongfu_more);
		tv_kongfu_more = (TextView) findViewById(R.id.tv_kongfu_more);
		cbx_kongfu_more = (CheckBox) findViewById(R.id.cbx_kongfu_more);

		lv_xtmbls_canqian = (ListView) findViewById(R.id.lv_xtmbls_canqian);
		llayout_canqian_more = (LinearLayout) findViewById(R.id.llayout_canqian_more);
		tv_canqian_more = (TextView) findViewById(R.id.tv_canqian_more);
		cbx_canqian_more = (CheckBox) findViewById(R.id.cbx_canqian_more);

		lv_xtmbls_canhou = (ListView) findViewById(R.id.lv_xtmbls_canhou);
		llayout_canhou_more = (LinearLayout) findViewById(R.id.llayout_canhou_more);
		tv_canhou_more = (TextView) findViewById(R.id.tv_canhou_more);
		cbx_canhou_more = (CheckBox) findViewById(R.id.cbx_canhou_more);

		lv_xtmbls_shuiqian = (ListView) findViewById(R.id.lv_xtmbls_shuiqian);
		llayout_shuiqian_more = (LinearLayout) findViewById(R.id.llayout_shuiqian_more);
		tv_shuiqian_more = (TextView) findViewById(R.id.tv_shuiqian_more);
		cbx_shuiqian_more = (CheckBox) findViewById(R.id.cbx_shuiqian_more);

		lv_xtmbls_suiji = (ListView) findViewById(R.id.lv_xtmbls_suiji);
		llayout_suiji_more = (LinearLayout) findViewById(R.id.llayout_suiji_more);
		tv_suiji_more = (TextView) findViewById(R.id.tv_suiji_more);
		cbx_suiji_more = (CheckBox) findViewById(R.id.cbx_suiji_more);

		lv_xtmbls_thxhdb = (ListView) findViewById(R.id.lv_xtmbls_thxhdb);
		llayout_thxhdb_more = (LinearLayout) findViewById(R.id.llayout_thxhdb_more);
		tv_thxhdb_more = (TextView) findViewById(R.id.tv_thxhdb_more);
		cbx_thxhdb_more = (CheckBox) findViewById(R.id.cbx_thxhdb_more);
	}

	@Override
	public void initListeners() {
		iv_back.setOnClickListener(this);
		llayout_kongfu_more.setOnClickListener(this);
		llayout_canqian_more.setOnClickListener(this);
		llayout_canhou_more.setOnClickListener(this);
		llayout_shuiqian_more.setOnClickListener(this);
		llayout_suiji_more.setOnClickListener(this);
		llayout_thxhdb_more.setOnClickListener(this);
	}

	@Override
	public void bindData() {
		// The dialog is only shown when it is not already showing.
		if (mDialogLoading != null && !mDialogLoading.isShowing())
			mDialogLoading.show();
		// Hidden here and only made visible by showData2View, which runs only after a successful
		// response.
		llayout_allShow.setVisibility(View.INVISIBLE);
		SMAsyncUtils.getLatestBgTargetHistory(mContext, patientId, new SMAsyncUtils.SMAsyncCallBackObject() {

					@Override
					public void doCallBack(Object obj) {
						// The view is only shown when both isSuccess is true and the error code is
						// 0. Any other result only dismisses the dialog and leaves the sections
						// hidden.
						model=(ModelBgTargetHistory) obj;
						if (model.isSuccess() && model.getError()==0) {
							handler.sendEmptyMessage(10001);
						}
						if (mDialogLoading != null
								&& mDialogLoading.isShowing()) {
							mDialogLoading.dismiss();
						}
					}
				}, new SMAsyncUtils.SMAsyncCallBack() {

					// This callback gets no result and only dismisses the dialog, so the sections
					// stay hidden when it is the one invoked.
					@Override
					public void doCallBack() {
						if (mDialogLoading != null
								&& mDialogLoading.isShowing()) {
							mDialogLoading.dismiss();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The checkbox in each row holds that section's expanded state. For example, on a first
		// click on the kongfu row it goes from unchecked to checked, the label becomes 收起, and
		// getMoreHistory(1, true) fetches the full list. A second click unchecks it, restores the
		// label and calls getMoreHistory(1, false) to trim the list. The six rows pass type codes
		// 1 to 6 in section order.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.llayout_kongfu_more:
			cbx_kongfu_more.setChecked(!cbx_kongfu_more.isChecked());
			tv_kongfu_more.setText(cbx_kongfu_more.isChecked() ? "收起"
					: "查看更多历史记录");
			getMoreHistory(1, cbx_kongfu_more.isChecked());
			break;
		case R.id.llayout_canqian_more:
			cbx_canqian_more.setChecked(!cbx_canqian_more.isChecked());
			tv_canqian_more.setText(cbx_canqian_more.isChecked() ? "收起"
					: "查看更多历史记录");
			getMoreHistory(2, cbx_canqian_more.isChecked());
			break;
		case R.id.llayout_canhou_more:
			cbx_canhou_more.setChecked(!cbx_canhou_more.isChecked());
			tv_canhou_more.setText(cbx_canhou_more.isChecked() ? "收起"
					: "查看更多历史记录");
			getMoreHistory(3, cbx_canhou_more.isChecked());
			break;
		case R.id.llayout_shuiqian_more:
			cbx_shuiqian_more.setChecked(!cbx_shuiqian_more.isChecked());
			tv_shuiqian_more.setText(cbx_shuiqian_more.isChecked() ? "收起"
					: "查看更多历史记录");
			getMoreHistory(4, cbx_shuiqian_more.isChecked());
			break;
		case R.id.llayout_suiji_more:
			cbx_suiji_more.setChecked(!cbx_suiji_more.isChecked());
			tv_suiji_more.setText(cbx_suiji_more.isChecked() ? "收起"
					: "查看更多历史记录");
			getMoreHistory(5, cbx_suiji_more.isChecked());
			break;
		case R.id.llayout_thxhdb_more:
			cbx_thxhdb_more.setChecked(!cbx_thxhdb_more.isChecked());
			tv_thxhdb_more.setText(cbx_thxhdb_more.isChecked() ? "收起"
					: "查看更多历史记录");
			getMoreHistory(6, cbx_thxhdb_more.isChecked());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Type 1 to 6 selects the fs, bm, am, bb, jc or hb list, in the same order as the six list
	 * views. When isMore is true it requests that type's history from the server. When it is false
	 * it trims the list locally to its first three entries, with no request.
	 */
	private void getMoreHistory(final int type,boolean isMore){
		if (isMore) {
			if (mDialogLoading != null && !mDialogLoading.isShowing())
				mDialogLoading.show();
			SMAsyncUtils.getBgTargetHistory(mContext, patientId, type,
					new SMAsyncUtils.SMAsyncCallBackObject() {

						@Override
						public void doCallBack(Object obj) {
							// The dialog is dismissed before the result is handled, so a failed
							// cast or bad data does not leave it on screen.
							if (mDialogLoading != null
									&& mDialogLoading.isShowing()) {
								mDialogLoading.dismiss();
							}
							try {
								// The unchecked cast is inside the try, so a result of another
								// type is only printed and leaves the model untouched.
								List<ModelBgTargetHistory.BgTargetsEntity> list = (List<ModelBgTargetHistory.BgTargetsEntity>) obj;
								// A null or empty result leaves the section unchanged and sends no
								// refresh, even though its checkbox already reads as expanded.
								if (null != list && list.size() > 0) {
									switch (type) {
									case 1:
										// The list is refilled with clear and addAll instead of
										// being replaced. No new adapter is built; only
										// notifyDataSetChanged follows.
										model.getFsBgTargets().clear();
										model.getFsBgTargets().addAll(list);
										break;
									case 2:
										model.getBmBgTargets().clear();
										model.getBmBgTargets().addAll(list);
										break;
									case 3:
										model.getAmBgTargets().clear();
										model.getAmBgTargets().addAll(list);
										break;
									case 4:
										model.getBbBgTargets().clear();
										model.getBbBgTargets().addAll(list);
										break;
									case 5:
										model.getJcBgTargets().clear();
										model.getJcBgTargets().addAll(list);
										break;
									case 6:
										model.getHbBgTargets().clear();
										model.getHbBgTargets().addAll(list);
										break;
									default:
										break;
									}
									handler.sendEmptyMessage(10002);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new SMAsyncUtils.SMAsyncCallBack() {

						@Override
						public void doCallBack() {
							if (mDialogLoading != null
									&& mDialogLoading.isShowing()) {
								mDialogLoading.dismiss();
							}
						}
					});
		}else{
			// The first three entries are copied out before the clear, because subList is a view
			// over the original list. With ten entries, indexes 0 to 2 are copied, the list is
			// emptied, and the three are added back.
			List<ModelBgTargetHistory.BgTargetsEntity> list=new ArrayList<ModelBgTargetHistory.BgTargetsEntity>();
			switch (type) {
			case 1:
				list.addAll(model.getFsBgTargets().subList(0, 3));
				model.getFsBgTargets().clear();
				model.getFsBgTargets().addAll(list);
				break;
			case 2:
				list.addAll(model.getBmBgTargets().subList(0, 3));
				model.getBmBgTargets().clear();
				model.getBmBgTargets().addAll(list);
				break;
			case 3:
				list.addAll(model.getAmBgTargets().subList(0, 3));
				model.getAmBgTargets().clear();
				model.getAmBgTargets().addAll(list);
				break;
			case 4:
				list.addAll(model.getBbBgTargets().subList(0, 3));
				model.getBbBgTargets().clear();
				model.getBbBgTargets().addAll(list);
				break;
			case 5:
				list.addAll(model.getJcBgTargets().subList(0, 3));
				model.getJcBgTargets().clear();
				model.getJcBgTargets().addAll(list);
				break;
			case 6:
				list.addAll(model.getHbBgTargets().subList(0, 3));
				model.getHbBgTargets().clear();
				model.getHbBgTargets().addAll(list);
				break;
			default:
				break;
			}
			// The refresh is sent on every collapse, even for a type code outside 1 to 6.
			handler.sendEmptyMessage(10002);
		}
	}

	/**
	 * Runs once per successful load from message 10001. It wraps each of the model's six lists in
	 * its own adapter and binds it to its list view.
	 */
	private void showData2View() {
		llayout_allShow.setVisibility(View.VISIBLE);
		fsBgTargets = new TargetHistoryAdapter(mContext,
				model.getFsBgTargets());
		bmBgTargets = new TargetHistoryAdapter(mContext,
				model.getBmBgTargets());
		amBgTargets = new TargetHistoryAdapter(mContext,
				model.getAmBgTargets());
		bbBgTargets = new TargetHistoryAdapter(mContext,
				model.getBbBgTargets());
		jcBgTargets = new TargetHistoryAdapter(mContext,
				model.getJcBgTargets());
		hbBgTargets = new TargetHistoryAdapter(mContext,
				model.getHbBgTargets());

		// Only the sixth adapter, the one over the hb list, gets setType(1).
		hbBgTargets.setType(1);
		
		lv_xtmbls_kongfu.setAdapter(fsBgTargets);
		lv_xtmbls_canqian.setAdapter(bmBgTargets);
		lv_xtmbls_canhou.setAdapter(amBgTargets);
		lv_xtmbls_shuiqian.setAdapter(bbBgTargets);
		lv_xtmbls_suiji.setAdapter(jcBgTargets);
		lv_xtmbls_thxhdb.setAdapter(hbBgTargets);
		
		// Each row's visibility depends only on the first entry of its list. A hasMore of 0 hides
		// the row, and any other value shows it.
		llayout_kongfu_more.setVisibility(model.getFsBgTargets().get(0)
				.getHasMore() == 0 ? View.GONE : View.VISIBLE);
		llayout_canqian_more.setVisibility(model.getBmBgTargets().get(0)
				.getHasMore() == 0 ? View.GONE : View.VISIBLE);
		llayout_canhou_more.setVisibility(model.getAmBgTargets().get(0)
				.getHasMore() == 0 ? View.GONE : View.VISIBLE);
		llayout_shuiqian_more.setVisibility(model.getBbBgTargets().get(0)
				.getHasMore() == 0 ? View.GONE : View.VISIBLE);
		llayout_suiji_more.setVisibility(model.getJcBgTargets().get(0)
				.getHasMore() == 0 ? View.GONE : View.VISIBLE);
		llayout_thxhdb_more.setVisibility(model.getHbBgTargets().get(0)
				.getHasMore() == 0 ? View.GONE : View.VISIBLE);
	}
}
