/*
 * Keeps a local SQLite table, medicinePlans, in step with a patient's medication plans on the
 * server, and uploads dose edits made on the device. yongYaoFangAnUpdate fetches the plans and
 * parses them with parseYongYaoFangAnToList. It then deletes local rows the server no longer
 * lists, and updates or inserts the rest through modelToContentValues. Two per-row flags mark a
 * pending local dose or dose-text edit with 0 and an uploaded one with 1; saveDoseAdjustable sets
 * the first flag to 0 before sending. yongYaoFangAnUpLoad gathers every 0-flagged value and hands
 * the list to the static mHandler, which uploads one item at a time through
 * uploadSingleAdjustOrAdjustion using the static mContext. cursorToList reads rows back into
 * models.
 */
package com.norrifen.yhd.utils;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.fang.concurrent.util.DatabaseManager;
import com.fang.concurrent.util.QueryExecutor;
import com.loopj.android.http.RequestParams;
import com.norrifen.yhd.R;
import com.norrifen.yhd.controller.SMAsynchronousHttpClientGetRequest;
import com.norrifen.yhd.model.ModelMedicinePlansDoseAdjust;
import com.norrifen.yhd.model.ModelMedicinePlansDoseAdjustion;
import com.norrifen.yhd.model.ModelMeiRiYongYaoShiJian;
import com.norrifen.yhd.model.ModelYongYaoFangAn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YongYaoFangAnUtil {
	
	/**
	 * Set by yongYaoFangAnUpLoad and read by mHandler for every step of the upload chain, so a
	 * later call to yongYaoFangAnUpLoad replaces the context used by steps still to come.
	 */
	private static Context mContext;
	// 依次上传待上传的项，arg1 为当前项的下标，上传成功后再发送下一项
	static Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				int i = msg.arg1;
				ArrayList mList  = (ArrayList) msg.obj;
				// The chain ends when the index reaches the list size. A failed upload posts no
				// message, so the chain also stops there, and the remaining items keep flag 0
				// until yongYaoFangAnUpLoad runs again.
				if(i < mList.size()){
					uploadSingleAdjustOrAdjustion(mContext,mList,i);
				}
				break;
			}
		}
	};
	
	/**
	 * The given handler gets what=1 once the server answers with a success response, even if the
	 * body says success is false or cannot be parsed, and also on a network failure. It gets
	 * nothing on onNoSuccess.
	 */
	public static void yongYaoFangAnUpdate(Context constext, final String patientId,final Handler handler) {
		final Dialog mDialogLoading = SettingProgressBarDialog.getInstance().createProgressDialog(constext,
				constext.getResources().getString(R.string.data_loading));
		// The dialog may be null, and it is only shown if it is not already showing.
		if (mDialogLoading != null)
			if (!mDialogLoading.isShowing())
				mDialogLoading.show();
		String url = Constants.basePath + "patient/getMedicinePlans";

		RequestParams params = new RequestParams();
		// Session and doctor id are read from preferences on every call, so they must be stored
		// before any sync.
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(constext));
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(constext));
		params.put("patientId", patientId);
		new SMAsynchronousHttpClientGetRequest().get(constext, url, params,
				new SMAsynchronousHttpClientGetRequest.RequestCallBack() {
					@Override
					public void onSuccess(String entity) {
						if (mDialogLoading != null)
							if (mDialogLoading.isShowing())
								mDialogLoading.cancel();
						try {
							JSONObject jsonObject = new JSONObject(entity);
							// 解析jsonObject并将获得的Model保存到数据库
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								final ArrayList<ModelYongYaoFangAn> mListYongYaoFangAn = parseYongYaoFangAnToList(jsonObject);
								// A null list means some plan failed to parse. The table is then
								// left untouched, rather than being partly refreshed or cleared.
								if(mListYongYaoFangAn != null){
									DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
										
										@Override
										public void run(SQLiteDatabase db) {
											//删除该患者在服务器上已不存在的方案
											String where = "medicinePlansPatientId = ?";
											// Only this patient's rows are compared. A local plan
											// id missing from the server list is deleted, and a
											// row with a null id counts as missing, because
											// isContain returns false for it.
											Cursor cursor = db.query("medicinePlans", null, where, new String[]{String.valueOf(patientId)}, null, null, null);
											if(cursor != null){
												while(cursor.moveToNext()){
													String planIdInDB = cursor.getString(cursor.getColumnIndex("medicinePlansId"));
													boolean isExist = isContain(mListYongYaoFangAn,planIdInDB);
													if(!isExist){
														String whereClause = "medicinePlansId = ? and medicinePlansPatientId = ?";
														db.delete("medicinePlans", whereClause, new String[]{String.valueOf(planIdInDB), String.valueOf(patientId)});
													}
												}
											}

											if(cursor != null){
												cursor.close();
											}
											
											//刷新数据
											for(int i = 0; i < mListYongYaoFangAn.size(); i++){
												ModelYongYaoFangAn aModelYongYaoFangAn = mListYongYaoFangAn.get(i);
												ContentValues contentValues = null;
												String planIdInNet = aModelYongYaoFangAn.getMedicinePlanId();
												String whereClause = "medicinePlansId = ? and medicinePlansPatientId = ?";
												String[] whereArgs = new String[]{String.valueOf(planIdInNet), String.valueOf(patientId)};
												// Each server plan is looked up by plan id and
												// patient id together, to choose between an update
												// and an insert.
												Cursor c = db.query("medicinePlans", null, whereClause, whereArgs, null, null, null);
												if(c != null){
													if(c.getCount() > 0){
														c.moveToFirst();
														// The stored upload flags are passed on so that a
														// pending local edit survives the refresh. For
														// example, with the dose flag 0, a local dose of 5
														// and a server dose of 3, the dose column is not
														// written and stays 5. The flags themselves are not
														// part of the values, so update leaves them as they
														// were.
														int isDoseAdjustUploadSuccess = c.getInt(c.getColumnIndex("medicinePlansIsDoseAdjustUploadSuccess"));
														int isDoseAdjustionUploadSuccess = c.getInt(c.getColumnIndex("medicinePlansIsDoseAdjustionUploadSuccess"));
														contentValues = modelToContentValues(aModelYongYaoFangAn,isDoseAdjustUploadSuccess,isDoseAdjustionUploadSuccess);
														db.update("medicinePlans", contentValues, whereClause, whereArgs);
													}else{
														// A new row has no local edits, so both server
														// values are stored. The flag columns are put
														// explicitly because modelToContentValues never
														// writes them.
														contentValues = modelToContentValues(aModelYongYaoFangAn,1,1);
														contentValues.put("medicinePlansIsDoseAdjustUploadSuccess", 1);
														contentValues.put("medicinePlansIsDoseAdjustionUploadSuccess", 1);
														db.insert("medicinePlans", null, contentValues);
													}
												}
												
												if(c != null){
													c.close();
												}
											}
										}
									});
								}
							} 
						} catch (Exception e) {
							// A parse or database error is printed, and the caller is still
							// notified below.
							System.out.println(e.toString());
						}
						handler.sendEmptyMessage(1);
					}
					
					@Override
					public void onNoSuccess(String entity) {
						if (mDialogLoading != null)
							if (mDialogLoading.isShowing())
								mDialogLoading.cancel();
					}
					
					@Override
					public void onFailure(Throwable error) {
						if (mDialogLoading != null)
							if (mDialogLoading.isShowing())
								mDialogLoading.cancel();
						handler.sendEmptyMessage(1);
					}
				});
	}
	
	/**
	 * Step messages still queued from an earlier run are dropped before the new scan builds its
	 * own list.
	 */
	public static void yongYaoFangAnUpLoad(Context context){
		mHandler.removeMessages(0);
		mContext = context;
		
		DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
			
			@Override
			public void run(SQLiteDatabase db) {
				// The list mixes ModelMedicinePlansDoseAdjust and ModelMedicinePlansDoseAdjustion
				// items. A row with both flags 0 adds two items, dose first. For example, rows A
				// (0,1) and B (0,0) give [dose A, dose B, text B].
				List mList = new ArrayList();
				// Every patient's rows are scanned, not a single patient's.
				Cursor c = db.query("medicinePlans", null, null, null, null, null, null);
				if (c != null) {
					while (c.moveToNext()) {
						String patientId = c.getString(c.getColumnIndex("medicinePlansPatientId"));
						String medicinePlanId = c.getString(c.getColumnIndex("medicinePlansId"));
						int doseAdjust =  c.getInt(c.getColumnIndex("medicinePlansDoseAdjust"));
						String doseAdjustion =  c.getString(c.getColumnIndex("medicinePlansDoseAdjustion"));
						int isDoseAdjustUploadSuccess =  c.getInt(c.getColumnIndex("medicinePlansIsDoseAdjustUploadSuccess"));
						int isDoseAdjustionUploadSuccess =  c.getInt(c.getColumnIndex("medicinePlansIsDoseAdjustionUploadSuccess"));
						if(isDoseAdjustUploadSuccess == 0){
							ModelMedicinePlansDoseAdjust modelMedicinePlansDoseAdjust = new ModelMedicinePlansDoseAdjust(patientId,medicinePlanId,doseAdjust);
							mList.add(modelMedicinePlansDoseAdjust);
						}
						if(isDoseAdjustionUploadSuccess== 0){
							ModelMedicinePlansDoseAdjustion modelMedicinePlansDoseAdjustion = new ModelMedicinePlansDoseAdjustion(patientId,medicinePlanId,doseAdjustion);
							mList.add(modelMedicinePlansDoseAdjustion);
						}
					}
				}

				if(c != null){
					c.close();
				}
				if(mList.size() > 0){
					// obtainMessage(what, obj) leaves arg1 at 0, so the chain starts at the first
					// item. An empty list sends nothing.
					mHandler.sendMessage(mHandler.obtainMessage(0, mList));
				}
			}
		});
	}
	
	/**
	 * All-or-nothing: any missing key, wrong type or bad number makes the whole result null, not a
	 * partial list. The top-level patientId is applied to every plan.
	 */
	public static ArrayList<ModelYongYaoFangAn> parseYongYaoFangAnToList(JSONObject  jsonObject){
		ArrayList<ModelYongYaoFangAn> mListYongYaoFangAn = new ArrayList<ModelYongYaoFangAn>();
		try{
			String patientId = jsonObject.getString("patientId");
			JSONArray medicinePlans = jsonObject.getJSONArray("medicinePlans");
			for(int i = 0; i < medicinePlans.length(); i++){
				JSONObject aJSONObjectMedicinePlan = medicinePlans.getJSONObject(i);
				String medicinePlanId = aJSONObjectMedicinePlan.getString("medicinePlanId");
				String medicineId = aJSONObjectMedicinePlan.getString("medicineId");
				String medicineName = aJSONObjectMedicinePlan.getString("medicineName");
				int baseInsType = aJSONObjectMedicinePlan.getInt("baseInsType");
				String unit = aJSONObjectMedicinePlan.getString("unit");
				int doseAdjust = aJSONObjectMedicinePlan.getInt("doseAdjust");
				int allowDoseAdjust = aJSONObjectMedicinePlan.getInt("allowAdjust");
				
				// Always seven slots. A shorter repeatTypes array leaves zeros in the trailing
				// slots. A longer one throws out of the loop, and the method then returns null.
				int[] chongFuZhouQi = new int[7];
				JSONArray repeatTypes = aJSONObjectMedicinePlan.getJSONArray("repeatTypes");
				for(int j = 0; j < repeatTypes.length(); j++){
					chongFuZhouQi[j] = repeatTypes.getInt(j);
				}
				
				List<ModelMeiRiYongYaoShiJian> mListMeiRiYongYao = new ArrayList<ModelMeiRiYongYaoShiJian>();
				JSONArray takeTimes = aJSONObjectMedicinePlan.getJSONArray("takeTimes");
				for(int j = 0; j < takeTimes.length(); j++){
					 JSONObject aJsonObject = takeTimes.getJSONObject(j);
					 String takeTime = aJsonObject.getString("takeTime");
					 int alert = aJsonObject.getInt("alert");
					 // quantity is read as a string and then parsed. A non-numeric value throws,
					 // and the method returns null.
					 float quantity = Float.parseFloat(aJsonObject.getString("quantity"));
					 ModelMeiRiYongYaoShiJian aModelMeiRiYongYaoShiJian = new ModelMeiRiYongYaoShiJian(takeTime,alert,quantity);
					 mListMeiRiYongYao.add(aModelMeiRiYongYaoShiJian);
				}
				
				long prescriptionDate = aJSONObjectMedicinePlan.getLong("prescriptionDate");
				long recordDate = aJSONObjectMedicinePlan.getLong("recordDate");
				String takeMemo = aJSONObjectMedicinePlan.getString("takeMemo");
				String doseAdjustion= aJSONObjectMedicinePlan.getString("doseAdjustion");
				
				// The trailing 1,1 mark both values as uploaded, because they come from the
				// server.
				ModelYongYaoFangAn aModelYongYaoFangAn = new ModelYongYaoFangAn(patientId,medicinePlanId,medicineId,medicineName,
						baseInsType,unit,allowDoseAdjust,doseAdjust,
						chongFuZhouQi,mListMeiRiYongYao,prescriptionDate,recordDate,takeMemo,doseAdjustion,1,1);
				mListYongYaoFangAn.add(aModelYongYaoFangAn);
			}
			
		} catch (Exception e){
			mListYongYaoFangAn = null;
		}
		
		return mListYongYaoFangAn;
	}
	
	/**
	 * Two plans match on plan id alone. A null list gives false.
	 */
	public static boolean isContain(ArrayList<ModelYongYaoFangAn> mList,ModelYongYaoFangAn modelYongYaoFangAn){
		boolean isContain = false;
		if(mList!= null){
			for(int i = 0; i < mList.size(); i++){
				boolean equals = modelYongYaoFangAn.getMedicinePlanId().equals(mList.get(i).getMedicinePlanId());
				if(equals){
					isContain = true;
					break;
				}
			}
		} else {
			isContain = false;
		}

		return isContain;
	}
	
	/**
	 * A null list or a null id gives false. During a refresh, false causes the local row to be
	 * deleted.
	 */
	public static boolean isContain(ArrayList<ModelYongYaoFangAn> mList,String planIdInDB){
		boolean isContain = false;
		if(mList!= null && planIdInDB != null){
			for(int i = 0; i < mList.size(); i++){
				boolean equals = planIdInDB.equals(mList.get(i).getMedicinePlanId());
				if(equals){
					isContain = true;
					break;
				}
			}
		} else {
			isContain = false;
		}

		return isContain;
	}
	
	/**
	 * The two flags only decide whether the dose and dose-text columns are written. A 0 flag
	 * leaves the column out, so an update keeps the stored value. The flag columns are never part
	 * of the result.
	 */
	public static ContentValues modelToContentValues(ModelYongYaoFangAn aModelYongYaoFangAn,int isDoseAdjustUploadSuccess,int isDoseAdjustionUploadSuccess){
		ContentValues contentValues = new ContentValues();
		contentValues.put("medicinePlansPatientId", aModelYongYaoFangAn.getPatientId());
		contentValues.put("medicinePlansId", aModelYongYaoFangAn.getMedicinePlanId());
		contentValues.put("medicinePlansMedicineId", aModelYongYaoFangAn.getMedicineId());
		contentValues.put("medicinePlansMedicineName", aModelYongYaoFangAn.getMedicineName());
		contentValues.put("medicinePlansAllowDoseAdjust", aModelYongYaoFangAn.getAllowDoseAdjust());
		contentValues.put("medicinePlansBaseinstype", aModelYongYaoFangAn.getBaseInsType());
		contentValues.put("medicinePlansUnit", aModelYongYaoFangAn.getUnit());
		if(1 == isDoseAdjustUploadSuccess){
			contentValues.put("medicinePlansDoseAdjust", aModelYongYaoFangAn.getDoseAdjust());
		}
		int[] repeatTypes = aModelYongYaoFangAn.getRepeatTypes();
		// Stored as seven comma-joined values, e.g. [1,0,1,0,1,0,0] gives "1,0,1,0,1,0,0". The
		// array must have at least seven entries, which parseYongYaoFangAnToList and cursorToList
		// always provide.
		contentValues.put("medicinePlansRepeatTypes", 
				repeatTypes[0] + "," + repeatTypes[1] + "," + repeatTypes[2] + "," + repeatTypes[3] + "," + repeatTypes[4] + "," + repeatTypes[5] + ","+ repeatTypes[6]);
		
		List<ModelMeiRiYongYaoShiJian> _List = aModelYongYaoFangAn.getTakeTimes();
		StringBuffer sb = new StringBuffer();
		if(_List.size() > 0){
			if(_List.size() == 1){
				// Entries are "time,quantity,alert" joined by ";", e.g. 08:00 with 1.5 and alert on
				// and 20:00 with 2.0 and alert off give "08:00,1.5,1;20:00,2.0,0"; an empty list
				// stores "".
				sb.append(_List.get(0).getMeiRiYongYaoShiJian() + "," + _List.get(0).getQuantity() + "," + _List.get(0).getTiXingKaiGuan());
			}else{
				// Entries after the first are prefixed with ";", so the string has no leading or
				// trailing separator.
				sb.append(_List.get(0).getMeiRiYongYaoShiJian() + "," + _List.get(0).getQuantity() + "," + _List.get(0).getTiXingKaiGuan());
				for(int i = 1; i < _List.size(); i++){
					sb.append(";" + _List.get(i).getMeiRiYongYaoShiJian() + "," + _List.get(i).getQuantity() + "," + _List.get(i).getTiXingKaiGuan());
				}
			}
		}
		// Always written, so an update replaces the stored take times even when the list is empty.
		contentValues.put("medicinePlansTaketimes", sb.toString());
		contentValues.put("medicinePlansPrescriptionDate", aModelYongYaoFangAn.getPrescriptionDate());
		contentValues.put("medicinePlansRecordDate", aModelYongYaoFangAn.getRecordDate());
		contentValues.put("medicinePlansTakeMemo", aModelYongYaoFangAn.getTakeMemo());
		if(1 == isDoseAdjustionUploadSuccess){
			contentValues.put("medicinePlansDoseAdjustion", aModelYongYaoFangAn.getDoseAdjustion());
		}
		
		return contentValues;
	}
	
	/**
	 * A row that fails to parse is logged and skipped, and reading goes on with the next; the
	 * caller owns the cursor, which is neither closed nor rewound here.
	 */
	public static void cursorToList(Cursor c,List<ModelYongYaoFangAn> _List){
		if (c != null) {
			while (c.moveToNext()) {
				try{
					String patientId = c.getString(c.getColumnIndex("medicinePlansPatientId"));
					String medicinePlanId = c.getString(c.getColumnIndex("medicinePlansId"));
					String medicineId = c.getString(c.getColumnIndex("medicinePlansMedicineId"));
					String medicineName = c.getString(c.getColumnIndex("medicinePlansMedicineName"));
					int baseInsType = c.getInt(c.getColumnIndex("medicinePlansBaseinstype"));
					String unit = c.getString(c.getColumnIndex("medicinePlansUnit"));
					int allowDoseAdjust = c.getInt(c.getColumnIndex("medicinePlansAllowDoseAdjust"));
					int doseAdjust = c.getInt(c.getColumnIndex("medicinePlansDoseAdjust"));
					
					String repeatTypesStr = c.getString(c.getColumnIndex("medicinePlansRepeatTypes"));
					// This reverses the comma-joined form. More than seven parts, a non-number or
					// a null column throws, and the row is skipped. Fewer parts leave zeros.
					String[] repeatTypesStrs = repeatTypesStr.split(",");
					int[] repeatTypes = new int[7];
					for(int i = 0; i < repeatTypesStrs.length; i++){
						repeatTypes[i] = Integer.parseInt(repeatTypesStrs[i]);
					}
					
					List<ModelMeiRiYongYaoShiJian> takeTimes = new ArrayList<ModelMeiRiYongYaoShiJian>();
					String takeTimesStr = c.getString(c.getColumnIndex("medicinePlansTaketimes"));
					// An empty stored string is a plan without take times.
					String[] takeTimesStrs = "".equals(takeTimesStr) ? new String[0] : takeTimesStr.split(";");
					for(int i = 0; i < takeTimesStrs.length; i++){
						String tempStr = takeTimesStrs[i];
						String[] tempStrs = tempStr.split(",");
						// The stored order is time, quantity, alert, but the constructor takes
						// time, alert, quantity, so parts 2 and 1 are swapped here. For example,
						// "08:00,1.5,1" gives time 08:00, alert 1, quantity 1.5.
						takeTimes.add(new ModelMeiRiYongYaoShiJian(tempStrs[0], Integer.parseInt(tempStrs[2]), Float.parseFloat(tempStrs[1])));
					}
					
					long prescriptionDate = c.getLong(c.getColumnIndex("medicinePlansPrescriptionDate"));
					long recordDate = c.getLong(c.getColumnIndex("medicinePlansRecordDate"));
					String takeMemo = c.getString(c.getColumnIndex("medicinePlansTakeMemo"));
					String doseAdjustion = c.getString(c.getColumnIndex("medicinePlansDoseAdjustion"));
					// The flags are carried into the model, so a caller can tell which values are
					// still waiting to be uploaded.
					int isDoseAdjustUploadSuccess = c.getInt(c.getColumnIndex("medicinePlansIsDoseAdjustUploadSuccess"));
					int isDoseAdjustionUploadSuccess =  c.getInt(c.getColumnIndex("medicinePlansIsDoseAdjustionUploadSuccess"));
					
					ModelYongYaoFangAn aModelYongYaoFangAn = new ModelYongYaoFangAn(patientId,medicinePlanId,medicineId,medicineName,baseInsType,
																					unit,allowDoseAdjust,doseAdjust,repeatTypes,
																					takeTimes,prescriptionDate,recordDate,takeMemo,
																					doseAdjustion,isDoseAdjustUploadSuccess,isDoseAdjustionUploadSuccess);
					_List.add(aModelYongYaoFangAn);
				} catch (Exception e) {
					SMLog.e("读取用药方案错误: " + e.toString());
				}
			}
		}
	}
	

	/**
	 * The new dose is written locally with flag 0 before the request is sent. If the request
	 * fails, the flag stays 0 and yongYaoFangAnUpLoad retries it later. Only a success response
	 * sets the flag to 1. Both updates match on plan id alone.
	 */
	public static void saveDoseAdjustable(Context context,final ModelYongYaoFangAn aModelYongYaoFangAn,final Integer doseAdjust) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			
			@Override
			public void run(SQLiteDatabase db) {
				String whereClause = "medicinePlansId = ?";
				ContentValues contentValues = new ContentValues();
				contentValues.put("medicinePlansDoseAdjust", doseAdjust);
				contentValues.put("medicinePlansIsDoseAdjustUploadSuccess", 0);
				db.update("medicinePlans", contentValues, whereClause, new String[]{String.valueOf(aModelYongYaoFangAn.getMedicinePlanId())});
			}
		});
		
	    String url = Constants.basePath + "patient/setDoseAdjustable";

		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter
				.getInstance().getDoctorSession(context));
		params.put("doctorId", LxPreferenceCenter
				.getInstance().getDoctorId(context));
		params.put("patientId", aModelYongYaoFangAn.getPatientId());
		params.put("medicinePlanId", aModelYongYaoFangAn.getMedicinePlanId());
		params.put("doseAdjust", doseAdjust);
		
		new SMAsynchronousHttpClientGetRequest().get(context, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {
			
			@Override
			public void onSuccess(String entity) {
				// An unparseable body, success false, onNoSuccess and onFailure all leave the flag
				// at 0.
				try {
					JSONObject jsonObject = new JSONObject(entity);
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
							
							@Override
							public void run(SQLiteDatabase db) {
								String whereClause = "medicinePlansId = ?";
								ContentValues contentValues = new ContentValues();
								contentValues.put("medicinePlansIsDoseAdjustUploadSuccess", 1);
								db.update("medicinePlans", contentValues, whereClause, new String[]{String.valueOf(aModelYongYaoFangAn.getMedicinePlanId())});
							}
						});
					} 
				} catch (Exception e) {
					
				}
			}
			
			@Override
			public void onNoSuccess(String entity) {
				
			}
			
			@Override
			public void onFailure(Throwable error) {
				
			}
		});
	}
	
	/**
	 * Index i must be within mList. The item's type chooses the endpoint: a
	 * ModelMedicinePlansDoseAdjust sends the dose number, and a ModelMedicinePlansDoseAdjustion
	 * sends the dose text. Any other item sends nothing, which ends the chain.
	 */
	public static void uploadSingleAdjustOrAdjustion(final Context context, final List mList, final int i){
		// Kept final, so the callbacks below can use the item after this method returns.
		final Object oo = mList.get(i);
		if(oo instanceof ModelMedicinePlansDoseAdjust){
			String urlDoseAdjust = Constants.basePath + "patient/setDoseAdjustable";

			RequestParams paramsDoseAdjust = new RequestParams();
			paramsDoseAdjust.put("sessionid", LxPreferenceCenter
					.getInstance().getDoctorSession(context));
			paramsDoseAdjust.put("doctorId", LxPreferenceCenter
					.getInstance().getDoctorId(context));
			paramsDoseAdjust.put("patientId", ((ModelMedicinePlansDoseAdjust) oo).getPatientId());
			paramsDoseAdjust.put("medicinePlanId", ((ModelMedicinePlansDoseAdjust) oo).getMedicinePlanId());
			paramsDoseAdjust.put("doseAdjust", ((ModelMedicinePlansDoseAdjust) oo).getDoseAdjust());
			
			new SMAsynchronousHttpClientGetRequest().get(context, urlDoseAdjust, paramsDoseAdjust, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {
				
				@Override
				public void onSuccess(String entity) {
					try {
						JSONObject jsonObject = new JSONObject(entity);
						boolean success = jsonObject.getBoolean("success");
						if (success) {
							//更新表中的数据状态
							DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
								
								@Override
								public void run(SQLiteDatabase db) {
									String whereClause = "medicinePlansId = ?";
									ContentValues contentValues = new ContentValues();
									contentValues.put("medicinePlansIsDoseAdjustUploadSuccess", 1);
									// The dose flag is cleared only for this plan id, so a later
									// local edit sets it back to 0 and the next upload run picks
									// it up.
									db.update("medicinePlans", contentValues, whereClause, new String[]{String.valueOf(((ModelMedicinePlansDoseAdjust) oo).getMedicinePlanId())});
								}
							});
							// Posts the next index with the same list. For example, with three
							// items, success at index 2 posts 3, and the handler's size check then
							// stops the chain.
							mHandler.sendMessage(mHandler.obtainMessage(0,i+1,0,mList));
						} 
					} catch (Exception e) {
						
					}
				}
				
				// No next message is posted, so the chain stops here and this item keeps flag 0.
				@Override
				public void onNoSuccess(String entity) {
					
				}
				
				@Override
				public void onFailure(Throwable error) {
					
				}
				
			});
			
		}else if(oo instanceof ModelMedicinePlansDoseAdjustion){
			// The dose text goes to a different endpoint from the dose number, and success sets
			// only the dose-text flag.
			String urlDoseAdjustion = Constants.basePath + "patient/commitDoseAdjustion";

			RequestParams paramsDoseAdjustion = new RequestParams();
			paramsDoseAdjustion.put("sessionid", LxPreferenceCenter
					.getInstance().getDoctorSession(context));
			paramsDoseAdjustion.put("doctorId", LxPreferenceCenter
					.getInstance().getDoctorId(context));
			paramsDoseAdjustion.put("patientId",((ModelMedicinePlansDoseAdjustion) oo).getPatientId());
			paramsDoseAdjustion.put("medicinePlanId", ((ModelMedicinePlansDoseAdjustion) oo).getMedicinePlanId());
			paramsDoseAdjustion.put("doseAdjustion", ((ModelMedicinePlansDoseAdjustion) oo).getDoseAdjustion());
			
			new SMAsynchronousHttpClientGetRequest().get(context, urlDoseAdjustion, paramsDoseAdjustion, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {
				
				@Override
				public void onSuccess(String entity) {
					try {
						JSONObject jsonObject = new JSONObject(entity);
						boolean success = jsonObject.getBoolean("success");
						if (success) {
							//更新表中的数据状态
							DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
								
								@Override
								public void run(SQLiteDatabase db) {
									String whereClause = "medicinePlansId = ?";
									ContentValues contentValues = new ContentValues();
									contentValues.put("medicinePlansIsDoseAdjustionUploadSuccess", 1);
									db.update("medicinePlans", contentValues, whereClause, new String[]{String.valueOf(((ModelMedicinePlansDoseAdjustion) oo).getMedicinePlanId())});
								}
							});
							// Continues the chain exactly as a dose upload does, using index i+1.
							mHandler.sendMessage(mHandler.obtainMessage(0,i+1,0,mList));
						} 
					} catch (Exception e) {
						
					}
				}
				
				// As with a dose upload, no next message is posted, so the chain stops and this
				// item stays pending.
				@Override
				public void onNoSuccess(String entity) {
					
				}
				
				@Override
				public void onFailure(Throwable error) {
					
				}
				
			});
		}
	}
}
