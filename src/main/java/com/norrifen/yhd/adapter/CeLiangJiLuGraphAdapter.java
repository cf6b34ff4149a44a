/*
 * StickyListHeaders adapter that shows one row per day from the public records list, with ten
 * columns. Those are a month label, the day, and eight segment values. Each value is coloured by
 * the status that HistDataBloodsugar.statusForChinaStardard gives for its segment and the patient.
 * The month label appears only on the first row and on rows whose month differs from the row
 * above. Every row reports the same header id, so the list has a single sticky header.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.history.HistDataBloodsugar;
import com.norrifen.yhd.model.ModelTestRecordPerDay;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CeLiangJiLuGraphAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {
	private final Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Filled and changed from outside the adapter; callers must call notifyDataSetChanged, or
	 * clear or restore, after changing it.
	 */
	public ArrayList<ModelTestRecordPerDay> records = new ArrayList<ModelTestRecordPerDay>();
	private String patientId;

	public CeLiangJiLuGraphAdapter(Context context, String patientId) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.patientId = patientId;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The holder is kept in the view's tag so recycled rows skip the ten findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.celiangjilu_graph_item,
					parent, false);
			holder.text0 = (TextView) convertView.findViewById(R.id.text0);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.text3 = (TextView) convertView.findViewById(R.id.text3);
			holder.text4 = (TextView) convertView.findViewById(R.id.text4);
			holder.text5 = (TextView) convertView.findViewById(R.id.text5);
			holder.text6 = (TextView) convertView.findViewById(R.id.text6);
			holder.text7 = (TextView) convertView.findViewById(R.id.text7);
			holder.text8 = (TextView) convertView.findViewById(R.id.text8);
			holder.text9 = (TextView) convertView.findViewById(R.id.text9);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ModelTestRecordPerDay md = records.get(position);
		// getTime must hold at least one "-" with a whole number before it. Example: "03-15" gives
		// "3月" here and "15" in text1, because Integer.valueOf drops the leading zero.
		holder.text0.setText(Integer.valueOf(md.getTime().split("-")[0])
				+ "月");
		holder.text1.setText(md.getTime().split("-")[1]);
		holder.text2.setText(md.getValueKongFu());
		holder.text3.setText(md.getValueZaoCanHou());
		holder.text4.setText(md.getValueWuCanQian());
		holder.text5.setText(md.getValueWuCanHou());
		holder.text6.setText(md.getValueWanCanQian());
		holder.text7.setText(md.getValueWanCanHou());
		holder.text8.setText(md.getValueShuiQian());
		holder.text9.setText(md.getValueSuiJi());

		// The segment numbers 1 to 8 follow the column order text2 to text9.
		setTextColor(1, md.getValueKongFu(), holder.text2, patientId);
		setTextColor(2, md.getValueZaoCanHou(), holder.text3, patientId);
		setTextColor(3, md.getValueWuCanQian(), holder.text4, patientId);
		setTextColor(4, md.getValueWuCanHou(), holder.text5, patientId);
		setTextColor(5, md.getValueWanCanQian(), holder.text6, patientId);
		setTextColor(6, md.getValueWanCanHou(), holder.text7, patientId);
		setTextColor(7, md.getValueShuiQian(), holder.text8, patientId);
		setTextColor(8, md.getValueSuiJi(), holder.text9, patientId);

		// The first row always shows its month, since no row above it can share the month.
		if (position == 0) {
			holder.text0.setVisibility(View.VISIBLE);
		}

		// show the month label only where the month changes
		if (position > 0) {
			ModelTestRecordPerDay prevTestRecord = records.get(position - 1);
			String preMonth = prevTestRecord.getTime().split("-")[0];
			// The months are compared as raw strings. Example: "03-14" followed by "03-15" hides
			// the second label, while "04-01" shows it again. Both branches set the visibility, so
			// a recycled row never keeps the previous state.
			if (md.getTime().split("-")[0].equals(preMonth)) {
				holder.text0.setVisibility(View.GONE);
			} else {
				holder.text0.setVisibility(View.VISIBLE);
			}
		}

		return convertView;

	}

	/**
	 * Leaves the colour as it is when value does not parse as a float, for example an empty
	 * string.
	 */
	private void setTextColor(int segemnt, String value, TextView text,
			String patientId) {

		float floatV;
		try {
			floatV = Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return;
		}

		int status = HistDataBloodsugar.statusForChinaStardard(mContext,
				segemnt, floatV, patientId);
		// HIGH_2 to HIGH_4 and LOW_2 are red, HIGH_1 and LOW_1 are yellow and NORMAL is blue. Any
		// other status leaves the colour unchanged, and NORMAL falls into the default case that
		// only breaks.
		switch (status) {
		case HistDataBloodsugar.CXT_VALUE_HIGH_4:
		case HistDataBloodsugar.CXT_VALUE_HIGH_3:
		case HistDataBloodsugar.CXT_VALUE_HIGH_2:
		case HistDataBloodsugar.CXT_VALUE_LOW_2:
			text.setTextColor(mContext.getResources().getColor(R.color.red_jilu));
			break;
		case HistDataBloodsugar.CXT_VALUE_HIGH_1:
		case HistDataBloodsugar.CXT_VALUE_LOW_1:
			text.setTextColor(mContext.getResources().getColor(
					R.color.yellow_jilu));
			break;
		case HistDataBloodsugar.CXT_VALUE_NORMAL:
			text.setTextColor(mContext.getResources().getColor(
					R.color.blue_jilu));
		default:
			break;
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(
					R.layout.celiangjilu_graph_item_head, parent, false);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// A constant id puts every row under one header.
		return 1;
	}

	class HeaderViewHolder {
		TextView text;
	}

	class ViewHolder {
		TextView text0;
		TextView text1;
		TextView text2;
		TextView text3;
		TextView text4;
		TextView text5;
		TextView text6;
		TextView text7;
		TextView text8;
		TextView text9;

	}

	/**
	 * Only refreshes the views; records is not emptied here.
	 */
	public void clear() {
		notifyDataSetChanged();
	}

	public void restore() {
		notifyDataSetChanged();
	}
}
