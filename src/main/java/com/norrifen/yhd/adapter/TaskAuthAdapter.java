/*
 * Lists tasks, each row holding the task name and a nested list of that task's patients. Each time
 * a row is bound, the nested list gets a fresh `TaskSickAdapter` over the task's patients.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.model.ModelTask;
import com.norrifen.yhd.view.ListViewForScrollView;

import java.util.List;

public class TaskAuthAdapter extends AdapterBase{

	public TaskAuthAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShouQuanHolder sqHolder = null;
		if (convertView == null){
			sqHolder = new ShouQuanHolder();
			convertView = View.inflate(getContext(), R.layout.layout_listitem_taskwait_shouquan, null);
			sqHolder.tvTaskName = (TextView) convertView.findViewById(R.id.tv_taskName);
			sqHolder.lvShouQuan = (ListViewForScrollView) convertView.findViewById(R.id.lv_taskShouQuan);
			convertView.setTag(sqHolder);
		} else {
			sqHolder = (ShouQuanHolder) convertView.getTag();
		}
		
		ModelTask model = (ModelTask) getList().get(position);
		sqHolder.tvTaskName.setText(model.getTaskName());
		// With a null or empty patient list the nested list is emptied, so a recycled row keeps
		// no patients of the task it showed before.
		if(!(model.getPatients() == null || model.getPatients().size() == 0)){
			// The nested list is tagged with the task id in both branches. A recycled row
			// therefore always carries the id of the task it now shows, and code that reads the
			// tag gets the current task.
			sqHolder.lvShouQuan.setTag(model.getTaskId());
			sqHolder.lvShouQuan.setAdapter(new TaskSickAdapter(getContext(), model.getPatients()));
		} else {
			sqHolder.lvShouQuan.setTag(model.getTaskId());
			sqHolder.lvShouQuan.setAdapter(null);
		}
		
		return convertView;
	}

	static class ShouQuanHolder {
		TextView tvTaskName;
		ListViewForScrollView lvShouQuan;
	}
}
