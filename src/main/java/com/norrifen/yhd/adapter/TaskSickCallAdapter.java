/*
 * Shows the patients of one task as call rows whose buttons start the calling workflow: call,
 * re-call, quit, mark undone or mark finished. The task id comes from the parent list's tag. The
 * number of calls already made to each patient comes from LxPreferenceCenter, keyed by task id and
 * patient id. A row with no recorded calls shows only the call button; a row with calls shows the
 * count and the follow-up buttons. Finishing a patient runs a request through SMAsyncUtils; on
 * success it resets that patient's stored count to zero and broadcasts "update_TaskWaitActivity".
 */
package com.norrifen.yhd.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.FreeCallActivity;
import com.norrifen.yhd.activity.TaskCallFailActivity;
import com.norrifen.yhd.activity.TaskCallQuitActivity;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.utils.LxPreferenceCenter;
import com.norrifen.yhd.utils.SMAsyncUtils;
import com.norrifen.yhd.utils.SettingProgressBarDialog;

import java.util.ArrayList;
import java.util.List;

public class TaskSickCallAdapter extends AdapterBase {
	/**
	 * Created once in the constructor and shared by all rows, so one loading dialog covers any
	 * finish request; the isShowing checks keep a second tap from showing it twice.
	 */
	private Dialog mDialogLoading;

