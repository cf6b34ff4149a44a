/*
 * Lists the call records of one call task. Each row shows the call's start time, formatted as
 * "yyyy.MM.dd HH:mm" from a long value, and the call's duration followed by " 秒" (seconds).
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.model.ModelTaskCallDetail;
import com.norrifen.yhd.utils.DateTools;

import java.util.List;

public class TaskCallCallListAdapter extends AdapterBase{

	public TaskCallCallListAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null){
			holder = new Holder();
			convertView = View.inflate(getContext(), R.layout.layout_listitem_taskcall_calllist, null);
			holder.tv_taskCallItemDate = (TextView) convertView.findViewById(R.id.tv_taskCallItemDate);
			holder.tv_taskCallItemTime = (TextView) convertView.findViewById(R.id.tv_taskCallItemTime);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		ModelTaskCallDetail.RecordEntity model = (ModelTaskCallDetail.RecordEntity) getList().get(position);
		// Date and time appear together with minute precision. The long value is converted by
		// `DateTools.transferLongToDate`.
		holder.tv_taskCallItemDate.setText(DateTools.transferLongToDate("yyyy.MM.dd HH:mm", model.getStartTime()));
		// The duration is printed as stored with the seconds unit appended. For example, 75
		// becomes "75 秒".
		holder.tv_taskCallItemTime.setText(model.getDuration() + " 秒");
		
		return convertView;
	}

	static class Holder {
		TextView tv_taskCallItemDate;
		TextView tv_taskCallItemTime;
	}
}
