/*
 * Lists patients with avatar, name, one secondary field chosen by rankStyle and three badges.
 * setRankStyle stores the style and re-sorts the shared list in place through changeSortord, which
 * then notifies the list. getView reads rankStyle to choose whether the secondary field shows the
 * record number, archive number or mobile. The default style is 3, but the list is only sorted
 * when setRankStyle is called.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.view.RoundImageView;

import java.util.Collections;
import java.util.List;

/**
 * 全部
 */
public class SickAllAdapter extends AdapterBase{

	static class Holder {
		RoundImageView ivSickIcon;
		TextView tvSickName;
		TextView tvSickType;
		TextView tvSickNum;

		ImageView badgeNew;
		ImageView badgeGZ;
		ImageView badgePlan;
	}
	
	/**
	 * Styles 0 to 3 are handled. For any other value, changeSortord only notifies and getView
	 * leaves the secondary text as the recycled row had it.
	 */
	private int rankStyle = 3;
	public SickAllAdapter(Context context, List list) {
		super(context, list);
	}
	
	/** 设置排序方式 */
	public void setRankStyle(int style) {
		rankStyle = style;
		changeSortord(rankStyle);
	}
	public int getRankStyle() {
		return rankStyle;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(getContext(), R.layout.layout_listitem_sick, null);
			holder.ivSickIcon = (RoundImageView) convertView.findViewById(R.id.iv_sickItemIcon);
			holder.tvSickName = (TextView) convertView.findViewById(R.id.tv_sickItemName);
			holder.tvSickType = (TextView) convertView.findViewById(R.id.tv_sickItemType);
			holder.tvSickNum = (TextView) convertView.findViewById(R.id.tv_sickItemNum);

			holder.badgeNew = (ImageView) convertView.findViewById(R.id.iv_sickItemBadgeNew);
			holder.badgeGZ = (ImageView) convertView.findViewById(R.id.iv_sickItemBadgeGZ);
			holder.badgePlan = (ImageView) convertView.findViewById(R.id.iv_sickItemBadgePlan);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ModelPatient patient = (ModelPatient) getList().get(position);
		imageLoader.displayImage(patient.getImgUrl(),holder.ivSickIcon,
                CustomApplication.getIconImageOptions(patient.getSex()));
		holder.tvSickName.setText(patient.getName());
		// Styles 0 and 1 show a type label before the number and fall back to a placeholder text
		// when the number is null or empty.
		if (rankStyle == 0) {
			String val = patient.getMedicalRecordNo();
			holder.tvSickType.setVisibility(View.VISIBLE);
			holder.tvSickType.setText("病历号：");
			holder.tvSickNum.setText(val == null || "".equals(val) ? "未填写" : val);
			holder.tvSickNum.setTextColor(getContext().getResources().getColor(R.color.blue_six));
		} else if (rankStyle == 1) {
			String val = patient.getMedicalArchiveNo();
			holder.tvSickType.setVisibility(View.VISIBLE);
			holder.tvSickType.setText("存档编号：");
			holder.tvSickNum.setText(val == null || "".equals(val) ? "未填写" : val);
			holder.tvSickNum.setTextColor(getContext().getResources().getColor(R.color.blue_six));
		} else if (rankStyle == 2 || rankStyle == 3) {
			holder.tvSickType.setVisibility(View.GONE);
			holder.tvSickNum.setText(patient.getMobile());
			holder.tvSickNum.setTextColor(getContext().getResources().getColor(R.color.gray_third));
		}

		holder.badgeNew.setVisibility(patient.getIsNewUser() == 1 ? View.VISIBLE : View.GONE);
		holder.badgeGZ.setVisibility(patient.getSpecialAttention() == 1 ? View.VISIBLE : View.GONE);
		holder.badgePlan.setVisibility(patient.getMedicinePlanUpdated() == 1 ? View.VISIBLE : View.GONE);

		return convertView;
	}
	
	/** 重新排序 */
	private void changeSortord(int rankStyle) {
		if (rankStyle == 0) {
			Collections.sort(getList(), new SickSortByLastSee());
			Collections.sort(getList(), new SickSortByRecordNo());
		} else if (rankStyle == 1) {
			Collections.sort(getList(), new SickSortByLastSee());
			Collections.sort(getList(), new SickSortByArchiveNo());
		} else if (rankStyle == 2) {
			Collections.sort(getList(), new SickSortByLastSee());
			Collections.sort(getList(), new SickSortByName());
		} else if (rankStyle == 3) {
			Collections.sort(getList(), new SickSortByName());
			Collections.sort(getList(), new SickSortByLastSee());
		}
		notifyDataSetChanged();
	}
}