	public TaskSickCallAdapter(Context context, List lists) {
		super(context, lists);
		mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(getContext(),
				getContext().getResources().getString(R.string.data_loading));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;

		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(getContext(), R.layout.layout_listitem_taskwait_sickitem2, null);

			holder.iv_taskSickIcon = (ImageView) convertView.findViewById(R.id.iv_taskSickIcon);
			holder.tv_taskSickName = (TextView) convertView.findViewById(R.id.tv_taskSickName);
			holder.tv_taskSickCallNum = (TextView) convertView.findViewById(R.id.tv_taskSickCallNum);
			holder.tv_taskSickDo = (TextView) convertView.findViewById(R.id.tv_taskSickDo);
			holder.llayout_taskSickCallEd = (LinearLayout) convertView.findViewById(R.id.llayout_taskSickCallEd);
			holder.tv_taskSickReCall = (TextView) convertView.findViewById(R.id.tv_taskSickReCall);
			holder.tv_taskSickTuiZu = (TextView) convertView.findViewById(R.id.tv_taskSickTuiZu);
			holder.tv_taskSickUndone = (TextView) convertView.findViewById(R.id.tv_taskSickUndone);
			holder.tv_taskSickFinsih = (TextView) convertView.findViewById(R.id.tv_taskSickFinsih);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The parent ListView's tag must be the task id String; the cast throws if the tag has
		// another type, and a null tag passes null on to every intent and request.
		final String taskId = (String)parent.getTag();
		ModelPatient modelpatient = (ModelPatient) getList().get(position);
		// Read on every bind, so a changed count appears once the list is redrawn.
		final int freeCall = LxPreferenceCenter.getInstance().getFreeCallNum(getContext(),
				(String)parent.getTag(), modelpatient.getPatientId());

		holder.tv_taskSickName.setText(modelpatient.getName());
		imageLoader.displayImage(modelpatient.getImgUrl(), holder.iv_taskSickIcon,
				CustomApplication.getIconImageOptions(modelpatient.getSex()));

		// Each button keeps the patient id in its content description and each listener reads it
		// back when clicked, so a recycled view acts on the patient it now shows.
		holder.tv_taskSickDo.setContentDescription(modelpatient.getPatientId());
		// Call and re-call both start FreeCallActivity with a Bundle under "data" that holds "id"
		// and "taskId", while quit and undone put "taskId" and "patientId" directly on the intent.
		holder.tv_taskSickDo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), FreeCallActivity.class);
				Bundle b = new Bundle();
				b.putString("id", v.getContentDescription().toString());
				b.putString("taskId", taskId);
				intent.putExtra("data", b);
				getContext().startActivity(intent);
			}
		});

		holder.tv_taskSickReCall.setContentDescription(modelpatient.getPatientId());
		holder.tv_taskSickReCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), FreeCallActivity.class);
				Bundle b = new Bundle();
				b.putString("id", v.getContentDescription().toString());
				b.putString("taskId", taskId);
				intent.putExtra("data", b);
				getContext().startActivity(intent);
			}
		});

		holder.tv_taskSickTuiZu.setContentDescription(modelpatient.getPatientId());
		holder.tv_taskSickTuiZu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), TaskCallQuitActivity.class);

				intent.putExtra("taskId", taskId);
				intent.putExtra("patientId", v.getContentDescription().toString());
				getContext().startActivity(intent);
			}
		});

		holder.tv_taskSickUndone.setContentDescription(modelpatient.getPatientId());
		holder.tv_taskSickUndone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), TaskCallFailActivity.class);
				intent.putExtra("taskId", taskId);
				intent.putExtra("patientId", v.getContentDescription().toString());
				getContext().startActivity(intent);
			}
		});

		holder.tv_taskSickFinsih.setTag(modelpatient);
		holder.tv_taskSickFinsih.setContentDescription(modelpatient.getPatientId());
		holder.tv_taskSickFinsih.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				// Shown before the request is built so it covers the whole request; each callback
				// and the catch block dismiss it again.
				if (mDialogLoading != null && !mDialogLoading.isShowing()) {
					mDialogLoading.show();
				}

				try {
					List<ModelPatient> pList = new ArrayList<ModelPatient>();
					// The request carries a one-element list holding only this row's patient.
					pList.add(new ModelPatient(v.getContentDescription().toString(), 1, ""));
					SMAsyncUtils.executeWaitingTask(getContext(), taskId, pList,
							new SMAsyncUtils.SMAsyncCallBack() {
								@Override
								public void doCallBack() {
									if (mDialogLoading != null && mDialogLoading.isShowing())
										mDialogLoading.dismiss();
									// Resetting the stored count to zero makes the row fall back
									// to the no-calls layout on its next bind.
									LxPreferenceCenter.getInstance().saveFreeCallNum(getContext(),
											taskId,
											v.getContentDescription().toString(), 0);

									// The broadcast is sent only on success; the failure callback
									// only dismisses the dialog and shows a network-error toast.
									getContext().sendBroadcast(
											new Intent().setAction("update_TaskWaitActivity"));
								}
							}, new SMAsyncUtils.SMAsyncCallBack() {
								@Override
								public void doCallBack() {
									if (mDialogLoading != null && mDialogLoading.isShowing())
										mDialogLoading.dismiss();
									Toast.makeText(getContext(),
											"网络异常！", Toast.LENGTH_SHORT)
											.show();
								}
							});
				} catch (Exception e) {
					// Covers exceptions thrown while building the list or calling
					// executeWaitingTask; the dialog is dismissed here so it does not stay open.
					e.printStackTrace();
					if (mDialogLoading != null && mDialogLoading.isShowing())
						mDialogLoading.dismiss();
				}
			}
		});

		// Both branches set all three visibilities because a recycled row may still show the other
		// layout. For example, freeCall 3 hides the call button and shows the follow-up buttons
		// with 3 in the count label, while freeCall 0 shows only the call button.
		if (freeCall > 0) {
			holder.tv_taskSickDo.setVisibility(View.GONE);
			holder.tv_taskSickCallNum.setVisibility(View.VISIBLE);
			holder.llayout_taskSickCallEd.setVisibility(View.VISIBLE);
			holder.tv_taskSickCallNum.setText("已拨打" + freeCall + "次");
		} else {
			holder.tv_taskSickDo.setVisibility(View.VISIBLE);
			holder.tv_taskSickCallNum.setVisibility(View.GONE);
			holder.llayout_taskSickCallEd.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class Holder {
		ImageView iv_taskSickIcon;
		TextView tv_taskSickDo, tv_taskSickName, tv_taskSickCallNum, tv_taskSickFinsih, tv_taskSickUndone,
				tv_taskSickTuiZu, tv_taskSickReCall;
		LinearLayout llayout_taskSickCallEd;
	}
}
