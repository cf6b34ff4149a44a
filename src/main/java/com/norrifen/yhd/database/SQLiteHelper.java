/*
 * Creates and upgrades the app's local SQLite database, which holds five tables: login info, the
 * doctor profile, patients, medicine plans and follow-up records. SQLiteOpenHelper calls onCreate
 * when no database file exists yet. It calls onUpgrade when the stored version is lower than the
 * version passed to the constructor. Both paths must produce the same columns, so every column
 * added in onUpgrade also appears in the CREATE statement in onCreate. Each upgrade step also
 * resets a saved patient update time through LxPreferenceCenter, using the context kept at
 * construction.
 */
package com.norrifen.yhd.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrifen.yhd.utils.LxPreferenceCenter;

public class SQLiteHelper extends SQLiteOpenHelper {
	/**
	 * Kept only so onUpgrade can reach the preference store; onCreate does not use it.
	 */
	private Context mContext;
	public SQLiteHelper(Context pContext) {
		// Raising the schema version beyond 3 makes SQLiteOpenHelper run onUpgrade on existing
		// installs, so each raise needs a matching temp<N step there and the same columns in
		// onCreate.
		super(pContext, "smyhd.db", null, 3);
		this.mContext=pContext;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table is one CREATE statement built from appended fragments; every column fragment
		// after the key begins with a comma, so the first column must keep no leading comma.
		StringBuffer nentityDengLuInfoSB = new StringBuffer();
		nentityDengLuInfoSB.append(" Create TABLE [dengLuInfo]( ");
		// Local autoincrement row key, kept apart from the id columns that hold values from
		// elsewhere.
		nentityDengLuInfoSB.append(" [dengLuInfoIdId] integer PRIMARY KEY AUTOINCREMENT NOT NULL ");
		nentityDengLuInfoSB.append(" ,[dengLuInfoPhoneNumber] varchar ");
		nentityDengLuInfoSB.append(" ,[dengLuInfoMiMa] varchar   ");
		nentityDengLuInfoSB.append(" ,[doctorDengLuInfoSessionId] varchar  ");
		nentityDengLuInfoSB.append(" ,[dengLuInfoDoctorId] varchar  ");
		nentityDengLuInfoSB.append(" ,[doctorDengLuInfoIsLogout] integer   ");
		nentityDengLuInfoSB.append(" ); ");
		db.execSQL(nentityDengLuInfoSB.toString());
		
		
		StringBuffer nentityDoctorSB = new StringBuffer();
		nentityDoctorSB.append(" Create TABLE [doctor]( ");
		nentityDoctorSB.append(" [doctorIdId] integer PRIMARY KEY AUTOINCREMENT NOT NULL ");
		nentityDoctorSB.append(" ,[doctorId] integer ");
		nentityDoctorSB.append(" ,[doctorMobile] varchar ");
		nentityDoctorSB.append(" ,[doctorName] varchar   ");
		nentityDoctorSB.append(" ,[doctorImgUrl] varchar  ");
		nentityDoctorSB.append(" ,[doctorSex] varchar  ");
		nentityDoctorSB.append(" ,[doctorAge] integer   ");
		nentityDoctorSB.append(" ,[doctorSection] varchar   ");
		nentityDoctorSB.append(" ,[doctorTitle] varchar   ");
		nentityDoctorSB.append(" ,[doctorHospital] varchar   ");
		nentityDoctorSB.append(" ,[doctorExperience] varchar   ");
		// Integer flag columns like this one hold upload state; SQLite type names give affinity
		// only, so no range is enforced and code must keep values consistent itself.
		nentityDoctorSB.append(" ,[doctorIsUploadSuccess] integer   ");
		nentityDoctorSB.append(" ,[doctorImgIsUploadSuccess] integer   ");
		nentityDoctorSB.append(" ); ");
		db.execSQL(nentityDoctorSB.toString());


		StringBuffer nentityPatientSB = new StringBuffer();
		nentityPatientSB.append(" Create TABLE [patient]( ");
		nentityPatientSB.append(" [patientIdId] integer PRIMARY KEY AUTOINCREMENT NOT NULL ");
		nentityPatientSB.append(" ,[doctorPatientId] varchar   ");
		nentityPatientSB.append(" ,[patientId] varchar   ");
		nentityPatientSB.append(" ,[patientIsNewUser] integer   ");
		nentityPatientSB.append(" ,[patientMedicinePlanUpdated] integer   ");
		nentityPatientSB.append(" ,[patientStatus] integer   ");
		nentityPatientSB.append(" ,[patientGroupId] integer   ");
		nentityPatientSB.append(" ,[patientMobile] varchar   ");
		nentityPatientSB.append(" ,[patientName] varchar   ");
		nentityPatientSB.append(" ,[patientImgUrl] varchar   ");
		nentityPatientSB.append(" ,[patientSex] varchar   ");
		nentityPatientSB.append(" ,[patientAge] integer   ");
		nentityPatientSB.append(" ,[patientDiabetesType] integer   ");
		nentityPatientSB.append(" ,[patientDiabetesYear] integer   ");
		nentityPatientSB.append(" ,[patientComplicateDiseases] varchar   ");
		// Also added by the version-3 step of onUpgrade; keep the declared type the same in both
		// places.
		nentityPatientSB.append(" ,[patientType] integer   ");
		nentityPatientSB.append(" ,[patientMedicalRecordNo] varchar   ");
		nentityPatientSB.append(" ,[patientMedicalArchiveno] varchar   ");
		nentityPatientSB.append(" ,[patientDiagnosisHospital] varchar   ");
		nentityPatientSB.append(" ,[patientLatest24HoursTest] varchar   ");
		nentityPatientSB.append(" ,[patientSpecialAttention] integer   ");
		nentityPatientSB.append(" ,[patientMemo] varchar   ");
		// Under SQLite's affinity rules the type name long gives NUMERIC affinity, so whole-number
		// millisecond timestamps are still stored as integers.
		nentityPatientSB.append(" ,[patientLastSee] long   ");
		// DEFAULT 0 gives newly inserted rows a zero flag unless the insert supplies a value.
		nentityPatientSB.append(" ,[patientIsUpdatepatientSuccess] integer DEFAULT 0   ");
		nentityPatientSB.append(" ,[patientIsSetpatientattributesSuccess] integer DEFAULT 0   ");//是否成功设置病人属性
		nentityPatientSB.append(" ,[patientIsDeletepatientSuccess] integer DEFAULT 0   ");//是否成功删除病人
		// Columns from selfAddDisease through weight are the ones the version-2 step of onUpgrade
		// adds, with the same types and defaults; the two lists must stay identical.
		nentityPatientSB.append(" ,[selfAddDisease] varchar   ");
		nentityPatientSB.append(" ,[smoke] integer DEFAULT 0   ");//是否吸烟
		nentityPatientSB.append(" ,[drink] integer DEFAULT 0   ");//是否喝酒
		nentityPatientSB.append(" ,[height] integer   ");//身高
		nentityPatientSB.append(" ,[weight] float   ");//体重
		nentityPatientSB.append(" ); ");
		db.execSQL(nentityPatientSB.toString());
		
		
		
		
		
		StringBuffer nentityMedicinePlansSB = new StringBuffer();
		nentityMedicinePlansSB.append(" Create TABLE [medicinePlans]( ");
		nentityMedicinePlansSB.append(" [medicinePlansIdId] integer PRIMARY KEY AUTOINCREMENT NOT NULL ");
		nentityMedicinePlansSB.append(" ,[medicinePlansPatientId] varchar ");
		nentityMedicinePlansSB.append(" ,[medicinePlansId] varchar ");
		nentityMedicinePlansSB.append(" ,[medicinePlansMedicineId] varchar ");
		nentityMedicinePlansSB.append(" ,[medicinePlansMedicineName] varchar ");
		nentityMedicinePlansSB.append(" ,[medicinePlansBaseinstype] integer   ");
		nentityMedicinePlansSB.append(" ,[medicinePlansUnit] varchar ");
		
		nentityMedicinePlansSB.append(" ,[medicinePlansAllowDoseAdjust] integer   ");
		nentityMedicinePlansSB.append(" ,[medicinePlansDoseAdjust] integer   ");
		nentityMedicinePlansSB.append(" ,[medicinePlansRepeatTypes] varchar ");
		
		nentityMedicinePlansSB.append(" ,[medicinePlansTaketimes] varchar ");
		// Declared as long like the other date columns, so timestamps land with NUMERIC affinity.
		nentityMedicinePlansSB.append(" ,[medicinePlansPrescriptionDate] long ");
		nentityMedicinePlansSB.append(" ,[medicinePlansRecordDate] long ");
		nentityMedicinePlansSB.append(" ,[medicinePlansTakeMemo] varchar ");
		nentityMedicinePlansSB.append(" ,[medicinePlansDoseAdjustion] varchar ");
		nentityMedicinePlansSB.append(" ,[medicinePlansIsDoseAdjustUploadSuccess] integer   ");//是否成功上传更改剂量 
		nentityMedicinePlansSB.append(" ,[medicinePlansIsDoseAdjustionUploadSuccess] integer   ");//是否成功上传更改剂量的备注
		
		nentityMedicinePlansSB.append(" ); ");
		db.execSQL(nentityMedicinePlansSB.toString());
		
		
		StringBuffer nentityProjectFollowUpRecordsSB = new StringBuffer();
		nentityProjectFollowUpRecordsSB.append(" Create TABLE [projectFollowUpRecords]( ");
		nentityProjectFollowUpRecordsSB.append(" [projectFollowUpRecordsIdId] integer PRIMARY KEY AUTOINCREMENT NOT NULL ");
		nentityProjectFollowUpRecordsSB.append(" ,[projectFollowUpRecordsId] varchar ");
		nentityProjectFollowUpRecordsSB.append(" ,[projectFollowUpRecordsPatientId] varchar ");
		nentityProjectFollowUpRecordsSB.append(" ,[projectFollowUpRecordsStatus] integer   ");
		nentityProjectFollowUpRecordsSB.append(" ,[projectFollowUpRecordsRecordDate] varchar ");
		nentityProjectFollowUpRecordsSB.append(" ,[projectFollowUpRecordsRecordTime] varchar ");
		nentityProjectFollowUpRecordsSB.append(" ,[projectFollowUpRecordsDoctorId] varchar ");
		nentityProjectFollowUpRecordsSB.append(" ,[projectFollowUpRecordsDoctorName] varchar ");
		nentityProjectFollowUpRecordsSB.append(" ,[projectFollowUpRecordsContent] varchar ");
		nentityProjectFollowUpRecordsSB.append(" ,[projectFollowUpRecordsType] integer   ");
		nentityProjectFollowUpRecordsSB.append(" ,[projectFollowUpRecordsCreateDate] long  ");
		nentityProjectFollowUpRecordsSB.append(" ,[projectFollowUpRecordsIsUploadSuccess] integer   ");//是否上传成功
		
		// Integer marker of the kind of local change made to the record; its values are set by
		// code outside this helper.
		nentityProjectFollowUpRecordsSB.append(" ,[projectFollowUpRecordsBenDiModifyType] integer   ");
		nentityProjectFollowUpRecordsSB.append(" ); ");
		db.execSQL(nentityProjectFollowUpRecordsSB.toString());
		

	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// temp tracks the version reached so far, so steps run in order: a version-1 database runs
		// the version-2 step and then the version-3 step, while a version-2 database runs only the
		// version-3 step.
		int temp=oldVersion;
		try {
			// All ALTER statements share one transaction; if any throws, setTransactionSuccessful
			// is skipped and endTransaction rolls back every step of this upgrade.
			db.beginTransaction();
			if(temp<2){
				db.execSQL("ALTER TABLE patient ADD COLUMN selfAddDisease varchar ");
				db.execSQL("ALTER TABLE patient ADD COLUMN smoke integer DEFAULT 0 ");
				db.execSQL("ALTER TABLE patient ADD COLUMN drink integer DEFAULT 0 ");
				db.execSQL("ALTER TABLE patient ADD COLUMN height integer ");
				db.execSQL("ALTER TABLE patient ADD COLUMN weight float ");
				temp=2;
				// Stores -1 as the saved patient last-update time; this is a preference write, not
				// part of the database transaction, so a later rollback does not undo it.
				LxPreferenceCenter.getInstance().savePatientLastUpdateTime(mContext, -1L);
			}
			if(temp<3){
				db.execSQL("ALTER TABLE patient ADD COLUMN patientType integer ");
				LxPreferenceCenter.getInstance().savePatientLastUpdateTime(mContext, -1L);
			}

			// Marks the transaction for commit only after every applicable step succeeded;
			// endTransaction in finally commits or rolls back accordingly.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		
	}

}
