/*
 * Converts between local database rows and ModelDoctor or ModelPatient objects, and turns lists
 * into text. doctor2Value and patient2Values build ContentValues under the same column names that
 * cursor2Doctor and cursor2PatientList read back, so a column renamed on one side must be renamed
 * on the other. Both cursor readers close the cursor they are given. The complications list
 * round-trips through list2Str and str2StrList with ";" as the separator. patientList2Str and
 * taskList2Str build JSON array text by hand and trim the trailing comma before closing the
 * bracket.
 */
package com.norrifen.yhd.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.model.ModelDoctor;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.model.ModelTaskCallDetail;

import java.util.ArrayList;
import java.util.List;

public class DataCastUtils {
	
	/**
	 * Reads only the first row, and a null or empty cursor gives null. The cursor is closed in
	 * either case, so the caller must not use it afterwards.
	 */
	public static ModelDoctor cursor2Doctor(Cursor cursor) {
		ModelDoctor mDoctor = null;
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			mDoctor = new ModelDoctor(cursor.getString(cursor.getColumnIndex("doctorId")),
					cursor.getString(cursor.getColumnIndex("doctorMobile")),
					cursor.getString(cursor.getColumnIndex("doctorName")),
					cursor.getString(cursor.getColumnIndex("doctorImgUrl")),
					cursor.getString(cursor.getColumnIndex("doctorSex")),
					cursor.getInt(cursor.getColumnIndex("doctorAge")),
					cursor.getString(cursor.getColumnIndex("doctorSection")),
					cursor.getString(cursor.getColumnIndex("doctorTitle")),
					cursor.getString(cursor.getColumnIndex("doctorHospital")),
					cursor.getString(cursor.getColumnIndex("doctorExperience")),
					cursor.getInt(cursor.getColumnIndex("doctorIsUploadSuccess")),
					cursor.getInt(cursor.getColumnIndex("doctorImgIsUploadSuccess")));
		}
		if (cursor != null) {
			cursor.close();
		}
		return mDoctor;
	}
	
	/**
	 * doctorId is stored as given, and updateDoctor2DB matches on that same column.
	 */
	public static ContentValues doctor2Value(ModelDoctor doctor) {
		ContentValues values = new ContentValues();
		values.put("doctorId", doctor.getDoctorId());
		values.put("doctorMobile", doctor.getMobile());
		values.put("doctorName", doctor.getName());
		values.put("doctorImgUrl", doctor.getImgUrl());
		values.put("doctorSex", doctor.getSex());
		values.put("doctorAge", doctor.getAge());
		values.put("doctorSection", doctor.getSection());
		values.put("doctorTitle", doctor.getTitle());
		values.put("doctorHospital", doctor.getHospital());
		values.put("doctorExperience", doctor.getExperience());
		values.put("doctorIsUploadSuccess", doctor.getIsUploadSuccess());
		values.put("doctorImgIsUploadSuccess", doctor.getImgIsUploadSuccess());
		return values;
	}
	
	/**
	 * doctorPatientId comes from the current login, not from the patient, so a saved row belongs
	 * to whoever is logged in at that moment; this is the column DBUtils filters on.
	 */
	public static ContentValues patient2Values(ModelPatient patient) {
		ContentValues values = new ContentValues();
		values.put("doctorPatientId", LxPreferenceCenter.getInstance().getDoctorId(CustomApplication.getInstance().getApplicationContext()));
		values.put("patientId", patient.getPatientId());
		values.put("patientIsNewUser", patient.getIsNewUser());
		values.put("patientMedicinePlanUpdated", patient.getMedicinePlanUpdated());
		values.put("patientStatus", patient.getStatus());
		values.put("patientGroupId", patient.getGroupId());
		values.put("patientMobile", patient.getMobile());
		values.put("patientName", patient.getName());
		values.put("patientImgUrl", patient.getImgUrl());
		values.put("patientSex", patient.getSex());
		values.put("patientAge", patient.getAge());
		values.put("patientDiabetesType", patient.getDiabetesType());
		values.put("patientDiabetesYear", patient.getDiabetesYear());
		// Turns ["a","b"] into "a;b", and a null or empty list into "".
		values.put("patientComplicateDiseases", list2Str(patient.getComplicateDiseases(), ";"));
		values.put("patientType", patient.getPatientType());
		values.put("patientMedicalRecordNo", patient.getMedicalRecordNo());
		values.put("patientMedicalArchiveno", patient.getMedicalArchiveNo());
		values.put("patientDiagnosisHospital", patient.getDiagnosisHospital());
		// Stores the object's toString text. cursor2PatientList parses this column with Gson into
		// ModelPatient.Latest24HoursTest.
		values.put("patientLatest24HoursTest", patient.getLatest24HoursTest().toString());
		values.put("patientSpecialAttention", patient.getSpecialAttention());
		values.put("patientMemo", patient.getMemo());
		values.put("patientLastSee", patient.getPatientLastSee());
		values.put("patientIsUpdatepatientSuccess", patient.getPatientIsUpdatepatientSuccess());
		values.put("patientIsSetpatientattributesSuccess", patient.getPatientIsSetpatientattributesSuccess());
		values.put("patientIsDeletepatientSuccess", patient.getPatientIsDeletepatientSuccess());
		values.put("selfAddDisease", patient.getSelfAddDisease());
		values.put("smoke", patient.getSmoke());
		values.put("drink", patient.getDrink());
		values.put("height", patient.getHeight());
		values.put("weight", patient.getWeight());
		return values;
	}
	
	/**
	 * Walks every row from the first. On an empty cursor moveToFirst fails and isAfterLast is
	 * already true, so the result is an empty list, as it is for a null cursor. The argument order
	 * must follow the ModelPatient constructor.
	 */
	public static List<ModelPatient> cursor2PatientList(Cursor cursor) {
		List<ModelPatient> list = new ArrayList<ModelPatient>();
		if(cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ModelPatient mPatient = new ModelPatient(cursor.getString(cursor.getColumnIndex("patientId")),
						cursor.getInt(cursor.getColumnIndex("patientIsNewUser")),
						cursor.getInt(cursor.getColumnIndex("patientMedicinePlanUpdated")),
						cursor.getInt(cursor.getColumnIndex("patientStatus")),
						cursor.getInt(cursor.getColumnIndex("patientGroupId")),
						cursor.getString(cursor.getColumnIndex("patientMobile")),
						cursor.getString(cursor.getColumnIndex("patientName")),
						cursor.getString(cursor.getColumnIndex("patientImgUrl")),
						cursor.getString(cursor.getColumnIndex("patientSex")),
						cursor.getInt(cursor.getColumnIndex("patientAge")),
						cursor.getInt(cursor.getColumnIndex("patientDiabetesType")),
						cursor.getInt(cursor.getColumnIndex("patientDiabetesYear")),
						str2StrList(cursor.getString(cursor.getColumnIndex("patientComplicateDiseases"))),
						cursor.getInt(cursor.getColumnIndex("patientType")),
						cursor.getString(cursor.getColumnIndex("patientMedicalRecordNo")),
						cursor.getString(cursor.getColumnIndex("patientMedicalArchiveno")),
						cursor.getString(cursor.getColumnIndex("patientDiagnosisHospital")),
						new Gson().fromJson(cursor.getString(cursor.getColumnIndex("patientLatest24HoursTest")), ModelPatient.Latest24HoursTest.class),
						cursor.getInt(cursor.getColumnIndex("patientSpecialAttention")),
						cursor.getString(cursor.getColumnIndex("patientMemo")),
						cursor.getLong(cursor.getColumnIndex("patientLastSee")),
						cursor.getInt(cursor.getColumnIndex("patientIsUpdatepatientSuccess")),
						cursor.getInt(cursor.getColumnIndex("patientIsSetpatientattributesSuccess")),
						cursor.getInt(cursor.getColumnIndex("patientIsDeletepatientSuccess")),
						cursor.getString(cursor.getColumnIndex("selfAddDisease")),
						cursor.getInt(cursor.getColumnIndex("smoke")),
						cursor.getInt(cursor.getColumnIndex("drink")),
						cursor.getInt(cursor.getColumnIndex("height")),
						cursor.getFloat(cursor.getColumnIndex("weight"))
						);
				list.add(mPatient);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Turns "a;b" into ["a","b"]. String.split drops trailing empty strings, so "a;;" gives ["a"],
	 * while "" gives a one-element list holding "". A null fromStr throws NullPointerException.
	 */
	public static List<String> str2StrList(String fromStr) {
		List<String> toList = new ArrayList<String>();
		String[] arr = fromStr.split(";");
		for (String str : arr) {
			toList.add(str);
		}
		return toList;
	}
	
	/**
	 * Appends each element's string form and the separator, then deletes the final separator:
	 * [1,2] with ";" becomes "1;2;" and then "1;2". The delete uses splitStr.length(), so
	 * separators of several characters are trimmed whole.
	 */
	public static String list2Str(List fromList, String splitStr) {
		if (fromList == null || fromList.size() == 0) {
			return "";
		}
		StringBuilder toStr = new StringBuilder();
		for (Object obj : fromList) {
			toStr.append(obj + splitStr);
		}
		toStr.delete(toStr.length() - splitStr.length(), toStr.length());
		return toStr.toString();
	}
	
	/**
	 * Hand-built JSON array; an empty or null list gives "", not "[]". isComplete and reason are
	 * added only when isComplete is non-zero and reason is non-null, the free-text reason escaped
	 * as a JSON string, e.g. [{"patientId":"1"},{"patientId":"2","isComplete":"1","reason":"x"}].
	 */
	public static String patientList2Str(List<ModelPatient> fromList) {
		if (fromList == null || fromList.size() == 0) {
			return "";
		}
		StringBuilder toStr = new StringBuilder("[");
		for (ModelPatient modelPatient : fromList) {
			toStr.append("{\"patientId\":\"" + modelPatient.getPatientId() + "\"");
			if (modelPatient.getIsComplete() != 0 && modelPatient.getReason() != null) {
				toStr.append(",\"isComplete\":\"" + modelPatient.getIsComplete() + "\"");
				toStr.append(",\"reason\":" + new Gson().toJson(modelPatient.getReason()));
			}
			toStr.append("},");
		}
		// Drops the comma after the last object. The list is non-empty at this point, so there is
		// always one comma to remove.
		toStr.delete(toStr.length() - 1, toStr.length());
		toStr.append("]");
		return toStr.toString();
	}
	
	/**
	 * Produces text such as [{"taskId":"5"},{"taskId":"9"}], and a null or empty list gives "".
	 */
	public static String taskList2Str(List<ModelTaskCallDetail.TaskEntity> fromList) {
		if (fromList == null || fromList.size() == 0) {
			return "";
		}
		StringBuilder toStr = new StringBuilder("[");
		for (ModelTaskCallDetail.TaskEntity task : fromList) {
			toStr.append("{\"taskId\":\"" + task.getTaskId() + "\"},");
		}
		toStr.delete(toStr.length() - 1, toStr.length());
		toStr.append("]");
		return toStr.toString();
	}
	
	/**
	 * A null list throws NullPointerException from the for-each, and an empty list gives an empty
	 * ArrayList. Each id becomes text through concatenation with "".
	 */
	public static ArrayList<String> taskList2StrArrList(List<ModelTaskCallDetail.TaskEntity> fromList) {
		ArrayList<String> sList = new ArrayList<String>();
		for(ModelTaskCallDetail.TaskEntity taskEntity : fromList){
			sList.add(taskEntity.getTaskId()+"");
		}
		return sList;
	}
}
