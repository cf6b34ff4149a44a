/*
 * Shows a list of ModelTZFAMedicine rows in two layouts chosen by medicine type, and keeps a
 * single selection across the whole list. A tap on a row's header sets selected1 = 1 on that row
 * and 0 on every other row. In rows of the first layout, two option rows set selected2 to 0 or 1
 * on the tapped row and -1 on all others. Each click handler then calls notifyDataSetChanged, and
 * getView redraws every row from those flags. It shows a filled or empty circle and opens or hides
 * the row's extra panel.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.model.ModelTZFAMedicine;
import com.norrifen.yhd.utils.BitmapUtil;

import java.util.List;

public class TiaoZhengFangAnAdapter extends AdapterBase {
	// 第一种类型的条目
	public final static int ITEM_3_2_1_FANG_AN = 0;
	// 第二种类型的条目
	public final static int ITEM_ZHU_MING = 1;

	public TiaoZhengFangAnAdapter(Context context, List list) {
		super(context, list);
	}

	// 图标
	private Bitmap bitmapCircleNormal = BitmapUtil.getBitmap(getContext()
			.getResources(), R.drawable.icon_circle_normal);
	/**
	 * Both circle bitmaps are decoded once per adapter by these field initializers, which run
	 * after super(context, list) returns, and every row shares them.
	 */
	private Bitmap bitmapCircleselected = BitmapUtil.getBitmap(getContext()
			.getResources(), R.drawable.icon_circle_selected);

	/**
	 * These fields are overwritten on each getView call and refer to the row being bound only
	 * during that call; the click handlers work from positions and list data, not from these
	 * fields.
	 */
	private ImageView iv_three_two_one_medicine_selected_or_not;
	private RelativeLayout relayout_fang_ans;
	private TextView tv_three_two_one_medicine_name;
	private RelativeLayout relayout_tv_three_two_one_medicine_name_and_selected_or_not;
	private RelativeLayout relayout_three_two_one_fang_an;
	private ImageView iv_three_two_one_fang_an_selected_or_not;
	private RelativeLayout relayout_three_two_one_fang_an_other_fang_an;
	private ImageView iv_three_two_one_fang_an_other_fang_an_selected_or_not;

	private ImageView iv_zhu_ming_medicine_selected_or_not;
	private RelativeLayout relative_zhu_ming_content;
	private TextView tv_zhu_ming_medicine_name;
	private RelativeLayout relayout_zhu_ming_medicine_name_and_selected_or_not;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ModelTZFAMedicine mtzfam = (ModelTZFAMedicine) getList().get(position);
		switch (type) {
		// 第一种类型的条目
		case ITEM_3_2_1_FANG_AN:
			// A new layout is inflated on every call and convertView is not reused, so each row
			// starts from the layout's own state before the flags below are applied.
			convertView = LayoutInflater
					.from(getContext())
					.inflate(
							R.layout.layout_tiao_zheng_fang_an_listview_three_two_one_item,
							null);
			relayout_tv_three_two_one_medicine_name_and_selected_or_not = (RelativeLayout) convertView
					.findViewById(R.id.relayout_tv_three_two_one_medicine_name_and_selected_or_not);
			// The header and both option rows each get their own listener holding this row's
			// position, and CustomOnClickListener1 tells them apart by view id.
			relayout_tv_three_two_one_medicine_name_and_selected_or_not
					.setOnClickListener(new CustomOnClickListener1(position));
			iv_three_two_one_medicine_selected_or_not = (ImageView) convertView
					.findViewById(R.id.iv_three_two_one_medicine_selected_or_not);
			relayout_fang_ans = (RelativeLayout) convertView
					.findViewById(R.id.relayout_fang_ans);

			tv_three_two_one_medicine_name = (TextView) convertView
					.findViewById(R.id.tv_three_two_one_medicine_name);
			tv_three_two_one_medicine_name.setText(mtzfam.getMedicineName());

			iv_three_two_one_medicine_selected_or_not = (ImageView) convertView
					.findViewById(R.id.iv_three_two_one_medicine_selected_or_not);
			relayout_three_two_one_fang_an = (RelativeLayout) convertView
					.findViewById(R.id.relayout_three_two_one_fang_an);
			relayout_three_two_one_fang_an
					.setOnClickListener(new CustomOnClickListener1(position));
			iv_three_two_one_fang_an_selected_or_not = (ImageView) convertView
					.findViewById(R.id.iv_three_two_one_fang_an_selected_or_not);
			relayout_three_two_one_fang_an_other_fang_an = (RelativeLayout) convertView
					.findViewById(R.id.relayout_three_two_one_fang_an_other_fang_an);
			relayout_three_two_one_fang_an_other_fang_an
					.setOnClickListener(new CustomOnClickListener1(position));
			iv_three_two_one_fang_an_other_fang_an_selected_or_not = (ImageView) convertView
					.findViewById(R.id.iv_three_two_one_fang_an_other_fang_an_selected_or_not);

			// 设置药品的选中状态
			if (mtzfam.getSelected1() == 1) {// 表示选中
				// Only selected1 == 1 opens the options panel with a filled circle; 0 or any other
				// value hides it and shows the empty circle.
				this.relayout_fang_ans.setVisibility(View.VISIBLE);
				this.iv_three_two_one_medicine_selected_or_not
						.setImageBitmap(bitmapCircleselected);
			} else {// 表示未选中
				this.relayout_fang_ans.setVisibility(View.GONE);
				this.iv_three_two_one_medicine_selected_or_not
						.setImageBitmap(bitmapCircleNormal);
			}
			// 设置具体的方案选中状态
			if (mtzfam.getSelected2() == 0) {// 表示现在使用系统推荐
				// selected2 of 0 fills the first option's circle and 1 fills the other's. The
				// value -1, which rows not tapped receive, matches neither branch and sets no
				// image on the freshly inflated row.
				this.iv_three_two_one_fang_an_selected_or_not
						.setImageBitmap(bitmapCircleselected);
				this.iv_three_two_one_fang_an_other_fang_an_selected_or_not
						.setImageBitmap(bitmapCircleNormal);
			} else {
				if (mtzfam.getSelected2() == 1) {// 表示暂时不启用系统推荐
					this.iv_three_two_one_fang_an_selected_or_not
							.setImageBitmap(bitmapCircleNormal);
					this.iv_three_two_one_fang_an_other_fang_an_selected_or_not
							.setImageBitmap(bitmapCircleselected);
				}
			}
			break;
		// 第二种类型的条目
		case ITEM_ZHU_MING:
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.layout_tiao_zheng_fang_an_listview_zhu_ming_item,
					null);
			relayout_zhu_ming_medicine_name_and_selected_or_not = (RelativeLayout) convertView
					.findViewById(R.id.relayout_zhu_ming_medicine_name_and_selected_or_not);
			relayout_zhu_ming_medicine_name_and_selected_or_not
					.setOnClickListener(new CustomOnClickListener2(position));

			tv_zhu_ming_medicine_name = (TextView) convertView
					.findViewById(R.id.tv_zhu_ming_medicine_name);
			tv_zhu_ming_medicine_name.setText(mtzfam.getMedicineName());

			iv_zhu_ming_medicine_selected_or_not = (ImageView) convertView
					.findViewById(R.id.iv_zhu_ming_medicine_selected_or_not);
			relative_zhu_ming_content = (RelativeLayout) convertView
					.findViewById(R.id.relative_zhu_ming_content);
			// 处理"选中、和未选中的状态"
			if (mtzfam.getSelected1() == 1) {// 选中
				// Same rule as the first layout: only selected1 == 1 shows this row's content
				// panel.
				this.relative_zhu_ming_content.setVisibility(View.VISIBLE);
				this.iv_zhu_ming_medicine_selected_or_not
						.setImageBitmap(bitmapCircleselected);
			} else {// 未选中
				this.relative_zhu_ming_content.setVisibility(View.GONE);
				this.iv_zhu_ming_medicine_selected_or_not
						.setImageBitmap(bitmapCircleNormal);
			}
			break;
		}
		return convertView;
	}

	// 定义条目分类种类
	@Override
	public int getViewTypeCount() {
		// Two types, matching the values 0 and 1 that getItemViewType returns.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only medicine type 2 gets the first layout. Every other type falls to ITEM_ZHU_MING, so
		// the result always stays within the two declared types.
		ModelTZFAMedicine pc = (ModelTZFAMedicine) getList().get(position);
		// 处理不同类型的条目
		if (pc.getMedicineType() == 2) {
			return ITEM_3_2_1_FANG_AN;
		} else {
			return ITEM_ZHU_MING;
		}
	}

	/**
	 * One listener class serves the header and both option views of a first-layout row and
	 * branches on the clicked view's id. Its position is fixed when the row is bound, and every
	 * selection change rebinds all rows.
	 */
	class CustomOnClickListener1 implements View.OnClickListener {
		// 记录点击的位置
		int position;

		public CustomOnClickListener1(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			ModelTZFAMedicine mtzfam = null;
			switch (v.getId()) {
			// 点击药品条目
			case R.id.relayout_tv_three_two_one_medicine_name_and_selected_or_not:
				// The loop covers the whole list, not only first-layout rows, so selecting here
				// also collapses a selected ITEM_ZHU_MING row. With three rows and a tap on row 1,
				// selected1 becomes 0, 1, 0.
				for (int i = 0; i < getList().size(); i++) {
					mtzfam = (ModelTZFAMedicine) getList().get(i);
					if (position == i) {
						// 选中
						mtzfam.setSelected1(1);
					} else {
						// 未选中
						mtzfam.setSelected1(0);
					}
				}
				notifyDataSetChanged();
				break;
			// 点击"3+2+1"方案
			case R.id.relayout_three_two_one_fang_an:
				// Marking the tapped row 0 and every other row -1 leaves one row with an active
				// option; a later option tap on another row clears this one.
				for (int i = 0; i < getList().size(); i++) {
					mtzfam = (ModelTZFAMedicine) getList().get(i);
					if (position == i) {
						mtzfam.setSelected2(0);
					} else {
						mtzfam.setSelected2(-1);
					}
				}
				notifyDataSetChanged();
				break;
			// 点击"其他方案"
			case R.id.relayout_three_two_one_fang_an_other_fang_an:
				for (int i = 0; i < getList().size(); i++) {
					mtzfam = (ModelTZFAMedicine) getList().get(i);
					if (position == i) {
						mtzfam.setSelected2(1);
					} else {
						mtzfam.setSelected2(-1);
					}
				}
				notifyDataSetChanged();
				break;
			}
		}

	}

	/**
	 * Handles only the header of ITEM_ZHU_MING rows. Its loop clears selected1 on rows of both
	 * layouts, so only the tapped row stays selected after the tap.
	 */
	class CustomOnClickListener2 implements View.OnClickListener {
		// 记录点击的位置
		int position;

		public CustomOnClickListener2(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			ModelTZFAMedicine mtzfam = null;
			switch (v.getId()) {
			// 点击药品条目
			case R.id.relayout_zhu_ming_medicine_name_and_selected_or_not:
				for (int i = 0; i < getList().size(); i++) {
					mtzfam = (ModelTZFAMedicine) getList().get(i);
					if (position == i) {
						// 选中
						mtzfam.setSelected1(1);
					} else {
						// 未选中
						mtzfam.setSelected1(0);
					}
				}
				notifyDataSetChanged();
				break;
			}
		}
	}
}
