/*
 * Binds each ModelMeiRiYongYaoShiJian in the list to a row showing its time, its quantity followed
 * by the unit given at construction, and a reminder label. All rows share the same unit.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.model.ModelMeiRiYongYaoShiJian;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 每日用药时间: one row per daily dose, with its time, quantity and unit, and whether it is
 * reminded (alert 1).
 */
public class YongYaoFangAnMeiShiYongYaoShiJianAdapter extends AdapterBase {
	private String unit;

	public YongYaoFangAnMeiShiYongYaoShiJianAdapter(Context context,
			List<ModelMeiRiYongYaoShiJian> list, String unit) {
		super(context, list);
		this.unit = unit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_listitem_mei_ri_yong_yao_shi_jian, parent, false);
		}
		ModelMeiRiYongYaoShiJian model = (ModelMeiRiYongYaoShiJian) getList().get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(model.getMeiRiYongYaoShiJian());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(new DecimalFormat("0.##").format(model.getQuantity()) + unit);
		((TextView) convertView.findViewById(android.R.id.summary)).setText(model.getTiXingKaiGuan() == 1 ? "提醒开" : "提醒关");
		return convertView;
	}
}
