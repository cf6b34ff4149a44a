/*
 * Keeps a local SQLite table of project follow-up records in step with a server, always locating a
 * row by doctor id plus creation date. xiangMuSuiFangUpdate merges a server list into the table
 * according to each record's status. Local changes are saved with an upload flag of 0 and then
 * pushed one at a time through the static Handler. xiangMuSuiFangUpload loads the pending rows and
 * posts message 0. Each request that returns error 0 posts message 0 again with the next index, so
 * the chain ends after the last record or at the first request that does not succeed. Deleting a
 * record the server knows about marks it, calls the server, then posts message 1 to remove the
 * local row.
 */
package com.norrifen.yhd.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.fang.concurrent.util.DatabaseManager;
import com.fang.concurrent.util.QueryExecutor;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.norrifen.yhd.controller.SMAsynchronousHttpClientGetRequest;
import com.norrifen.yhd.controller.SMAsynchronousHttpClientGetRequest.RequestCallBack;
import com.norrifen.yhd.model.ModelAddXXSFJL;
import com.norrifen.yhd.model.ModelDeleteXXSFJL;
import com.norrifen.yhd.model.ModelModifyXXSFJL;
import com.norrifen.yhd.model.ModelXiangMuSuiFangJiLu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiangMuSuiFangJiLuUtil {

	/**
	 * Shared with the handler so it can start the next upload; each call to xiangMuSuiFangUpload
	 * or uploadSingleXiangMuSuiFangJiLu overwrites it.
	 */
	private static Context mContext;

	/**
	 * Built without a Looper argument, so it delivers on the looper of the thread that first loads
	 * this class. Message 0 carries the pending list and the next index; message 1 carries one
	 * record to delete locally.
	 */
	static Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// arg1 is the index to upload next. The first message from xiangMuSuiFangUpload is
				// built without an arg1, so it starts at 0.
				int i = msg.arg1;
				ArrayList<ModelXiangMuSuiFangJiLu> mList = (ArrayList<ModelXiangMuSuiFangJiLu>) msg.obj;
				// This check ends the chain. For a 3-record list, the steps post 1, 2 and then 3,
				// and 3 stops it.
				if(i<mList.size()){
					uploadSingleXiangMuSuiFangJiLu(mContext, mList, i);
				}
				break;
			case 1:
				// Sent by deleteSingleXiangMuSuiFangJiLuFromDB1 after the server delete request
				// returns.
				deleteSingleXiangMuSuiFangJiLuFromDB2((ModelXiangMuSuiFangJiLu) msg.obj);
			default:
				break;
			}
		}

	};

	/**
	 * 按status同步服务器数据到本地：
	 * status=0：本地不存在则插入
	 * status=1：从本地删除
	 * status=2：本地不存在则插入；存在且isUploadSuccess=1则修改，否则不修改
	 */
	public static void xiangMuSuiFangUpdate(final List<ModelXiangMuSuiFangJiLu> list) {
		if (list != null) {
			DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
				public void run(SQLiteDatabase db) {
					for (int i = 0; i < list.size(); i++) {
						ModelXiangMuSuiFangJiLu model = list.get(i);
						// Each record is handled on its own, so one list can mix inserts, deletes
						// and updates.
						switch (model.getStatus()) {
						case 0:// 插入
							String selection = "projectFollowUpRecordsDoctorId = ? and projectFollowUpRecordsCreateDate = ?";
							Cursor cursorAdd = db.query("projectFollowUpRecords", null, selection, toWhereArgs(model), null,
									null, null);
							// Inserts only when no row has the same key, so receiving the same
							// server record twice adds nothing.
							if (cursorAdd.getCount() <= 0) {
								ContentValues values = toXiangMuSuiFangValues(model);
								db.insert("projectFollowUpRecords", null, values);
							}
							if (cursorAdd != null)
								cursorAdd.close();
							break;
						case 1:
							String whereClauseDelete = "projectFollowUpRecordsDoctorId = ? and projectFollowUpRecordsCreateDate = ?";
							// Removes every row with the key; if no row matches, nothing changes.
							db.delete("projectFollowUpRecords", whereClauseDelete, toWhereArgs(model));
							break;
						case 2:
							// 如果在本地没有查到则添加进本地，反之如果查到则看查到的记录的isUploadSuccess是否为1，如果为1则修改记录为上传的记录，否则不修改
							String whereClauseUpdate = "projectFollowUpRecordsDoctorId = ? and projectFollowUpRecordsCreateDate = ?";
							Cursor cursor = db.query("projectFollowUpRecords", null, whereClauseUpdate, toWhereArgs(model),
									null, null, null);
							if (cursor != null && cursor.getCount() > 0) {
								// Only the first matching row's flag decides the case.
								cursor.moveToFirst();
								int isUploadSuccess = cursor.getInt(cursor
										.getColumnIndex("projectFollowUpRecordsIsUploadSuccess"));
								// A flag of 1 means the local copy was already synced, so the
								// server version may replace it. A flag of 0 marks an edit not yet
								// uploaded, which is kept so the upload can still send it.
								if (1 == isUploadSuccess) {
									ContentValues values = toXiangMuSuiFangValues(model);
									db.update("projectFollowUpRecords", values, whereClauseUpdate, toWhereArgs(model));
								}
							} else {
								ContentValues values = toXiangMuSuiFangValues(model);
								db.insert("projectFollowUpRecords", null, values);
							}
							if (cursor != null)
								cursor.close();
							break;
						}
					}
				}
			});
		}
	}

	/**
	 * 查询本地未上传成功(isUploadSuccess=0)的数据，如果有则逐条上传
	 */
	public static void xiangMuSuiFangUpload(final Context context) {
		// Drops any queued step of an earlier chain before starting a new one. A request already
		// in flight can still post its next step when it returns.
		mHandler.removeMessages(0);
		mContext = context;
		DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
			public void run(SQLiteDatabase db) {
				// Pending rows are those whose flag is 0, whatever their modify type.
				String selection = "projectFollowUpRecordsIsUploadSuccess = '0'";
				Cursor cursor = db.query("projectFollowUpRecords", null, selection, null, null, null, null);
				List<ModelXiangMuSuiFangJiLu> mList = new ArrayList<ModelXiangMuSuiFangJiLu>();
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						ModelXiangMuSuiFangJiLu model = toXiangMuSuiFangModel(cursor);
						mList.add(model);
					}
				}
				if (cursor != null)
					cursor.close();
				// With no pending rows, no message is sent and nothing is uploaded.
				if (mList.size() > 0) {
					mHandler.sendMessage(mHandler.obtainMessage(0, mList));
				}
			}
		});
	}

	/**
	 * The record's modify type picks the endpoint: 0 adds, 1 deletes and 2 modifies. Any other
	 * value, such as 3 for a synced row, sends nothing and so ends the chain. When a request does
	 * not return error 0, fails to parse, or fails outright, the row keeps flag 0 and is tried
	 * again by the next xiangMuSuiFangUpload.
	 */
	public static void uploadSingleXiangMuSuiFangJiLu(final Context context, final List<ModelXiangMuSuiFangJiLu> mList,final int i) {
		final ModelXiangMuSuiFangJiLu model = mList.get(i);
		mContext = context;
		switch (model.getBenDiModifyType()) {
		case 0:// 执行插入操作
			String urlAdd = Constants.basePath + "patient/addDiagnosisRecord";
			RequestParams paramsAdd = toXiangMuSuiFangAddParams(model, context);
			new SMAsynchronousHttpClientGetRequest().get(context, urlAdd, paramsAdd, new RequestCallBack() {

				@Override
				public void onSuccess(String body) {
					try {
						JSONObject object = new JSONObject(body);
						if (object.getInt("error") == 0) {
							// The server returns the id it assigned in the first element of
							// records. That id is stored locally so later modify and delete
							// requests can send it.
							JSONArray array = object.getJSONArray("records");
							JSONObject object2 = array.getJSONObject(0);
							final String recordId = object2.getString("recordId");
							DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
								public void run(SQLiteDatabase db) {
									String whereClause = "projectFollowUpRecordsDoctorId = ? and projectFollowUpRecordsCreateDate = ?";
									ContentValues values = new ContentValues();
									// Setting the flag to 1 and the type to 3 takes the row out of
									// the pending query.
									values.put("projectFollowUpRecordsIsUploadSuccess", 1);
									values.put("projectFollowUpRecordsBenDiModifyType", 3);
									values.put("projectFollowUpRecordsId", recordId);
									long l = db.update("projectFollowUpRecords", values, whereClause, toWhereArgs(model));
									System.out.println("l: "+l);
								}
							});
							// Moves on only after success, with the same list and the next index.
							mHandler.sendMessage(mHandler.obtainMessage(0, i+1, 0, mList));
						}
					} catch (Exception e) {
						// A malformed body or a missing recordId lands here, and the chain stops.
						System.out.println("ADD_DIAGNOSIS_RECORD: "+e.toString());
					}
				}

				@Override
				public void onNoSuccess(String body) {}

				@Override
				public void onFailure(Throwable error) {
					System.out.println("ADD_DIAGNOSIS_RECORD: "+error.toString());
				}

			});
			break;
		case 1:// 执行删除操作
			String urlDelete = Constants.basePath + "patient/deleteDiagnosisRecord";
			RequestParams paramsDelete = toXiangMuSuiFangDeleteParams(model, context);
			new SMAsynchronousHttpClientGetRequest().get(context, urlDelete, paramsDelete, new RequestCallBack() {

				@Override
				public void onSuccess(String body) {
					try {
						JSONObject object = new JSONObject(body);
						if (object.getInt("error") == 0) {
							DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
								public void run(SQLiteDatabase db) {
									String whereClause = "projectFollowUpRecordsDoctorId = ? and projectFollowUpRecordsCreateDate = ?";
									// Once the server confirms the delete, the local row is
									// removed, not just flagged.
									db.delete("projectFollowUpRecords", whereClause, toWhereArgs(model));
								}
							});
							mHandler.sendMessage(mHandler.obtainMessage(0, i+1, 0, mList));
						}
					} catch (Exception e) {
					}

				}

				@Override
				public void onNoSuccess(String body) {}

				@Override
				public void onFailure(Throwable error) {
				}

			});
			break;
		case 2:// 执行修改操作
			String urlModify = Constants.basePath + "patient/modifyDiagnosisRecord";
			RequestParams paramsModify = toXiangMuSuiFangModifyParams(model, context);
			new SMAsynchronousHttpClientGetRequest().get(context, urlModify, paramsModify, new RequestCallBack() {

				@Override
				public void onSuccess(String body) {
					try {
						JSONObject object = new JSONObject(body);
						if (object.getInt("error") == 0) {
							DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
								public void run(SQLiteDatabase db) {
									String whereClause = "projectFollowUpRecordsDoctorId = ? and projectFollowUpRecordsCreateDate = ?";
									// Only the sync flags change; the edited content already
									// stored locally stays as it is.
									ContentValues values = new ContentValues();
									values.put("projectFollowUpRecordsIsUploadSuccess", 1);
									values.put("projectFollowUpRecordsBenDiModifyType", 3);
									db.update("projectFollowUpRecords", values, whereClause, toWhereArgs(model));

								}
							});
							mHandler.sendMessage(mHandler.obtainMessage(0, i+1, 0, mList));
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onNoSuccess(String body) {}

				@Override
				public void onFailure(Throwable error) {
				}

			});
			break;
		default:
			break;
		}
	}

	/**
	 * Upserts by key. If a row exists, every column is overwritten from the model, flags included,
	 * so the caller must set isUploadSuccess and the modify type before calling.
	 */
	public static void saveSingleXiangMuSuiFangJiLuToDB(final ModelXiangMuSuiFangJiLu model) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			public void run(SQLiteDatabase db) {
				String selection = "projectFollowUpRecordsDoctorId = ? and projectFollowUpRecordsCreateDate = ?";
				Cursor cursor = db.query("projectFollowUpRecords", null, selection, toWhereArgs(model), null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					ContentValues values = toXiangMuSuiFangValues(model);
					db.update("projectFollowUpRecords", values, selection, toWhereArgs(model));
				} else {
					ContentValues values = toXiangMuSuiFangValues(model);
					long l = db.insert("projectFollowUpRecords", null, values);
					System.out.println("添加项目： "+l);
				}
				
				if (cursor != null)
					cursor.close();
			}
		});
	}

	/**
	 * Removes a record locally, and on the server as well when the server may hold it. It does
	 * nothing if no row matches the key.
	 */
	public static void deleteSingleXiangMuSuiFangJiLuFromDB1(final Context context,
			final ModelXiangMuSuiFangJiLu model) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			public void run(SQLiteDatabase db) {
				String selection = "projectFollowUpRecordsDoctorId = ? and projectFollowUpRecordsCreateDate = ?";
				Cursor cursor = db.query("projectFollowUpRecords", null, selection, toWhereArgs(model), null, null,
						null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int IsUploadSuccess = cursor.getInt(cursor.getColumnIndex("projectFollowUpRecordsIsUploadSuccess"));
					String doctorId = cursor.getString(cursor.getColumnIndex("projectFollowUpRecordsDoctorId"));
					String patientId = cursor.getString(cursor.getColumnIndex("projectFollowUpRecordsPatientId"));
					String recordId = cursor.getString(cursor.getColumnIndex("projectFollowUpRecordsId"));
					// 未上传成功且还没有服务器记录id的直接从表中删除；服务器上有的（包括本地改了未上传的）先标记isUploadSuccess=0、benDiModifyType=1，请求服务器删除后再从本地删除
					if (IsUploadSuccess == 0 && "".equals(recordId)) {
						String whereClause = "projectFollowUpRecordsDoctorId = ? and projectFollowUpRecordsCreateDate = ?";
						db.delete("projectFollowUpRecords", whereClause, toWhereArgs(model));
					} else {
						String whereClause = "projectFollowUpRecordsDoctorId = ? and projectFollowUpRecordsCreateDate = ?";
						ContentValues values = new ContentValues();
						// Marking the row as a pending delete before the request means that if the
						// request fails, the next xiangMuSuiFangUpload retries it through modify
						// type 1.
						values.put("projectFollowUpRecordsIsUploadSuccess", 0);
						values.put("projectFollowUpRecordsBenDiModifyType", 1);
						db.update("projectFollowUpRecords", values, whereClause, toWhereArgs(model));
						// 删除操作
						String url = Constants.basePath + "patient/deleteDiagnosisRecord";
						RequestParams params = new RequestParams();
						// Builds the same payload as toXiangMuSuiFangDeleteParams, but from the
						// values stored in the row rather than the caller's model.
						params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(context));
						List<ModelDeleteXXSFJL> list = new ArrayList<ModelDeleteXXSFJL>();
						list.add(new ModelDeleteXXSFJL(doctorId, patientId, recordId));
						params.put("records", new Gson().toJson(list));
						new SMAsynchronousHttpClientGetRequest().get(context, url, params, new RequestCallBack() {

							@Override
							public void onSuccess(String body) {
								try {
									JSONObject object = new JSONObject(body);
									// The error code is read but does not change the outcome.
									int i = object.getInt("error");
									if (i == 0 || i == 1 || i == 2) {
									} else if (i == 3) {

									}
								} catch (Exception e) {
								}
								// After any response that reaches onSuccess, even one that fails
								// to parse, the local row is deleted through handler message 1.
								// onFailure and onNoSuccess leave the marked row pending.
								mHandler.sendMessage(mHandler.obtainMessage(1, model));

							}

							@Override
							public void onNoSuccess(String body) {}

							@Override
							public void onFailure(Throwable error) {
								
							}
						});
					}

				}
				if (cursor != null)
					cursor.close();
			}
		});
	}

	/**
	 * Deletes by key with no server call; handler message 1 ends up here.
	 */
	public static void deleteSingleXiangMuSuiFangJiLuFromDB2(final ModelXiangMuSuiFangJiLu model) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			public void run(SQLiteDatabase db) {
				String whereClause = "projectFollowUpRecordsDoctorId = ? and projectFollowUpRecordsCreateDate = ?";
				db.delete("projectFollowUpRecords", whereClause, toWhereArgs(model));
			}
		});
	}

	// 按医生ID和创建时间定位记录时绑定的参数
	private static String[] toWhereArgs(ModelXiangMuSuiFangJiLu pModel) {
		// Bound as text through String.valueOf, so a long creation time such as 1500 binds as
		// "1500", and a null doctor id binds as "null".
		return new String[] { String.valueOf(pModel.getDoctorId()), String.valueOf(pModel.getCreateDate()) };
	}

	/**
	 * Maps every column, including the two sync flags, so inserts and updates through it store the
	 * model exactly as given.
	 */
	private static ContentValues toXiangMuSuiFangValues(ModelXiangMuSuiFangJiLu pModel) {
		ContentValues values = new ContentValues();
		values.put("projectFollowUpRecordsId", pModel.getRecordId());
		values.put("projectFollowUpRecordsPatientId", pModel.getPatientId());
		values.put("projectFollowUpRecordsStatus", pModel.getStatus());
		values.put("projectFollowUpRecordsRecordDate", pModel.getRecordDate());
		values.put("projectFollowUpRecordsRecordTime", pModel.getRecordTime());
		values.put("projectFollowUpRecordsDoctorId", pModel.getDoctorId());
		values.put("projectFollowUpRecordsDoctorName", pModel.getDoctorName());
		values.put("projectFollowUpRecordsContent", pModel.getContent());
		values.put("projectFollowUpRecordsType", pModel.getType());
		values.put("projectFollowUpRecordsCreateDate", pModel.getCreateDate());
		values.put("projectFollowUpRecordsIsUploadSuccess", pModel.getIsUploadSuccess());
		values.put("projectFollowUpRecordsBenDiModifyType", pModel.getBenDiModifyType());
		return values;
	}

	/**
	 * The add payload carries no record id, since the server assigns one and returns it in the
	 * reply.
	 */
	private static RequestParams toXiangMuSuiFangAddParams(ModelXiangMuSuiFangJiLu pModel, Context context) {
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(context));
		List<ModelAddXXSFJL> list = new ArrayList<ModelAddXXSFJL>();
		list.add(new ModelAddXXSFJL(pModel.getDoctorId(), pModel.getPatientId(),
				pModel.getRecordDate(), pModel.getRecordTime(), pModel.getContent(),
				pModel.getCreateDate()));
		// Records are sent as a JSON array holding one element, next to the session id from
		// preferences.
		params.put("records", new Gson().toJson(list));
		return params;
	}

	/**
	 * A delete needs only the doctor, patient and server record ids.
	 */
	private static RequestParams toXiangMuSuiFangDeleteParams(ModelXiangMuSuiFangJiLu pModel, Context context) {
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(context));
		List<ModelDeleteXXSFJL> list = new ArrayList<ModelDeleteXXSFJL>();
		list.add(new ModelDeleteXXSFJL(pModel.getDoctorId(), pModel.getPatientId(), pModel.getRecordId()));
		params.put("records", new Gson().toJson(list));
		return params;
	}

	/**
	 * A modify sends the server record id with the editable fields; the creation date is left out.
	 */
	private static RequestParams toXiangMuSuiFangModifyParams(ModelXiangMuSuiFangJiLu pModel, Context context) {
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(context));
		List<ModelModifyXXSFJL> list = new ArrayList<ModelModifyXXSFJL>();
		list.add(new ModelModifyXXSFJL(pModel.getDoctorId(), pModel.getPatientId(), pModel
				.getRecordId(), pModel.getRecordDate(), pModel.getRecordTime(), pModel.getContent()));
		params.put("records", new Gson().toJson(list));
		return params;
	}

	/**
	 * Reads the row the cursor is currently on, so the caller must position the cursor first. The
	 * sync flags are copied as they are.
	 */
	public static ModelXiangMuSuiFangJiLu toXiangMuSuiFangModel(Cursor cursor) {
		String recordId = cursor.getString(cursor.getColumnIndex("projectFollowUpRecordsId"));
		String patientId = cursor.getString(cursor.getColumnIndex("projectFollowUpRecordsPatientId"));
		int status = cursor.getInt(cursor.getColumnIndex("projectFollowUpRecordsStatus"));
		String recordDate = cursor.getString(cursor.getColumnIndex("projectFollowUpRecordsRecordDate"));
		String recordTime = cursor.getString(cursor.getColumnIndex("projectFollowUpRecordsRecordTime"));
		String doctorId = cursor.getString(cursor.getColumnIndex("projectFollowUpRecordsDoctorId"));
		String doctorName = cursor.getString(cursor.getColumnIndex("projectFollowUpRecordsDoctorName"));
		String content = cursor.getString(cursor.getColumnIndex("projectFollowUpRecordsContent"));
		int type = cursor.getInt(cursor.getColumnIndex("projectFollowUpRecordsType"));
		long createDate = cursor.getLong(cursor.getColumnIndex("projectFollowUpRecordsCreateDate"));
		int isUploadSuccess = cursor.getInt(cursor.getColumnIndex("projectFollowUpRecordsIsUploadSuccess"));
		int benDiModifyType = cursor.getInt(cursor.getColumnIndex("projectFollowUpRecordsBenDiModifyType"));
		
		ModelXiangMuSuiFangJiLu model = new ModelXiangMuSuiFangJiLu(recordId, patientId, status, recordDate,
				recordTime, doctorId, doctorName, content, type, createDate, isUploadSuccess,
				benDiModifyType);
		return model;
	}
	
	/**
	 * Sorts in place, newest first: by record date, then by record time, both as strings. The
	 * order is only chronological when all values share one fixed-width format; a null date or
	 * time throws. For equal dates with times "09:30" and "14:00", the reversed comparison puts
	 * "14:00" first. A null or empty list returns unchanged.
	 */
	public static void sortXiangMuSuiFangJiLu(List<ModelXiangMuSuiFangJiLu> mList){
		if(mList==null||mList.size()==0)
			return;
		Collections.sort(mList, new Comparator<ModelXiangMuSuiFangJiLu>() {

			@Override
			public int compare(ModelXiangMuSuiFangJiLu arg1, ModelXiangMuSuiFangJiLu arg2) {
				if (arg1.getRecordDate().compareTo(arg2.getRecordDate())!=0)
					return arg2.getRecordDate().compareTo(arg1.getRecordDate());
				return arg2.getRecordTime().compareTo(arg1.getRecordTime());
			}
		});
	}
}
