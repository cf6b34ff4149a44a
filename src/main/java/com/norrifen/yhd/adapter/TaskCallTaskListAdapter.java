/*
 * Binds each task of a completed task-call record to a two-line row: a fixed label with the task's
 * creation date, and the task name. TaskCallFinishAdapter creates it on every bind with the
 * record's task list, so its items are ModelTaskCallDetail.TaskEntity objects.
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

public class TaskCallTaskListAdapter extends AdapterBase{
	
	public TaskCallTaskListAdapter(Context context, List lists) {
		super(context, lists);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null) {
			holder = new Holder();
			convertView = View.inflate(getContext(), R.layout.layout_listitem_taskcall_tasklist, null);
			holder.tv_taskCallItemDate = (TextView) convertView.findViewById(R.id.tv_taskCallItemDate);
			holder.tv_taskCallItemDesc = (TextView) convertView.findViewById(R.id.tv_taskCallItemDesc);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		ModelTaskCallDetail.TaskEntity entity = (ModelTaskCallDetail.TaskEntity) getList().get(position);
		// The creation time is formatted with a month.day pattern only, so no year is shown; the
		// result is wrapped in parentheses after the label.
		holder.tv_taskCallItemDate.setText("任务  ("+DateTools.transferLongToDate("MM.dd", entity.getTaskCreateTime())+")");
		holder.tv_taskCallItemDesc.setText(entity.getTaskName());
		return convertView;
	}
	
	static class Holder{
		TextView tv_taskCallItemDate,tv_taskCallItemDesc;
	}
}
