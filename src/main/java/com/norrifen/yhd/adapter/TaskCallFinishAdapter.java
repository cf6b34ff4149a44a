/*
 * Binds each completed task-call record to a list row: its finish date, the first task's memo, and
 * two nested lists, one of the record's tasks and one of its call records. Each bind builds new
 * TaskCallTaskListAdapter and TaskCallCallListAdapter instances from the record's data. An
 * optional click listener set through setDoCallListener drives a per-row action button. The row
 * position is stored as that button's tag, so one shared listener can tell the rows apart.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.model.ModelTaskCallDetail;
import com.norrifen.yhd.utils.DateTools;

import java.util.List;

public class TaskCallFinishAdapter extends AdapterBase {
	
	/**
	 * Shared by every row's action button; while it is null the button is hidden.
	 */
	private View.OnClickListener listener;

	public TaskCallFinishAdapter(Context context, List lists) {
		super(context, lists);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(getContext(), R.layout.layout_listitem_taskcall_finish, null);
			holder.tv_taskCallDetail_taskTime = (TextView) convertView.findViewById(R.id.tv_taskCallDetail_taskTime);
			holder.tv_taskCallDetail_taskMemo = (TextView) convertView.findViewById(R.id.tv_taskCallDetail_taskMemo);
			holder.tv_taskCallDetail_callList_top = (TextView) convertView.findViewById(R.id.tv_taskCallDetail_callList_top);
			holder.lv_taskCallDetail_taskList = (ListView) convertView.findViewById(R.id.lv_taskCallDetail_taskList);
			holder.lv_taskCallDetail_callList = (ListView) convertView.findViewById(R.id.lv_taskCallDetail_callList);
			holder.tv_taskCallDetail_doCall = (TextView) convertView.findViewById(R.id.tv_taskCallDetail_doCall);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		ModelTaskCallDetail model = (ModelTaskCallDetail) getList().get(position);
		holder.tv_taskCallDetail_taskTime.setText(DateTools.transferLongToDate("MM.dd", model.getFinishTime())+"  完成任务");
	    holder.lv_taskCallDetail_taskList.setAdapter(new TaskCallTaskListAdapter(getContext(), model.getTasks()));
		holder.lv_taskCallDetail_callList.setAdapter(new TaskCallCallListAdapter(getContext(), model.getRecords()));
		// The call-list header is hidden when the record has no call records, so an empty nested
		// list shows no title.
		holder.tv_taskCallDetail_callList_top.setVisibility(model.getRecords().size() == 0 ? View.GONE : View.VISIBLE);
		// Only the first task's memo is shown, so each record must hold at least one task; an
		// empty task list makes get(0) throw.
		holder.tv_taskCallDetail_taskMemo.setText(model.getTasks().get(0).getTaskMemo());
		
		holder.tv_taskCallDetail_doCall.setTag(position);
		holder.tv_taskCallDetail_doCall.setOnClickListener(listener);
		// Visibility is set on every bind because a recycled row keeps whatever an earlier bind
		// left on it.
		holder.tv_taskCallDetail_doCall.setVisibility(listener==null?View.GONE:View.VISIBLE);
		return convertView;
	}
	
	/**
	 * Takes effect only for rows bound after this call, since getView reads the field at bind
	 * time.
	 */
	public void setDoCallListener(View.OnClickListener listener){
		this.listener = listener;
	}
	
	static class Holder{
		TextView tv_taskCallDetail_taskMemo,tv_taskCallDetail_taskTime,tv_taskCallDetail_doCall,tv_taskCallDetail_callList_top;
		ListView lv_taskCallDetail_taskList,lv_taskCallDetail_callList;
	}
}
