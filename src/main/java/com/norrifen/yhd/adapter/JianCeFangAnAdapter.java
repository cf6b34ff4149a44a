/*
 * Feeds a sticky-header list with one row per ModelJianCeFangAnPerDay in the public records list.
 * Each row shows the record's date text and seven check boxes, each set from one of the record's
 * values. Callers fill records and set isCurrentZhouQi, isFuZhenRiQIPreDay and backTime directly,
 * then refresh the list; getView reads all of them on every call. A row is highlighted in red when
 * its date matches today's label and isCurrentZhouQi is set. The row matching the day before
 * backTime gets five boxes forced on when isFuZhenRiQIPreDay is set. All rows share one header id,
 * so they fall under one header.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.model.ModelJianCeFangAnPerDay;
import com.norrifen.yhd.utils.DateTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class JianCeFangAnAdapter extends BaseAdapter implements StickyListHeadersAdapter{

	private final Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Callers mutate this list directly; getCount and getItem index into it, so call
	 * notifyDataSetChanged after changing it.
	 */
	public ArrayList<ModelJianCeFangAnPerDay> records = new ArrayList<ModelJianCeFangAnPerDay>();
	/**
	 * Both flags are read on every getView call; changing them takes effect only on the next
	 * redraw.
	 */
	public boolean isCurrentZhouQi,isFuZhenRiQIPreDay;
	/**
	 * Passed to new Date(long), so it is a millisecond timestamp; only its calendar day, formatted
	 * as yyyy-MM-dd, is used.
	 */
	public long backTime;
	public JianCeFangAnAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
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
		// Each call inflates a fresh row and ignores the recycled convertView, so every colour,
		// background and check state below starts from the layout's defaults.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.layout_jian_ce_fang_an_item, parent, false);
		holder.tv_shi_jian = (TextView) convertView.findViewById(R.id.tv_shi_jian);
		holder.chx_kong_fu = (CheckBox) convertView.findViewById(R.id.chx_kong_fu);
		holder.chx_zao_can_hou = (CheckBox) convertView.findViewById(R.id.chx_zao_can_hou);
		holder.chx_wu_can_qian = (CheckBox) convertView.findViewById(R.id.chx_wu_can_qian);
		holder.chx_wu_can_hou = (CheckBox) convertView.findViewById(R.id.chx_wu_can_hou);
		holder.chx_wan_can_qian = (CheckBox) convertView.findViewById(R.id.chx_wan_can_qian);
		holder.chx_wan_can_hou = (CheckBox) convertView.findViewById(R.id.chx_wan_can_hou);
		holder.chx_shui_qian = (CheckBox) convertView.findViewById(R.id.chx_shui_qian);
		convertView.setTag(holder);
		ModelJianCeFangAnPerDay pojo = records.get(position);
		// Today's date is formatted as yyyy-MM-dd, then converted by getChinaDayOfWeek2 into the
		// same string form as pojo.getDate(); the match below is an exact equals.
		String day = DateTools.getChinaDayOfWeek2((new SimpleDateFormat("yyyy-MM-dd")).format(new Date()));
		// Highlighting needs both the date match and isCurrentZhouQi: white text on blue_eight
		// with red box selectors, otherwise black text on gray_first with blue selectors.
		if(pojo.getDate().equals(day) && isCurrentZhouQi){
			holder.tv_shi_jian.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.tv_shi_jian.setBackgroundColor(mContext.getResources().getColor(R.color.blue_eight));
			holder.chx_kong_fu.setBackgroundResource(R.drawable.selector_jian_ce_fang_an_red);
			holder.chx_zao_can_hou.setBackgroundResource(R.drawable.selector_jian_ce_fang_an_red);
			holder.chx_wu_can_qian.setBackgroundResource(R.drawable.selector_jian_ce_fang_an_red);
			holder.chx_wu_can_hou.setBackgroundResource(R.drawable.selector_jian_ce_fang_an_red);
			holder.chx_wan_can_qian.setBackgroundResource(R.drawable.selector_jian_ce_fang_an_red);
			holder.chx_wan_can_hou.setBackgroundResource(R.drawable.selector_jian_ce_fang_an_red);
			holder.chx_shui_qian.setBackgroundResource(R.drawable.selector_jian_ce_fang_an_red);
		}else{
			holder.tv_shi_jian.setTextColor(mContext.getResources().getColor(R.color.balck));
			holder.tv_shi_jian.setBackgroundColor(mContext.getResources().getColor(R.color.gray_first));
			holder.chx_kong_fu.setBackgroundResource(R.drawable.selector_jian_ce_fang_an_blue);
			holder.chx_zao_can_hou.setBackgroundResource(R.drawable.selector_jian_ce_fang_an_blue);
			holder.chx_wu_can_qian.setBackgroundResource(R.drawable.selector_jian_ce_fang_an_blue);
			holder.chx_wu_can_hou.setBackgroundResource(R.drawable.selector_jian_ce_fang_an_blue);
			holder.chx_wan_can_qian.setBackgroundResource(R.drawable.selector_jian_ce_fang_an_blue);
			holder.chx_wan_can_hou.setBackgroundResource(R.drawable.selector_jian_ce_fang_an_blue);
			holder.chx_shui_qian.setBackgroundResource(R.drawable.selector_jian_ce_fang_an_blue);
		}
		holder.tv_shi_jian.setText(pojo.getDate());
		// A box is checked only when its value is exactly 1; 0 or any other number leaves it
		// unchecked.
		holder.chx_kong_fu.setChecked(pojo.getValueKongFu() == 1);
		holder.chx_zao_can_hou.setChecked(pojo.getValueZaoCanHou() == 1);
		holder.chx_wu_can_qian.setChecked(pojo.getValueWuCanQian() == 1);
		holder.chx_wu_can_hou.setChecked(pojo.getValueWuCanHou() == 1);
		holder.chx_wan_can_qian.setChecked(pojo.getValueWanCanQian() == 1);
		holder.chx_wan_can_hou.setChecked(pojo.getValueWanCanHou() == 1);
		holder.chx_shui_qian.setChecked(pojo.getValueShuiQian() == 1);
		// The day before backTime is found by formatting backTime, stepping back one day with
		// getYestoday, and converting the result into the same label form as pojo.getDate().
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date(backTime));
		String preDayTime = DateTools.getYestoday(date, "yyyy-MM-dd");
		String preDayZhouJi = DateTools.getChinaDayOfWeek2(preDayTime);
		// Runs after the per-record check states, so it overrides them, but only for five boxes;
		// wu_can_qian and wan_can_qian keep their record values.
		if(isFuZhenRiQIPreDay && pojo.getDate().equals(preDayZhouJi)){
			holder.chx_kong_fu.setChecked(true);
			holder.chx_zao_can_hou.setChecked(true);
			holder.chx_wu_can_hou.setChecked(true);
			holder.chx_wan_can_hou.setChecked(true);
			holder.chx_shui_qian.setChecked(true);
		}
		return convertView;
	}

	
	class ViewHolder {
		TextView tv_shi_jian;
		CheckBox chx_kong_fu;
		CheckBox chx_zao_can_hou;
		CheckBox chx_wu_can_qian;
		CheckBox chx_wu_can_hou;
		CheckBox chx_wan_can_qian;
		CheckBox chx_wan_can_hou;
		CheckBox chx_shui_qian;
	}



	/**
	 * Reuses a recycled header view when one is given. Nothing is bound to the holder, so the
	 * header layout is shown as inflated.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.layout_jian_ce_fang_an_item_head, parent, false);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		return convertView;
	}



	/**
	 * Returns the same id for every position, so the list treats all rows as one header group.
	 */
	@Override
	public long getHeaderId(int position) {
		return 1;
	}
	
	class HeaderViewHolder { 
		TextView text;
	}
	
	/**
	 * Neither method touches records; both only ask the list to redraw from the current data.
	 */
	public void clear() {
		notifyDataSetChanged();
	}

	public void restore() {
		notifyDataSetChanged();
	}
}
