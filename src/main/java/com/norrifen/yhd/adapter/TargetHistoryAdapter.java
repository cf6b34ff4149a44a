/*
 * Lists past target values with their dates. The unit and comparison sign depend on `type`: 0
 * shows a blood-glucose style "≤ … mmol/L", and 1 shows "< … %". `setType` must be called before
 * the rows are drawn, or before a refresh, for the new format to show.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.model.ModelBgTargetHistory;
import com.norrifen.yhd.utils.DateTools;

import java.util.List;

public class TargetHistoryAdapter extends AdapterBase {
	/**
	 * Defaults to 0. Any value other than 1 uses the mmol/L format.
	 */
	private int type = 0;
	
	public TargetHistoryAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null){
			holder = new Holder();
			convertView = View.inflate(getContext(), R.layout.layout_listitem_ktmbls, null);
			holder.tv_ktmbls_target = (TextView) convertView.findViewById(R.id.tv_ktmbls_target);
			holder.tv_ktmbls_time = (TextView) convertView.findViewById(R.id.tv_ktmbls_time);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		ModelBgTargetHistory.BgTargetsEntity model = (ModelBgTargetHistory.BgTargetsEntity) getList().get(position);
		// The mmol/L text is always set first and overwritten only for type 1. For example, a
		// target of 7.0 gives "≤ 7.0 mmol/L", or "< 7.0 %" when type is 1.
		holder.tv_ktmbls_target.setText("≤ " + model.getTarget() + " mmol/L");
		if(type == 1){
			holder.tv_ktmbls_target.setText("< " + model.getTarget() + " %");
		}
		// The long time value is shown as a date only, formatted as yyyy-MM-dd.
		holder.tv_ktmbls_time.setText(DateTools.transferLongToDate("yyyy-MM-dd", model.getTime()));
		
		return convertView;
	}

	static class Holder {
		TextView tv_ktmbls_target;
		TextView tv_ktmbls_time;
	}
	
	public void setType(int type) {
		this.type = type;
	}
}
