/*
 * Lists patients as rows with an avatar, a name and an action label. Tapping the label opens
 * YongYaoFangAn with the row patient's id as the "patientId" extra. The id travels on the label's
 * content description rather than in the listener's closure, and the listener reads it back when
 * clicked.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.YongYaoFangAn;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.model.ModelPatient;

import java.util.List;

public class TaskSickAdapter extends AdapterBase {

	public TaskSickAdapter(Context context, List lists) {
		super(context, lists);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(getContext(), R.layout.layout_listitem_taskwait_sickitem, null);
			holder.ivSickIcon = (ImageView) convertView.findViewById(R.id.iv_taskSickIcon);
			holder.tvSickName = (TextView) convertView.findViewById(R.id.tv_taskSickName);
			holder.tvSickDo = (TextView) convertView.findViewById(R.id.tv_taskSickDo);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ModelPatient modelPatient = (ModelPatient) getList().get(position);
		holder.tvSickName.setText(modelPatient.getName());
		// The display options used for the avatar are chosen by the patient's sex.
		imageLoader.displayImage(modelPatient.getImgUrl(), holder.ivSickIcon,
				CustomApplication.getIconImageOptions(modelPatient.getSex()));
		holder.tvSickDo.setTag(modelPatient);
		// This is rewritten on every bind, so a recycled row's label carries the id of the patient
		// it now shows.
		holder.tvSickDo.setContentDescription(modelPatient.getPatientId());
		holder.tvSickDo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),YongYaoFangAn.class);
				// toString is called on the content description, so the patient id stored on bind
				// must be non-null for a click to work.
				intent.putExtra("patientId", v.getContentDescription().toString());
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	static class Holder {
		ImageView ivSickIcon;
		TextView tvSickDo, tvSickName;
	}
}
