/*
 * Binds each medication-plan model in the list to one of two row layouts, chosen by the model's
 * allow-adjust flag. Both layouts show the medicine icon, name and prescription date, and open the
 * detail screen when tapped. Adjustable rows also have a checkbox that saves the dose-adjust flag,
 * updates the model and fires the OnCleckL callback. They also have a panel that opens the
 * adjustment screen with request code 0. Rows for an example patient only show a toast instead of
 * acting.
 */
package com.norrifen.yhd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.SickBingLiActivity;
import com.norrifen.yhd.activity.TiaoZhengFangAn;
import com.norrifen.yhd.activity.YongYaoFangAn;
import com.norrifen.yhd.activity.YongYaoFangAnDetail;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.model.ModelYongYaoFangAn;
import com.norrifen.yhd.utils.DateTools;
import com.norrifen.yhd.utils.MedicienUtil;
import com.norrifen.yhd.utils.YongYaoFangAnUtil;

import java.util.List;

public class YongYaoFangAnAdapter extends AdapterBase {
	/**
	 * View type for rows whose model reports getAllowDoseAdjust() == 0; ADA is the type for 1, and
	 * getItemViewType returns that flag directly.
	 */
	public static final int NADA = 0;  //是否允许调整用药方案
	public static final int ADA = 1;
	/**
	 * Passed unchanged to the case-record screen when the highlighted prompt text is tapped.
	 */
	private String patientId;
	/**
	 * Called after every checkbox change that is saved, so the host can react to the new
	 * dose-adjust state.
	 */
	private OnCleckL cb;
	
	public YongYaoFangAnAdapter(Context context, List list, String patientId,OnCleckL cb) {
		super(context, list);
		this.patientId = patientId;
		this.cb = cb;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list is raw, so every element must be a ModelYongYaoFangAn or this cast throws
		// ClassCastException.
		final ModelYongYaoFangAn model = (ModelYongYaoFangAn)getList().get(position);
		
		int type = getItemViewType(position);
		switch (type) {
		case NADA:  //不允许调整用药方案
			
			// A new layout is inflated on each call instead of reusing convertView, so no state
			// from a recycled row carries over.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_yong_yao_fang_an_listview_item_not_allow_dose_adjust, null);
			
			ImageView iv_yong_yao_fang_an_nada_medicine_icon = (ImageView) convertView.findViewById(R.id.iv_yong_yao_fang_an_nada_medicine_icon);
			TextView tv_yong_yao_fang_an_nada_medicine_name = (TextView) convertView.findViewById(R.id.tv_yong_yao_fang_an_nada_medicine_name);
			TextView tv_yong_yao_fang_an_nada_chufang_data = (TextView) convertView.findViewById(R.id.tv_yong_yao_fang_an_nada_chufang_data);
			RelativeLayout relayout_yong_yao_fang_an_nada_medicine_info = (RelativeLayout) convertView.findViewById(R.id.relayout_yong_yao_fang_an_nada_medicine_info);

			iv_yong_yao_fang_an_nada_medicine_icon.setImageResource(MedicienUtil.getMedicineImageId(model.getMedicineId()));
			tv_yong_yao_fang_an_nada_medicine_name.setText(model.getMedicineName());
			// The prescription date is stored as a long and formatted as year.month.day for
			// display.
			tv_yong_yao_fang_an_nada_chufang_data.setText("处方时间: " + DateTools.transferLongToDate("yyyy.MM.dd", model.getPrescriptionDate()));
			
			relayout_yong_yao_fang_an_nada_medicine_info.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),YongYaoFangAnDetail.class);

					Bundle bundle = new Bundle();
					// The model is passed as a Serializable extra under the key that the detail
					// and adjustment screens read.
					bundle.putSerializable("yongyaofangan", model);
					intent.putExtras(bundle);

