/*
 * List adapter for HbA1c history entries that shows each entry's time and value. The time has its
 * dots turned into dashes. The value is blue when it is below the target given to the constructor
 * and red otherwise.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.model.ModelHbalcHistories;

import java.util.List;

public class HemoglobinAdapter extends AdapterBase {

	private float hba1cTarget;
	
	public HemoglobinAdapter(Context context, List list, float hba1cTarget) {
		super(context, list);
		this.hba1cTarget = hba1cTarget;
	}

	static class Holder {
		TextView tv_jcfa_thxhdb_time;
		TextView tv_jcfa_thxhdb_value;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		Holder holder = null;

		if (converView == null) {
			holder = new Holder();

			converView = View.inflate(getContext(),
					R.layout.layout_listitem_jcfa_thxhdb, null);

			holder.tv_jcfa_thxhdb_time = (TextView) converView
					.findViewById(R.id.tv_jcfa_thxhdb_time);
			holder.tv_jcfa_thxhdb_value = (TextView) converView
					.findViewById(R.id.tv_jcfa_thxhdb_value);

			converView.setTag(holder);
		} else {
			holder = (Holder) converView.getTag();
		}

		ModelHbalcHistories.Hba1csEntity entity = (ModelHbalcHistories.Hba1csEntity) getList()
				.get(position);

		// Every "." becomes "-". Example: "12.05" is shown as "12-05".
		holder.tv_jcfa_thxhdb_time.setText(entity.getTime().replace(".", "-"));
		holder.tv_jcfa_thxhdb_value.setText(entity.getHba1c() + "");

		// Strictly less than the target gives blue, and a value equal to it is red. Example with
		// target 7.0: 6.9 is blue and 7.0 is red.
		if (entity.getHba1c() < hba1cTarget) {
			holder.tv_jcfa_thxhdb_value.setTextColor(getContext()
					.getResources().getColor(R.color.blue_eight));
		} else {
			holder.tv_jcfa_thxhdb_value.setTextColor(getContext()
					.getResources().getColor(R.color.red_deep));
		}

		return converView;
	}
}
