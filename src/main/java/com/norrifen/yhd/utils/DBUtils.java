/*
 * Reads and writes the local SQLite "patient" and "doctor" tables through DatabaseManager, each
 * method wrapping its SQL in a QueryExecutor whose run receives the database. Every patient
 * statement is scoped to the logged-in doctor: getSelection supplies the "doctorPatientId = ?"
 * clause, and getSelectionArgs puts the doctor id from LxPreferenceCenter in its first slot, with
 * any key values after it. Conversion between rows and model objects is left to DataCastUtils. The
 * three single-column updates go through executeQueryAsynchronousTask, and the other methods go
 * through executeQuery.
 */
package com.norrifen.yhd.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fang.concurrent.util.DatabaseManager;
import com.fang.concurrent.util.QueryExecutor;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.model.ModelDoctor;
import com.norrifen.yhd.model.ModelPatient;

import java.util.List;

public class DBUtils {
	
	/**
	 * Holds the doctor found by the latest getNowDoctor run. The callback writes it here because
	 * an anonymous class cannot assign a local variable of the enclosing method.
	 */
	private static ModelDoctor doctor = null;
	
	/**
	 * Writes only the patientLastSee column of the row that matches both the current doctor and
	 * the patient id, so the other columns keep their stored values.
	 */
	public static void updatePatientLastSee2DB(final ModelPatient patient) {
		DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				ContentValues values = new ContentValues();
				values.put("patientLastSee", patient.getPatientLastSee());
				db.update("patient", values, getSelection() + " and " + "patientId" + " = ?", getSelectionArgs(patient.getPatientId()));
			}
		});
	}
	
	/**
	 * Same single-column pattern as updatePatientLastSee2DB, here for the update-success flag.
	 */
	public static void updatePatientIsUpdate2DB(final ModelPatient patient) {
		DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				ContentValues values = new ContentValues();
				values.put("patientIsUpdatepatientSuccess", patient.getPatientIsUpdatepatientSuccess());
				db.update("patient", values, getSelection() + " and " + "patientId" + " = ?", getSelectionArgs(patient.getPatientId()));
			}
		});
	}
	
	public static void updatePatientIsSetAttr2DB(final ModelPatient patient) {
		DatabaseManager.getInstance().executeQueryAsynchronousTask(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				ContentValues values = new ContentValues();
				values.put("patientIsSetpatientattributesSuccess", patient.getPatientIsSetpatientattributesSuccess());
				db.update("patient", values, getSelection() + " and " + "patientId" + " = ?", getSelectionArgs(patient.getPatientId()));
			}
		});
	}

	
	/**
	 * Rewrites every column of the matching row, including doctorPatientId, which patient2Values
	 * takes from the current login. If no row matches, nothing is inserted.
	 */
	public static void updatePatient2DB(final ModelPatient patient) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				db.update("patient", DataCastUtils.patient2Values(patient), getSelection() + " and " + "patientId" + " = ?", getSelectionArgs(patient.getPatientId()));
			}
		});
	}
	
	/**
	 * Inserts without first looking for a row with the same patientId.
	 */
	public static void savePatient2DB(final ModelPatient patient) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				db.insert("patient", null, DataCastUtils.patient2Values(patient));
			}
		});
	}
	
	/**
	 * Appends to the caller's list without clearing it, so passing the same list twice leaves each
	 * patient in it twice. Only rows whose delete flag is 0 are read.
	 */
	public static void getPatientList(final List<ModelPatient> list) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				Cursor cursor = db.query("patient", null, getSelection() + " and " + "patientIsDeletepatientSuccess" + " = " + " 0 ", getSelectionArgs(), null, null, null);
				list.addAll(DataCastUtils.cursor2PatientList(cursor));
			}
		});
	}
	
	/**
	 * Has no delete-flag filter, so rows flagged as deleted are included, unlike getPatientList.
	 */
	public static void getAllPatientList(final List<ModelPatient> list) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				Cursor cursor = db.query("patient", null, getSelection(), getSelectionArgs(), null, null, null);
				list.addAll(DataCastUtils.cursor2PatientList(cursor));
			}
		});
	}
	
	public static void getNewPatientList(final List<ModelPatient> list) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				Cursor cursor = db.query("patient", null, getSelection() + " and " + "patientIsNewUser" + " = " + "1", getSelectionArgs(), null, null, null);
				list.addAll(DataCastUtils.cursor2PatientList(cursor));
			}
		});
	}
	
	/**
	 * Removes the row outright, rather than setting the delete flag that getPatientList filters
	 * on.
	 */
	public static void deletePatient2DB(final ModelPatient patient) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				db.delete("patient", getSelection() + " and " + "patientId" + " = ?", getSelectionArgs(patient.getPatientId()));
			}
		});
	}
	
	public static void searchIDPatientList(final List<ModelPatient> list, final String patientID) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				// the searched id is bound as an argument, not spliced into the SQL
				Cursor cursor = db.query("patient", null, getSelection() + " and " + "patientId" + " = ?", getSelectionArgs(patientID), null, null, null);
				list.addAll(DataCastUtils.cursor2PatientList(cursor));
			}
		});
	}
	
	public static void searchMobilePatientList(final List<ModelPatient> list, final String mobile) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				// the searched text is bound as an argument, not spliced into the SQL
				Cursor cursor = db.query("patient", null, getSelection() + " and " + "patientMobile" + " like ?", getSelectionArgs("%" + mobile + "%"), null, null, null);
				list.addAll(DataCastUtils.cursor2PatientList(cursor));
			}
		});
	}
	
	public static void saveDoctor2DB(final ModelDoctor doctor) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				db.insert("doctor", null, DataCastUtils.doctor2Value(doctor));
			}
		});
	}
	
	/**
	 * Matches on doctorId alone, without the doctorPatientId scope that the patient methods use.
	 */
	public static void updateDoctor2DB(final ModelDoctor doctor) {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				db.update("doctor", DataCastUtils.doctor2Value(doctor), "doctorId = ?", new String[] { String.valueOf(doctor.getDoctorId()) });
			}
		});
	}
	
	/**
	 * Looks up the row for the doctor id stored in LxPreferenceCenter, then returns the static
	 * field once executeQuery returns. cursor2Doctor sets it to null when no row matches.
	 */
	public static ModelDoctor getNowDoctor() {
		DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
			@Override
			public void run(SQLiteDatabase db) {
				String doctorId = LxPreferenceCenter.getInstance().getDoctorId(CustomApplication.getInstance().getApplicationContext());
				Cursor cursor = db.query("doctor", null, "doctorId = ?", new String[] { String.valueOf(doctorId) }, null, null, null);
				doctor = DataCastUtils.cursor2Doctor(cursor);
			}
		});
		return doctor;
	}
	
	private static String getSelection() {
		return "doctorPatientId = ? ";
	}

	/**
	 * With stored doctor id 7, getSelectionArgs("42") gives {"7", "42"}, which lines up with
	 * "doctorPatientId = ?  and patientId = ?". With no values it gives just {"7"}, and a null
	 * value becomes "null".
	 */
	private static String[] getSelectionArgs(Object... values) {
		String[] args = new String[values.length + 1];
		args[0] = String.valueOf(LxPreferenceCenter.getInstance().getDoctorId(CustomApplication.getInstance().getApplicationContext()));
		for (int i = 0; i < values.length; i++) {
			args[i + 1] = String.valueOf(values[i]);
		}
		return args;
	}
}