					((Activity)getContext()).startActivity(intent);
				}
			});
			

			break;
		case ADA:  //允许调整用药方案
			
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_yong_yao_fang_an_listview_item_allow_dose_adjust,null);

			ImageView iv_yong_yao_fang_an_ada_medicine_icon = (ImageView) convertView.findViewById(R.id.iv_yong_yao_fang_an_ada_medicine_icon);
			TextView tv_yong_yao_fang_an_ada_medicine_name = (TextView) convertView.findViewById(R.id.tv_yong_yao_fang_an_ada_medicine_name);
			TextView tv_yong_yao_fang_an_ada_chufang_data = (TextView) convertView.findViewById(R.id.tv_yong_yao_fang_an_ada_chufang_data);
			RelativeLayout relayout_yong_yao_fang_an_ada_medicine_info = (RelativeLayout) convertView.findViewById(R.id.relayout_yong_yao_fang_an_ada_medicine_info);

			final TextView tv_ada = (TextView) convertView.findViewById(R.id.tv_ada);
			final CheckBox chx_ada = (CheckBox) convertView.findViewById(R.id.chx_ada);
			final RelativeLayout relayout_yong_yao_fang_an_ada_content = (RelativeLayout) convertView.findViewById(R.id.relayout_yong_yao_fang_an_ada_content);
			LinearLayout llayout_three_two_one_content = (LinearLayout) convertView.findViewById(R.id.llayout_three_two_one_content);
			RelativeLayout relayout_other_content = (RelativeLayout) convertView.findViewById(R.id.relayout_other_content);
			RelativeLayout relayout_no_content = (RelativeLayout) convertView.findViewById(R.id.relayout_no_content);

			TextView tv_one_two_three_content_value = (TextView) convertView.findViewById(R.id.tv_one_two_three_content_value);
			TextView tv_other_content_value = (TextView) convertView.findViewById(R.id.tv_other_content_value);
			TextView tv_no_content_value = (TextView) convertView.findViewById(R.id.tv_no_content_value);

			iv_yong_yao_fang_an_ada_medicine_icon.setImageResource(MedicienUtil.getMedicineImageId(model.getMedicineId()));
			tv_yong_yao_fang_an_ada_medicine_name.setText(model.getMedicineName());
			tv_yong_yao_fang_an_ada_chufang_data.setText("处方时间: " + DateTools.transferLongToDate("yyyy.MM.dd", model.getPrescriptionDate()));
			relayout_yong_yao_fang_an_ada_medicine_info.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentYongYaoFangAnDetail = new Intent(getContext(),YongYaoFangAnDetail.class);

					Bundle bundle = new Bundle();
					bundle.putSerializable("yongyaofangan", model);
					intentYongYaoFangAnDetail.putExtras(bundle);

					((Activity)getContext()).startActivity(intentYongYaoFangAnDetail);
				}
			});
			
			// setSpan marks indices 4 up to 6 (exclusive), which are the two characters at
			// positions 4 and 5 of this prompt; they get blue colour and an underline, so they
			// look like a link.
			SpannableString ss = new SpannableString("是否依据处方授权患者根据血糖自我调整“基础胰岛素剂量”？");
			ss.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.blue_six)), 4, 6, 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置前景色
			ss.setSpan(new UnderlineSpan(), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置下划线
			
			tv_ada.setText(ss);
			// Tapping the prompt opens the case-record screen, with the patient id wrapped in a
			// Bundle stored under the extra "data".
			tv_ada.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundleBL = new Bundle();
					bundleBL.putString("patientId", patientId);
					Intent intentSickBingLiActivity = new Intent(getContext(),
							SickBingLiActivity.class);
					intentSickBingLiActivity.putExtra("data", bundleBL);
					((Activity)getContext()).startActivity(intentSickBingLiActivity);
				}
			});
			
			// A doseAdjust value of 1 means checked and shows the permissions panel; any other
			// value unchecks it and hides the panel.
			chx_ada.setChecked((model.getDoseAdjust() == 1) ? true : false);
			//决定是否显示下层权限
			relayout_yong_yao_fang_an_ada_content.setVisibility((model.getDoseAdjust() == 1) ? View.VISIBLE: View.GONE);
			chx_ada.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// isExamplePatient is a static check on the hosting screen, so it applies to
					// every row at once.
					if(YongYaoFangAn.isExamplePatient()){
						// By the time onClick runs, the CheckBox has already toggled itself, so
						// flipping it back restores the state shown before the tap.
						Toast.makeText(getContext(), "示例病患不可操作！", Toast.LENGTH_SHORT).show();
						((CheckBox)v).setChecked(((CheckBox)v).isChecked() ? false : true);
					}else{
						if (((CheckBox) v).isChecked()) {
							relayout_yong_yao_fang_an_ada_content.setVisibility(View.VISIBLE);
							// The choice is saved before the in-memory model is updated and before
							// the callback runs, so the callback sees both the stored value and
							// the model in the same state.
							YongYaoFangAnUtil.saveDoseAdjustable(getContext(), model, 1);
							model.setDoseAdjust(1);
						} else {
							relayout_yong_yao_fang_an_ada_content.setVisibility(View.GONE);
							YongYaoFangAnUtil.saveDoseAdjustable(getContext(), model, 0);
							model.setDoseAdjust(0);
						}
						cb.callback();
					}
				}
			});
			
			relayout_yong_yao_fang_an_ada_content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(YongYaoFangAn.isExamplePatient()){
						Toast.makeText(getContext(), "示例病患不可操作！", Toast.LENGTH_SHORT).show();
					}else{
						// The screen is started for result with request code 0, so the hosting
						// Activity's onActivityResult receives the adjusted plan.
						Intent intentTiaoZhengFangAn = new Intent(getContext(),TiaoZhengFangAn.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("yongyaofangan", model);
						intentTiaoZhengFangAn.putExtras(bundle);
						
						((Activity)getContext()).startActivityForResult(intentTiaoZhengFangAn, 0);
					}
					
			   }
			});
			
			//显示已经保存的调整方案
			int baseInsType = model.getBaseInsType();
			// The adjustment text picks one of three panels: 3-2-1 content, other content, or the
			// no-content panel.
			String doseAdjustion = model.getDoseAdjustion();
			//基础针剂
			if(1 == baseInsType) {
				// For a basal insulin (baseInsType 1), text starting with the
				// three_two_one_adjustion string shows only the 3-2-1 panel.
				if(doseAdjustion.startsWith(getContext().getResources().getString(R.string.three_two_one_adjustion))){
					llayout_three_two_one_content.setVisibility(View.VISIBLE);
					relayout_other_content.setVisibility(View.GONE);
					relayout_no_content.setVisibility(View.GONE);
					
					// Only the part after the first jing_jing_jing separator is shown. For
					// example, a text of prefix, separator, value displays just the value.
					tv_one_two_three_content_value.setText(doseAdjustion.split(getContext().getResources().getString(R.string.jing_jing_jing))[1]);
					
				}else if(!"".equals(doseAdjustion)){
					llayout_three_two_one_content.setVisibility(View.GONE);
					relayout_other_content.setVisibility(View.VISIBLE);
					relayout_no_content.setVisibility(View.GONE);
					
					// Any other non-empty text for a basal insulin is shown in full in the
					// other-content panel.
					tv_other_content_value.setText(doseAdjustion);
				}else{
					llayout_three_two_one_content.setVisibility(View.GONE);
					relayout_other_content.setVisibility(View.GONE);
					relayout_no_content.setVisibility(View.VISIBLE);
					
					tv_no_content_value.setText(getContext().getResources().getString(R.string.no_dose_adjustion));
				}
			}else{  //非基础针剂
				// Non-basal types always use the no-content panel, which shows the saved text if
				// there is any, or the default no_dose_adjustion message otherwise.
				llayout_three_two_one_content.setVisibility(View.GONE);
				relayout_other_content.setVisibility(View.GONE);
				relayout_no_content.setVisibility(View.VISIBLE);
				
				if(!"".equals(doseAdjustion)){
					tv_no_content_value.setText(doseAdjustion);
				}else{
					tv_no_content_value.setText(getContext().getResources().getString(R.string.no_dose_adjustion));
				}
				
			}
			
			break;

		default:
			break;
		}
		
		// For a type other than 0 or 1, the default branch returns the passed convertView
		// unchanged.
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two layouts above; the ListView expects getItemViewType to return a value
		// from 0 to 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The row type comes straight from the model's allow-adjust flag, so that flag must be 0
		// or 1.
		ModelYongYaoFangAn model = (ModelYongYaoFangAn)getList().get(position);
		
		return model.getAllowDoseAdjust();
	}
	
	/**
	 * 点击之后调用
	 */
	public interface OnCleckL{
		/**
		 * Invoked only from the checkbox handler, after the new dose-adjust value has been saved
		 * and set on the model.
		 */
		void callback();
	}

}
