/*
 * Keeps the app's persisted values in Android SharedPreferences, reached through a lazily created
 * singleton that holds no data itself. Most entries are namespaced by the doctor id read from the
 * DOCTOR_PRE file, either in the key or in the preference file name, so what the session,
 * password, hotline, case-record and update-time getters return depends on whichever doctor id was
 * last saved, and saveDoctorId has to run before those are written. The cached test plan, phone
 * number, ignore count and free-call counts use fixed names shared across doctors. Writes use
 * commit, which writes synchronously, and every getter supplies a default when nothing is stored.
 */
package com.norrifen.yhd.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.model.ModelBingLi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LxPreferenceCenter {

	private static final String PATIENT_BINGLI = "PATIENT_BINGLI";

	private static final String PATIENT_BGTARGET = "PATIENT_BGTARGET";

	private static final String PATIENT_LASTUPDATETIME = "PATIENT_LASTUPDATETIME";

	private static final String DOCTOR_PRE = "DCOTOR_PRE";

	public static Context context = null;

	private static LxPreferenceCenter instance;

	/**
	 * Created on first call and then reused; the instance carries no fields, so every method
	 * depends only on the Context it is given.
	 */
	public static LxPreferenceCenter getInstance() {
		if (instance == null)
			instance = new LxPreferenceCenter();
		return instance;
	}

	private LxPreferenceCenter() {
	}

	/**
	 * 保存更新的病历列表
	 */
	public void savePatientBingLi(Context context, List<ModelBingLi> list,
			String patientID) {
		SharedPreferences versionPref = context.getSharedPreferences(
				PATIENT_BINGLI, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = versionPref.edit();
		// Key is doctorId_PATIENT_BINGLI_patientID, so the same patient has separate lists under
		// different doctors; the list is stored as Gson JSON text.
		editor.putString(getDoctorId(context) + "_" + PATIENT_BINGLI + "_"
				+ patientID, new Gson().toJson(list));
		editor.commit();
	}

	/**
	 * 获取保存的病历列表
	 */
	public List<ModelBingLi> getPatientBingLi(Context context, String patientID) {
		SharedPreferences versionPref = context.getSharedPreferences(
				PATIENT_BINGLI, Context.MODE_PRIVATE);
		String jsonStr = versionPref.getString(getDoctorId(context) + "_"
				+ PATIENT_BINGLI + "_" + patientID, "");

		// With no stored entry the read yields an empty string, for which Gson returns null, so
		// the check below turns that case into an empty list rather than null.
		List<ModelBingLi> value = new Gson().fromJson(jsonStr,new TypeToken<List<ModelBingLi>>() {}.getType());
		if (value == null) {
			value = new ArrayList<ModelBingLi>();
		}
		return value;
	}

	/**
	 * 保存血糖目标值，保存的是json格式的String
	 */
	public void savePatientBgTarget(Context context, String bgTarget,
			String patientID) {
		SharedPreferences versionPref = context.getSharedPreferences(
				PATIENT_BGTARGET, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = versionPref.edit();
		editor.putString(getDoctorId(context) + "_" + PATIENT_BGTARGET + "_"
				+ patientID, bgTarget);
		editor.commit();
	}

	/**
	 * 获取血糖目标值 返回一个用逗号分割的String，顺序是 空腹，餐前，餐后，睡前，随机
	 * 解析失败则用默认值7.0，7.0，10，10，10
	 */

	public String getPatientBgTarget(Context context, String patientID) {
		// Unlike most methods here, a null context falls back to the application instance.
		if (context == null) {
			context = CustomApplication.getInstance();
		}
		SharedPreferences versionPref = context.getSharedPreferences(
				PATIENT_BGTARGET, Context.MODE_PRIVATE);
		String jsonStr = versionPref.getString(getDoctorId(context) + "_"
				+ PATIENT_BGTARGET + "_" + patientID, "");

		// Each value starts at its Constants default and is replaced in order as the JSON is read;
		// a missing field throws, so fields before it keep their parsed values and the rest keep
		// defaults. With bedtimeBg absent, fasting, before-meal and after-meal come from the JSON
		// while bedtime and anytime stay at their defaults.
		float moringValue = Constants.MORING_VALUE, beforeEatValue = Constants.BEFORE_EAT_VALUE, afterEat = Constants.AFTER_EAT_VALUE, bedtime = Constants.BED_TIME_VALUE, anytime = Constants.ANY_TIME_VALUE;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			moringValue = (float) jsonObject.getDouble("fastingBg");
			beforeEatValue = (float) jsonObject.getDouble("beforeMealBg");
			afterEat = (float) jsonObject.getDouble("afterMealBg");
			bedtime = (float) jsonObject.getDouble("bedtimeBg");
			anytime = (float) jsonObject.getDouble("justCheckingBg");
		} catch (Exception e1) {
		}
		StringBuffer sb = new StringBuffer();
		// Floats print in Java's default text form, so a whole value appears as 10.0, not 10.
		sb.append(moringValue + "," + beforeEatValue + "," + afterEat + "," + bedtime + "," + anytime);
		return sb.toString();
	}

	/**
	 * 保存患者最新更新时间
	 */
	public void savePatientLastUpdateTime(Context context, long lastUpdateTime) {
		SharedPreferences preferences = context.getSharedPreferences(DOCTOR_PRE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Stored in the DOCTOR_PRE file alongside the doctor id, one value per doctor; the getter
		// returns -1 when none was saved.
		editor.putLong(PATIENT_LASTUPDATETIME + "_" + getDoctorId(context), lastUpdateTime);
		editor.commit();
	}

	/**
	 * 获取患者最后更新时间
	 */
	public long getPatientLastUpdateTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(DOCTOR_PRE, Context.MODE_PRIVATE);
		return preferences.getLong(PATIENT_LASTUPDATETIME + "_" + getDoctorId(context), -1);
	}

	private static final String DOCTOR_ASSION = "DOCTOR_ASSION";// 保存session

	/**
	 * 保存电话号码。
	 */
	public void savePhoneNumber(Context context, String phoneNumber) {
		SharedPreferences preferences = context.getSharedPreferences("phoneNumber", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("phoneNumber", phoneNumber);
		editor.commit();
	}

	/**
	 * 获取电话号码
	 */
	public String getPhoneNumber(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("phoneNumber", Context.MODE_PRIVATE);
		return preferences.getString("phoneNumber", "");
	}

	private static final String DOCTOR_ID = "DOCTOR_ID";// 保存医生ID

	/**
	 * 保存医生ID
	 */
	public void saveDoctorId(Context context, String doctorId) {
		SharedPreferences preferences = context.getSharedPreferences(
				DOCTOR_PRE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Changing this value switches every doctor-scoped key and file name in this class, so
		// values saved under an earlier id stay on disk but are no longer read.
		editor.putString(DOCTOR_ID, doctorId);
		editor.commit();
	}

	/**
	 * 获取医生ID
	 */
	public String getDoctorId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(DOCTOR_PRE, Context.MODE_PRIVATE);
		// Returns an empty string when no doctor has been saved, in which case doctor-scoped file
		// names start with just the underscore suffix.
		return preferences.getString(DOCTOR_ID, "");
	}

	/**
	 * 保存护士删除提醒列表中不需要再修正的记录数
	 * 
	 * @param context
	 */
	public void saveIgnoreNumber(Context context, int ignoreNumber) {
		getInstance().getDoctorId(context);
		// The ignore count lives under one fixed file and key, so one value is shared by all
		// doctors.
		SharedPreferences preferences = context.getSharedPreferences("_ignoreNumber", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("ignoreNumber", ignoreNumber);
		editor.commit();
	}

	/**
	 * 获取护士删除提醒列表中不需要再修正的记录数
	 * 
	 * @param context
	 */
	public int getIgnoreNumber(Context context) {
		getInstance().getDoctorId(context);
		SharedPreferences preferences = context.getSharedPreferences("_ignoreNumber", Context.MODE_PRIVATE);
		return preferences.getInt("ignoreNumber", 0);
	}

	/**
	 * 保存血糖检测方案
	 * 
	 * @param context
	 */
	public void saveJianCeFangAn(Context context, String responseBody) {
		// Holds only the most recent plan response; each save replaces the previous body, and the
		// getter's empty-string default is what JianCeFangAnUtil treats as no cached plan.
		SharedPreferences preferences = context.getSharedPreferences("_jianCeFangAn", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("jianCeFangAn", responseBody);
		editor.commit();
	}

	/**
	 * 获取血糖检测方案
	 * 
	 * @param context
	 */
	public String getJianCeFangAn(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("_jianCeFangAn", Context.MODE_PRIVATE);
		return preferences.getString("jianCeFangAn", "");
	}

	/**
	 * 保存热线电话
	 * 
	 * @param context
	 */
	public void saveHotlinePhone(Context context, String hotlinePhone) {
		String doctorId = getInstance().getDoctorId(context);
		// Here the doctor id is in the file name rather than the key, giving each doctor a
		// separate preferences file.
		SharedPreferences preferences = context.getSharedPreferences(doctorId + "_HotlinePhone",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("hotlinePhone", hotlinePhone);
		editor.commit();
	}

	/**
	 * 获取热线电话
	 * 
	 * @param context
	 */
	public String getHotlinePhone(Context context) {
		String doctorId = getInstance().getDoctorId(context);
		SharedPreferences preferences = context.getSharedPreferences(doctorId + "_HotlinePhone",
				Context.MODE_PRIVATE);
		return preferences.getString("hotlinePhone", "01012345678");
	}

	/**
	 * 保存医生sessionID
	 * 
	 * @param context
	 */
	public void saveDoctorSession(Context context, String doctorSession) {
		// Because the file name comes from the current doctor id, saving the session before
		// saveDoctorId puts it in the file of the previous or empty id, where later reads will not
		// look.
		String doctorId = getInstance().getDoctorId(context);
		SharedPreferences preferences = context.getSharedPreferences(doctorId + "_doctorSession",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("doctorSession", doctorSession);
		editor.commit();
	}

	/**
	 * 获取医生sessionID
	 * 
	 * @param context
	 */
	public String getDoctorSession(Context context) {
		String doctorId = getInstance().getDoctorId(context);
		SharedPreferences preferences = context.getSharedPreferences(doctorId + "_doctorSession",
				Context.MODE_PRIVATE);
		return preferences.getString("doctorSession", "");
	}

	/**
	 * 保存医生密码
	 * 
	 * @param context
	 */
	public void saveDoctorPassword(Context context, String doctorPassword) {
		String doctorId = getInstance().getDoctorId(context);
		SharedPreferences preferences = context.getSharedPreferences(doctorId + "_doctorPassword",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("doctorPassword", doctorPassword);
		editor.commit();
	}

	/**
	 * 获取医生密码
	 * 
	 * @param context
	 */
	public String getDoctorPassword(Context context) {
		String doctorId = getInstance().getDoctorId(context);
		SharedPreferences preferences = context.getSharedPreferences(doctorId + "_doctorPassword",
				Context.MODE_PRIVATE);
		return preferences.getString("doctorPassword", "");
	}

	/**
	 * 保存更新时间（每位患者各一个）
	 * 
	 * @param context
	 */
	public void saveDiagnosisRecordsLastUpdateTime(Context context, String patientId, long lastUpdateTime) {
		String doctorId = getInstance().getDoctorId(context);
		SharedPreferences preferences = context.getSharedPreferences(doctorId
				+ "_diagnosisRecordsLastUpdateTime", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Doctor id in the file name and patient id in the key give one timestamp per doctor and
		// patient; the getter returns -1 when none was saved.
		editor.putLong("diagnosisRecordsLastUpdateTime_" + patientId, lastUpdateTime);
		editor.commit();
	}

	/**
	 * 读取更新时间（每位患者各一个）
	 * 
	 * @param context
	 */
	public long getDiagnosisRecordsLastUpdateTime(Context context, String patientId) {
		String doctorId = getInstance().getDoctorId(context);
		SharedPreferences preferences = context.getSharedPreferences(doctorId
				+ "_diagnosisRecordsLastUpdateTime", Context.MODE_PRIVATE);
		return preferences.getLong("diagnosisRecordsLastUpdateTime_" + patientId, -1);
	}

	/**
	 * 保存剩余的免费打电话的次数
	 */
	public void saveFreeCallNum(Context context, String taskId, String patientId, int num) {
		SharedPreferences preferences = context.getSharedPreferences("FreeCallNum", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Keyed by task and patient only, not by doctor, and read back as 0 when no count is
		// stored.
		editor.putInt(taskId + "_FreeCallNum_" + patientId, num);
		editor.commit();
	}

	/**
	 * 获取剩余的免费打电话的次数
	 */
	public int getFreeCallNum(Context context, String taskId, String patientId) {
		SharedPreferences preferences = context.getSharedPreferences("FreeCallNum", Context.MODE_PRIVATE);
		return preferences.getInt(taskId + "_FreeCallNum_" + patientId, 0);
	}
}
