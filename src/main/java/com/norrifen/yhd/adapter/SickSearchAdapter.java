/*
 * Shows patient search results as list rows, each with a second line picked by a match code held
 * in a parallel list, `sList`. `setsList` stores the codes and regroups both lists so that codes
 * 0, 1, 2 and 3 come in that order. `getView` then reads the patient and the code at the same
 * position. The patient list must therefore be set first, and the two lists must stay the same
 * length and aligned whenever rows are drawn.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 查询患者Adapter
 */
public class SickSearchAdapter extends AdapterBase{
	/**
	 * One match code per patient, at the same index as in `getList()`. It starts empty, so rows
	 * can only be drawn after `setsList` has supplied the codes.
	 */
	private List<Integer> sList =  new ArrayList<Integer>();

	public SickSearchAdapter(Context context, List list) {
		super(context, list);
	}

	/**
	 * The reference is stored as given, so `sortList` reorders the caller's own list in place.
	 */
	public void setsList(List<Integer> sList) {
		this.sList = sList;
		sortList();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null){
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
		
		ModelPatient model = (ModelPatient) getList().get(position);
		// Sets the default icon before the asynchronous load, so a recycled row does not keep
		// showing the previous patient's picture.
		holder.ivSickIcon.setImageResource(R.drawable.icon_man_icon);
		imageLoader.displayImage(model.getImgUrl(), holder.ivSickIcon, CustomApplication.getIconImageOptions(model.getSex()));
		holder.tvSickName.setText(model.getName());
		
		// Codes 0 and 1 hide the label and show the mobile number in gray. Codes 2 and 3 show a
		// label followed by the record number or archive number in blue.
		if(sList.get(position) == 0 || sList.get(position) == 1){
			holder.tvSickType.setVisibility(View.GONE);
			holder.tvSickNum.setText(model.getMobile());
			holder.tvSickNum.setTextColor(getContext().getResources().getColor(R.color.gray_third));
		} else if(sList.get(position) == 2){
			holder.tvSickType.setVisibility(View.VISIBLE);
			holder.tvSickType.setText("病历号：");
			holder.tvSickNum.setText(model.getMedicalRecordNo());
			holder.tvSickNum.setTextColor(getContext().getResources().getColor(R.color.blue_six));
		} else if(sList.get(position) == 3){
			holder.tvSickType.setVisibility(View.VISIBLE);
			holder.tvSickType.setText("存档编号：");
			holder.tvSickNum.setText(model.getMedicalArchiveNo());
			holder.tvSickNum.setTextColor(getContext().getResources().getColor(R.color.blue_six));
		}
		
		// Each badge is shown only when its flag is exactly 1.
		holder.badgeNew.setVisibility(model.getIsNewUser() == 1 ? View.VISIBLE : View.GONE);
		holder.badgeGZ.setVisibility(model.getSpecialAttention() == 1 ? View.VISIBLE : View.GONE);
		holder.badgePlan.setVisibility(model.getMedicinePlanUpdated() == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}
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
	 * Makes four passes, one per code, so each group keeps its original relative order. For
	 * example, codes [2,0,3,0] with patients [p0,p1,p2,p3] become patients [p1,p3,p0,p2] and codes
	 * [0,0,2,3]. Any entry whose code is not 0 to 3 is dropped from both lists.
	 */
	private void sortList(){
		List sortedList = new ArrayList();
		List<Integer> sortedSList = new ArrayList<Integer>();
		
		for (int i = 0; i < getList().size(); i++) {
			if(sList.get(i) == 0) {
				sortedList.add(getList().get(i));
				sortedSList.add(0);
			}
		}
		for (int i = 0; i < getList().size(); i++) {
			if(sList.get(i) == 1) {
				sortedList.add(getList().get(i));
				sortedSList.add(1);
			}
		}
		
		for (int i = 0; i < getList().size(); i++) {
			if(sList.get(i) == 2){
				sortedList.add(getList().get(i));
				sortedSList.add(2);
			}
		}
		for (int i = 0; i < getList().size(); i++) {
			if(sList.get(i) == 3){
				sortedList.add(getList().get(i));
				sortedSList.add(3);
			}
		}
		// Both results are built before either list is cleared, because the loops read `sList` and
		// `getList()` by index.
		getList().clear();
		getList().addAll(sortedList);
		sList.clear();
		sList.addAll(sortedSList);
	}
}
