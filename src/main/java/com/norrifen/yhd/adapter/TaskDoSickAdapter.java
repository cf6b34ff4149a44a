/*
 * Shows patients as rows with an avatar, a name and a checkbox. Each checkbox's state comes from a
 * per-position override map, falling back to a default flag. The default is true unless the
 * three-argument constructor supplies another value.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.model.ModelPatient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskDoSickAdapter extends AdapterBase{
	/**
	 * Keyed by list position, not by patient, so an override stays with its position if the list
	 * is reordered or changed; a missing key means the row uses isCheck.
	 */
	public Map<Integer,Boolean> map = new HashMap<Integer,Boolean>();
	private boolean isCheck = true;
	public TaskDoSickAdapter(Context context, List lists) {
		super(context, lists);
	}
	
	public TaskDoSickAdapter(Context context, List lists, boolean isCheck) {
		super(context, lists);
		this.isCheck = isCheck;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(getContext(), R.layout.layout_listitem_tasksick, null);
			holder.ivSickIcon = (ImageView)convertView.findViewById(R.id.iv_taskSickIcon);
			holder.tvSickName = (TextView)convertView.findViewById(R.id.tv_taskSickName);
			holder.cbxCB     = (CheckBox)convertView.findViewById(R.id.cbx_taskSickCB);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		ModelPatient patient = (ModelPatient)getList().get(position);
		imageLoader.displayImage(patient.getImgUrl(), holder.ivSickIcon, CustomApplication.getIconImageOptions(patient.getSex()));
		holder.tvSickName.setText(patient.getName());
		// For example, with isCheck false and map holding only {2: true}, row 2 is checked and
		// every other row is unchecked.
		holder.cbxCB.setChecked(map.get(position)==null?isCheck:map.get(position));
		holder.cbxCB.setOnTouchListener(null);
		return convertView;
	}
	
	static class Holder{
		ImageView ivSickIcon;
		TextView  tvSickName;
		CheckBox  cbxCB;
	}
}
