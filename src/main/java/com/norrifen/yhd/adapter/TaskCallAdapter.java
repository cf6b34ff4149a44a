/*
 * Lists call tasks, each with an icon, a name and an action label. A date-and-weekday header is
 * shown on a row only when that date differs from the previous item's date. Same-day calls are
 * grouped under one header only if they sit next to each other in the list.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.model.ModelTaskCall;
import com.norrifen.yhd.utils.DateTools;
import com.norrifen.yhd.view.RoundImageView;

import java.util.Calendar;
import java.util.List;

public class TaskCallAdapter extends AdapterBase{

	public TaskCallAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null){
			holder = new Holder();
			convertView = View.inflate(getContext(), R.layout.layout_listitem_taskcall, null);
			holder.iv_taskCallItemIcon = (RoundImageView) convertView.findViewById(R.id.iv_taskCallItemIcon);
			holder.tv_taskCallItemTime = (TextView) convertView.findViewById(R.id.tv_taskCallItemTime);
			holder.tv_taskCallItemName = (TextView) convertView.findViewById(R.id.tv_taskCallItemName);
			holder.tv_taskCallItemDesc = (TextView) convertView.findViewById(R.id.tv_taskCallItemDesc);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		ModelTaskCall model = (ModelTaskCall) getList().get(position);
		imageLoader.displayImage(model.getImgUrl(), holder.iv_taskCallItemIcon, CustomApplication.getIconImageOptions(model.getSex()));
		String nTime = DateTools.transferLongToDate("yyyy-MM-dd", model.getStatusTime());
		// Joins the date and the weekday with two spaces, for example "2020-01-06  周一". Both this
		// row and the previous one are built the same way, so they can be compared as strings.
		nTime = nTime + "  " + getWeekDayName(nTime);
		holder.tv_taskCallItemTime.setText(nTime);
		// Visibility is reset first, because a recycled row may have been hidden for an earlier
		// position.
		holder.tv_taskCallItemTime.setVisibility(View.VISIBLE);
		// The first row always shows its header. Any later row hides it when its date string
		// equals the previous item's.
		if (position > 0){
			String oTime = DateTools.transferLongToDate("yyyy-MM-dd", ((ModelTaskCall)getList().get(position - 1)).getStatusTime());
			oTime = oTime + "  " + getWeekDayName(oTime);
			if (nTime.equals(oTime)){
				holder.tv_taskCallItemTime.setVisibility(View.GONE);
			}
		}
		holder.tv_taskCallItemName.setText(model.getName());
		// Status 0 shows the call action "去打电话". Any other status shows "查看记录" to view the record.
		holder.tv_taskCallItemDesc.setText(model.getStatus() == 0 ? "去打电话" : "查看记录");
		
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Maps the `Calendar` weekday constant for the date to its Chinese short name. If the value
	 * matches none of the constants, it falls back to "周几".
	 */
	private String getWeekDayName(String date){
		String weekDay = "周几";
		switch (DateTools.getDayOfWeek(date)) {
		case Calendar.SUNDAY:
			weekDay = "周日";
			break;
		case Calendar.MONDAY:
			weekDay = "周一";
			break;
		case Calendar.TUESDAY:
			weekDay = "周二";
			break;
		case Calendar.WEDNESDAY:
			weekDay = "周三";
			break;
		case Calendar.THURSDAY:
			weekDay = "周四";
			break;
		case Calendar.FRIDAY:
			weekDay = "周五";
			break;
		case Calendar.SATURDAY:
			weekDay = "周六";
			break;
		}
		return weekDay;
	}
	
	static class Holder {
		RoundImageView iv_taskCallItemIcon;
		TextView tv_taskCallItemTime;
		TextView tv_taskCallItemName;
		TextView tv_taskCallItemDesc;
	}
}
