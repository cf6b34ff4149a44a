/*
 * Shows follow-up records in one of two row layouts, editable or read-only. `getItemViewType`
 * decides which layout each row gets. `getView` calls it once and uses that same type to inflate
 * or reuse the row, cast the holder and bind the fields, so those three steps always agree. When
 * `Constants.debug` is false, a row is editable only when the record's type is 1 and its doctor id
 * equals the current doctor id from `LxPreferenceCenter`. When debug is true, the record's raw
 * type is used unchanged.
 */
package com.norrifen.yhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.adapter.base.AdapterBase;
import com.norrifen.yhd.model.ModelXiangMuSuiFangJiLu;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.DateTools;
import com.norrifen.yhd.utils.LxPreferenceCenter;

import java.util.List;

public class SuiFangJiLuAdapter extends AdapterBase
{
	
	public SuiFangJiLuAdapter(Context context, List list)
	{
		super(context, list);
	}

	
	// 项目能否修改状态常量
	public static final int ITEM_CAN_NOT_MODIFY 		= 0;
	/**
	 * These values double as view-type ids, so they must stay within 0 and `getViewTypeCount() -
	 * 1`.
	 */
	public static final int ITEM_CAN_MODIFY 			= 1;

	@Override
	public int getViewTypeCount()
	{
		// Two layouts match the two constants. `ListView` only hands back a recycled row of the
		// same type, which is why the `getTag` casts in `getView` match.
		return  2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// The record's raw type is the starting value. Outside debug mode it is replaced by one of
		// the two constants.
		int type = ((ModelXiangMuSuiFangJiLu) getList().get(position)).getType();	
		
		String lx_current_Id = LxPreferenceCenter.getInstance().getDoctorId(getContext());// 当前医生id
		String lx_Get_DoctorId =((ModelXiangMuSuiFangJiLu) getList().get(position)).getDoctorId();//随访项目记录的医生id		
		
		// In debug mode the raw type is returned as is, so it must already be 0 or 1 to pick a
		// layout.
		if(!Constants.debug)
		{
			if(1==type)
			{
				// A null doctor id on the record fails `equals`, so that record is read-only.
				if(lx_current_Id.equals(lx_Get_DoctorId))
				{
					type = ITEM_CAN_MODIFY;
				}			 
				else
				{
					type = ITEM_CAN_NOT_MODIFY;
				}	
			}	
			else
			{
				type = ITEM_CAN_NOT_MODIFY;
			}		
		}	
		
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The type is computed once here. Recomputing it between inflating and binding could pick
		// a holder that does not match the row.
		int type = getItemViewType(position);

		HolderCanNotModify holderCanNotModify = null;
		HolderCanModify holderCanModify = null;

		if (null == convertView)
		{
			switch (type)
			{
			case ITEM_CAN_NOT_MODIFY:
				holderCanNotModify = new HolderCanNotModify();

				convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_xiang_mu_sui_fang_ji_lu_listview_item_can_not_modify,null);

				holderCanNotModify.tv_can_not_modify_record_date = (TextView) convertView.findViewById(R.id.tv_can_not_modify_record_date);
				holderCanNotModify.tv_can_not_modify_record_week_day = (TextView) convertView.findViewById(R.id.tv_can_not_modify_record_week_day);
				holderCanNotModify.tv_can_not_modify_record_time = (TextView) convertView.findViewById(R.id.tv_can_not_modify_record_time);
				
				holderCanNotModify.tv_can_not_modify_doctor_name = (TextView) convertView.findViewById(R.id.tv_can_not_modify_doctor_name);
				holderCanNotModify.tv_can_not_modify_content = (TextView) convertView.findViewById(R.id.tv_can_not_modify_content);
				
				convertView.setTag(holderCanNotModify);
				
				break;
				
			case ITEM_CAN_MODIFY:
				holderCanModify = new HolderCanModify();

				convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_xiang_mu_sui_fang_ji_lu_listview_item_can_modify,null);

				holderCanModify.tv_can_modify_record_date = (TextView) convertView.findViewById(R.id.tv_can_modify_record_date);
				holderCanModify.tv_can_modify_record_week_day = (TextView) convertView.findViewById(R.id.tv_can_modify_record_week_day);
				holderCanModify.tv_can_modify_record_time = (TextView) convertView.findViewById(R.id.tv_can_modify_record_time);
				
				holderCanModify.tv_can_modify_content = (TextView) convertView.findViewById(R.id.tv_can_modify_content);
				
								
				convertView.setTag(holderCanModify);
				
				break;

			default:
				break;
			}
		}
		else
		{
			switch (type)
			{
			case ITEM_CAN_NOT_MODIFY:
				
				holderCanNotModify = (HolderCanNotModify) convertView.getTag();

				break;
				
			case ITEM_CAN_MODIFY:
				
				holderCanModify = (HolderCanModify) convertView.getTag();

				break;

			default:
				break;
			}
		}
		
		ModelXiangMuSuiFangJiLu model = (ModelXiangMuSuiFangJiLu) getList().get(position);
		
		switch (type)
		{
		case ITEM_CAN_NOT_MODIFY:
			
			holderCanNotModify.tv_can_not_modify_record_date.setText(model.getRecordDate());
			// The weekday text is derived from the same date string shown on the line above.
			holderCanNotModify.tv_can_not_modify_record_week_day.setText(DateTools.getChinaDayOfWeek2(model.getRecordDate()));
			holderCanNotModify.tv_can_not_modify_record_time.setText(model.getRecordTime());
			
			holderCanNotModify.tv_can_not_modify_doctor_name.setText(model.getDoctorName());
			holderCanNotModify.tv_can_not_modify_content.setText(model.getContent());		
			
			break;
			
		case ITEM_CAN_MODIFY:
			
			holderCanModify.tv_can_modify_record_date.setText(model.getRecordDate());
			holderCanModify.tv_can_modify_record_week_day.setText(DateTools.getChinaDayOfWeek2(model.getRecordDate()));
			holderCanModify.tv_can_modify_record_time.setText(model.getRecordTime());
			
			holderCanModify.tv_can_modify_content.setText(model.getContent());		
			
			break;

		default:
			break;
		}
			
		return convertView;
	}

	class HolderCanNotModify
	{
		TextView tv_can_not_modify_record_date;// 随访记录日期
		TextView tv_can_not_modify_record_week_day;// 随访记录周几
		TextView tv_can_not_modify_record_time;// 随访记录时间

		/**
		 * Only the read-only layout shows the doctor's name. The editable layout has no such
		 * field.
		 */
		TextView tv_can_not_modify_doctor_name;// 医生姓名
		TextView tv_can_not_modify_content;// 随访项目名称

	}

	class HolderCanModify
	{
		TextView tv_can_modify_record_date;// 随访记录日期
		TextView tv_can_modify_record_week_day;// 随访记录周几
		TextView tv_can_modify_record_time;// 随访记录时间

		TextView tv_can_modify_content;// 随访项目名称
	}	
}
