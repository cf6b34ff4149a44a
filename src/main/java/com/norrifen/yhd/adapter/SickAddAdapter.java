/*
 * Lists ModelPatient rows with avatar, name, mobile and three badges, plus an action area whose
 * look and click behaviour follow addStyle. While addStyle is 0, tapping the area shows a shared
 * loading dialog and calls SMAsyncUtils.addPastient with the patient's mobile. On success the
 * callback sets addStyle to 1, stores the returned id, saves the patient and its last-seen time to
 * the database, opens SickDetailActivity with the patient and finishes the hosting
 * SickAddActivity. The failure callback only dismisses the dialog. addStyle is one value for the
 * whole adapter, so it switches every row at once.
 */
package com.norrifen.yhd.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.SickAddActivity;
import com.norrifen.yhd.activity.SickDetailActivity;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.utils.DBUtils;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;
import com.norrifen.yhd.view.RoundImageView;

import java.util.List;

public class SickAddAdapter extends AdapterBase {
	static class Holder {
		RoundImageView ivSickIcon;
		TextView tvSickName;
		TextView tvSickNum;

		TextView tvAddResult;
		RelativeLayout relayout_sickItemResult;
		ImageView badgeNew;
		ImageView badgeGZ;
		ImageView badgePlan;
	}

	/**
	 * 0 means rows offer the add action; any other value shows the added label with no click
	 * listener.
	 */
	private int addStyle;

	/**
	 * Created once in the constructor and shared by every row's click handler.
	 */
	private Dialog mDialogLoading;

	public SickAddAdapter(Context context, List list) {
		super(context, list);
		setAddStyle(0);
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(getContext(),
				getContext().getResources().getString(R.string.data_loading));
	}

	public int getAddStyle() {
		return addStyle;
	}

	/**
	 * Setting the style redraws every visible row, since getView reads it for each one.
	 */
	public void setAddStyle(int addStyle) {
		this.addStyle = addStyle;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(getContext(), R.layout.layout_listitem_sicksearch, null);
			holder.ivSickIcon = (RoundImageView) convertView.findViewById(R.id.iv_sickItemIcon);
			holder.tvSickName = (TextView) convertView.findViewById(R.id.tv_sickItemName);
			holder.tvSickNum = (TextView) convertView.findViewById(R.id.tv_sickItemNum);
			holder.tvAddResult = (TextView) convertView.findViewById(R.id.tv_sickItemResult);
			holder.relayout_sickItemResult = (RelativeLayout) convertView.findViewById(R.id.relayout_sickItemResult);

			holder.badgeNew = (ImageView) convertView.findViewById(R.id.iv_sickItemBadgeNew);
			holder.badgeGZ = (ImageView) convertView.findViewById(R.id.iv_sickItemBadgeGZ);
			holder.badgePlan = (ImageView) convertView.findViewById(R.id.iv_sickItemBadgePlan);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final ModelPatient patient = (ModelPatient) getList().get(position);

		// The man icon is used when sex equals "男", otherwise the woman icon; it shows until
		// imageLoader delivers the remote image.
		holder.ivSickIcon.setImageResource("男".equals(patient.getSex()) ? R.drawable.icon_man_icon
				: R.drawable.icon_woman_iconp);
        imageLoader.displayImage(patient.getImgUrl(),holder.ivSickIcon,
                CustomApplication.getIconImageOptions(patient.getSex()));
		holder.tvSickName.setText(patient.getName());
		holder.tvSickNum.setText(patient.getMobile());

		// A badge is shown only for a value of exactly 1 and is set GONE otherwise, so a recycled
		// row never keeps a badge from another patient.
		holder.badgeNew.setVisibility(patient.getIsNewUser() == 1 ? View.VISIBLE : View.GONE);
		holder.badgeGZ.setVisibility(patient.getSpecialAttention() == 1 ? View.VISIBLE : View.GONE);
		holder.badgePlan.setVisibility(patient.getMedicinePlanUpdated() == 1 ? View.VISIBLE : View.GONE);

		// Both branches set background, text, padding and listener, because a recycled row may
		// carry the other state.
		if (addStyle == 0) {
			holder.tvAddResult.setBackgroundResource(R.drawable.icon_rectangle71);
			holder.tvAddResult.setText("添加");
			// dp2px(10) on the left, top and bottom only; the right edge keeps zero padding.
			holder.relayout_sickItemResult.setPadding(dp2px(10), dp2px(10), 0, dp2px(10));
			holder.relayout_sickItemResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows the dialog only if it is not already showing, so repeated taps do not
					// show it again.
					if (null != mDialogLoading && !mDialogLoading.isShowing()) {
						mDialogLoading.show();
					}
					SMAsyncUtils.addPastient(getContext(), patient.getMobile(),
							new SMAsyncUtils.SMAsyncCallBackObject() {
								@Override
								public void doCallBack(Object obj) {
									setAddStyle(1);
									// The success callback's object is cast to String, so
									// addPastient must deliver the new id as a String.
									patient.setPatientId((String) obj);
									patient.setIsNewUser(0);
									// The patient is saved first, and then the last-seen time is
									// set to the current time and written in a second database
									// call.
									DBUtils.savePatient2DB(patient);
									patient.setPatientLastSee(System.currentTimeMillis());
									DBUtils.updatePatientLastSee2DB(patient);

									Bundle bundle = new Bundle();
									bundle.putSerializable("sick", patient);
									Intent intent = new Intent(getContext(), SickDetailActivity.class);
									intent.putExtra("data", bundle);
									// The detail screen starts, and then the context is cast to
									// SickAddActivity and finished; any other context type throws
									// ClassCastException at that cast.
									getContext().startActivity(intent);

									((SickAddActivity) getContext()).finish();
									if (null != mDialogLoading && mDialogLoading.isShowing()) {
										mDialogLoading.dismiss();
									}
								}
							}, new SMAsyncUtils.SMAsyncCallBack() {
								@Override
								public void doCallBack() {
									if (null != mDialogLoading && mDialogLoading.isShowing()) {
										mDialogLoading.dismiss();
									}
								}
							});
				}
			});
		} else {
			holder.tvAddResult.setBackgroundColor(Color.TRANSPARENT);
			holder.tvAddResult.setText("已添加");
			holder.relayout_sickItemResult.setPadding(0, 0, 0, 0);
			holder.relayout_sickItemResult.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * Converts density-independent pixels to pixels with the screen's display metrics and
	 * truncates: 10 dp at density 1.5 gives 15 px, and 3 dp at 1.5 gives 4.5, truncated to 4.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources()
				.getDisplayMetrics());
	}
}
