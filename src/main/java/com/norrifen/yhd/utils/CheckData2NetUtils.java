/*
 * Refreshes the patient list from the network, then pushes changes still pending in the local
 * database. The constructor loads every database patient into a static list. start() fetches
 * patients through SMAsyncUtils, calls the caller back, and one second later the static handler
 * runs syncDB2NetWork. That pass sends a delete, update or attribute request for each patient with
 * a flag set, and each request's callback clears the flag in the database. Because the list and
 * context are static, each new instance replaces what the previous one loaded.
 */
package com.norrifen.yhd.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norrifen.yhd.model.ModelPatient;

import java.util.ArrayList;
import java.util.List;

public class CheckData2NetUtils {
	private static Context mContext;
	private static List<ModelPatient> list;
	
	public CheckData2NetUtils(Context context){
		mContext = context;
		// The static list is reused and cleared rather than replaced, so a new instance discards
		// the patients the last one loaded.
		if (list == null) {
			list = new ArrayList<ModelPatient>();
		}else {
			list.clear();
		}
		DBUtils.getAllPatientList(list);
	}
	
	public static interface CheckDataCallBack{
		public void doCallBack();
	}
	
	/**
	 * 先update Patient List from net work
	 */
	public void start(final CheckDataCallBack callBack){
		// Removing the pending message means starts repeated within one second lead to a single
		// sync pass.
		handler.removeMessages(0);
		updateNet2DB(new CheckDataCallBack() {
			@Override
			public void doCallBack() {
				callBack.doCallBack();
				// The sync runs 1000 ms after the caller's callback has returned.
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		});
	}
	
	/**
	 *  get current network's patients list
	 */
	private void updateNet2DB(final CheckDataCallBack callBack){
		SMAsyncUtils.getPatientList(mContext, new SMAsyncUtils.SMAsyncCallBack() {
			
			@Override
			public void doCallBack() {
				callBack.doCallBack();
			}
		});
	}
	
	private static void syncDB2NetWork(){
		for (int i = 0; i < list.size(); i++) {
			final ModelPatient patient = list.get(i);
			if(patient.getPatientIsDeletepatientSuccess() == 1){
				// Stepping i back after the removal makes the next patient, now shifted into index
				// i, get checked; at i=2 the loop reads the new index 2 next.
				list.remove(i);
				i--;
				//直接请求删除病人并删除DB,记录点
				SMAsyncUtils.deletePatient(mContext,patient, new SMAsyncUtils.SMAsyncCallBack() {
					@Override
					public void doCallBack() {
						// The database row is deleted only when the delete request calls back.
						DBUtils.deletePatient2DB(patient);
					}
				});
			}else{
				// The update flag and the attribute flag are checked separately, so one patient
				// can send both requests.
				if(patient.getPatientIsUpdatepatientSuccess() == 1){
					//直接请求更改病人信息
					SMAsyncUtils.updatePatient(mContext, patient, new SMAsyncUtils.SMAsyncCallBack() {
						
						@Override
						public void doCallBack() {
							patient.setPatientIsUpdatepatientSuccess(0);
							DBUtils.updatePatientIsUpdate2DB(patient);
						}
					});
				}
				if (patient.getPatientIsSetpatientattributesSuccess() == 1) {
					//直接请求修改patient属性
					SMAsyncUtils.setPatientAttributes(mContext,patient, new SMAsyncUtils.SMAsyncCallBack() {
						@Override
						public void doCallBack() {
							patient.setPatientIsSetpatientattributesSuccess(0);
							DBUtils.updatePatientIsSetAttr2DB(patient);
						}
					});
				}
			}
		}
	}
	
	private static Handler handler = new Handler(){
		// Any message, whatever its what, runs one full sync pass.
		public void handleMessage(Message msg) {
			syncDB2NetWork();
		}
	};
}
