/*
 * List adapter over HistDataBloodsugar entries that draws two kinds of rows: date title rows and
 * measurement rows. getItemViewType sorts each entry into one of three types from its isTitle and
 * visiableType flags, and getView inflates and reuses the matching layout. A measurement row shows
 * the value, coloured through HistDataBloodsugar; an arrow; an optional top block; and a segment
 * picker of eight buttons. Pressing a button calls changeSegemnt. That method writes the segment
 * into this entry and the one before it, closes the picker, marks uploaded entries with 3 and
 * refreshes the list.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.history.HistDataBloodsugar;
import com.norrifen.yhd.utils.CeLiangJiLuUtil;
import com.norrifen.yhd.utils.DateTools;

import java.util.List;

public class CeLiangJiLuAdapter extends AdapterBase {
	/**
	 * Passed to the colour lookup for each value, so the colours depend on this patient.
	 */
	private String patientId;

	/**
	 * Holds the measurement-row views so that a recycled row skips the findViewById calls.
	 */
	public static class HolderOne {
		public RelativeLayout relayout_item_top;
		public LinearLayout linear_segment_select;
		public TextView tv_value;
		public TextView tv_test_segment;
		public TextView tv_test_time;
		public ImageView iv_arrow;

		public Button btn_kong_fu;
		public Button btn_zao_can_hou;
		public Button btn_wu_can_qian;
		public Button btn_wu_can_hou;
		public Button btn_wan_can_qian;
		public Button btn_wan_can_hou;
		public Button btn_shui_qian;
		public Button btn_sui_ji;

	}

	static class HolderZero {
		TextView tv_title_date;
		TextView tv_title_xingqi;
	}

	public CeLiangJiLuAdapter(Context context, List list, String patientId) {
		super(context, list);
		this.patientId = patientId;
	}

	/**
	 * The ListView hands back only views of the same type, so the tag on converView always matches
	 * the holder class this branch expects.
	 */
	public View getView(final int position, View converView, ViewGroup parent) {
		HistDataBloodsugar histData = (HistDataBloodsugar) getList().get(
				position);
		// Copied into a final local so the click listeners below can use the row position.
		final int index = position;
		int type = getItemViewType(position);

		// Types 1 and 2 share one layout; they differ only in the visiableType flag applied to the
		// top block below.
		if (DAY_CHUANG == type || DAY_COMMON == type) {
			HolderOne holder;

			if (converView == null) {
				holder = new HolderOne();
				converView = LayoutInflater
						.from(getContext())
						.inflate(
								R.layout.layout_ce_liang_ji_lu_activity_list_view_item,
								null);

				holder.relayout_item_top = (RelativeLayout) converView
						.findViewById(R.id.relayout_item_top);
				holder.linear_segment_select = (LinearLayout) converView
						.findViewById(R.id.linear_segment_select);
				holder.tv_value = (TextView) converView
						.findViewById(R.id.tv_value);
				holder.tv_test_segment = (TextView) converView
						.findViewById(R.id.tv_test_segment);
				holder.tv_test_time = (TextView) converView
						.findViewById(R.id.tv_test_time);
				holder.iv_arrow = (ImageView) converView
						.findViewById(R.id.iv_arrow);

				holder.btn_kong_fu = (Button) converView
						.findViewById(R.id.btn_kong_fu);
				holder.btn_zao_can_hou = (Button) converView
						.findViewById(R.id.btn_zao_can_hou);
				holder.btn_wu_can_qian = (Button) converView
						.findViewById(R.id.btn_wu_can_qian);
				holder.btn_wu_can_hou = (Button) converView
						.findViewById(R.id.btn_wu_can_hou);
				holder.btn_wan_can_qian = (Button) converView
						.findViewById(R.id.btn_wan_can_qian);
				holder.btn_wan_can_hou = (Button) converView
						.findViewById(R.id.btn_wan_can_hou);
				holder.btn_shui_qian = (Button) converView
						.findViewById(R.id.btn_shui_qian);
				holder.btn_sui_ji = (Button) converView
						.findViewById(R.id.btn_sui_ji);

				// The holder is stored on the view so the else branch can get it back when the row
				// is recycled.
				converView.setTag(holder);
			} else {
				holder = (HolderOne) converView.getTag();
			}

			holder.tv_value.setText(histData.testResult + "");
			// The segment goes through CeLiangJiLuUtil.transFiveSegment before the colour lookup,
			// while the label below uses the raw testSegment.
			holder.tv_value
					.setTextColor(HistDataBloodsugar.
							colorForChinaStardard(this.getContext(),
									CeLiangJiLuUtil
											.transFiveSegment(histData.testSegment),
									histData.testResult, this.patientId));
			holder.tv_test_segment
					.setText(HistDataBloodsugar.nameForSegment2(histData.testSegment));
			holder.tv_test_time.setText(DateTools.transferLongToDate("HH:mm",
					histData.testTime));

			// Any arrowPosition other than 0 shows the up arrow.
			if (histData.arrowPosition == 0) {
				holder.iv_arrow.setImageResource(R.drawable.icon_arrow_down1);
			} else {
				holder.iv_arrow.setImageResource(R.drawable.icon_arrow_up1);
			}

			// For type 1 rows visiableType is always 0, so the top block shows; for type 2 rows it
			// is hidden.
			if (histData.visiableType == 0) {
				holder.relayout_item_top.setVisibility(View.VISIBLE);
			} else {
				holder.relayout_item_top.setVisibility(View.GONE);
			}

			// isClosed 0 hides the picker. changeSegemnt sets it to 0, so choosing a segment
			// collapses the picker.
			if (histData.isClosed == 0) {
				holder.linear_segment_select.setVisibility(View.GONE);
			} else {
				holder.linear_segment_select.setVisibility(View.VISIBLE);
			}

			// The listeners are set again on every bind, so a recycled view never keeps the
			// entries of the row it showed before. The eight buttons pass the segment codes 1 to 8
			// in order.
			holder.btn_kong_fu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each button updates the entry one position above as well as this row's
					// entry.
					HistDataBloodsugar tmp = (HistDataBloodsugar) getList()
							.get(index - 1);
					changeSegemnt(1, tmp, histData);
				}
			});

			holder.btn_zao_can_hou.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HistDataBloodsugar tmp = (HistDataBloodsugar) getList()
							.get(index - 1);
					changeSegemnt(2, tmp, histData);
				}
			});

			holder.btn_wu_can_qian.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HistDataBloodsugar tmp = (HistDataBloodsugar) getList()
							.get(index - 1);
					changeSegemnt(3, tmp, histData);
				}
			});

			holder.btn_wu_can_hou.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HistDataBloodsugar tmp = (HistDataBloodsugar) getList()
							.get(index - 1);
					changeSegemnt(4, tmp, histData);
				}
			});

			holder.btn_wan_can_qian.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HistDataBloodsugar tmp = (HistDataBloodsugar) getList()
							.get(index - 1);
					changeSegemnt(5, tmp, histData);
				}
			});

			holder.btn_wan_can_hou.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HistDataBloodsugar tmp = (HistDataBloodsugar) getList()
							.get(index - 1);
					changeSegemnt(6, tmp, histData);
				}
			});

			holder.btn_shui_qian.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HistDataBloodsugar tmp = (HistDataBloodsugar) getList()
							.get(index - 1);
					changeSegemnt(7, tmp, histData);
				}
			});

			holder.btn_sui_ji.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HistDataBloodsugar tmp = (HistDataBloodsugar) getList()
							.get(index - 1);
					changeSegemnt(8, tmp, histData);
				}
			});
		} else {
			HolderZero holder;
			if (converView == null) {
				holder = new HolderZero();
				converView = LayoutInflater
						.from(getContext())
						.inflate(
								R.layout.layout_ce_liang_ji_lu_activity_list_view_item_title,
								null);

				holder.tv_title_date = (TextView) converView
						.findViewById(R.id.tv_title_date);
				holder.tv_title_xingqi = (TextView) converView
						.findViewById(R.id.tv_title_xingqi);

				converView.setTag(holder);
			} else {
				holder = (HolderZero) converView.getTag();
			}

			String dateStr = DateTools.transferLongToDate("yyyy-MM-dd",
					histData.testTime);
			holder.tv_title_date.setText(dateStr);
			holder.tv_title_xingqi.setText(DateTools.getChinaDayOfWeek2(dateStr));
		}

		return converView;
	}

	/**
	 * Both entries get the same segment and have their picker closed. Example: segment 3 on
	 * entries with isUpload 0 and 1 leaves them with isUpload 0 and 3.
	 */
	private void changeSegemnt(int segment, HistDataBloodsugar tmp,
			HistDataBloodsugar tmpJiLu) {
		tmp.testSegment = segment;
		tmp.isClosed = 0;

		// Only entries whose isUpload is already nonzero are set to 3; entries at 0 stay at 0.
		if (tmp.isUpload != 0) {
			tmp.isUpload = 3;
		}

		tmpJiLu.testSegment = segment;
		tmpJiLu.isClosed = 0;

		if (tmpJiLu.isUpload != 0) {
			tmpJiLu.isUpload = 3;
		}

		// Rebinds every visible row so the new segment label, colour and closed picker appear.
		notifyDataSetChanged();
	}

	/**
	 * Returned by getItemViewType; must stay in the range 0 to getViewTypeCount minus 1.
	 */
	private static final int DAY_TITLE = 0;
	private static final int DAY_CHUANG = 1;
	private static final int DAY_COMMON = 2;

	@Override
	public int getItemViewType(int position) {

		HistDataBloodsugar tmp = (HistDataBloodsugar) getList().get(position);
		// isTitle 0 means a date title row; any other value is a measurement row.
		if (tmp.isTitle == 0) {
			return DAY_TITLE;
		} else {
			tmp = (HistDataBloodsugar) getList().get(position);

			if (tmp.visiableType == 0) {
				return DAY_CHUANG;
			} else {
				return DAY_COMMON;
			}
		}
	}

	/**
	 * Must match the three constants above, or the ListView could recycle a view into the wrong
	 * branch of getView.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}
}
