package com.norrifen.yhd.utils;

import android.app.PendingIntent;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * The server paths below take their value from debug (or from the system property yhd.<name>)
 * when this class is initialized. Setting debug later does not change basePath, which is final. H5basePath and YHD_H5BASEPATH are not final, so
 * they can be replaced at run time.
 */
public class Constants {

	/** 是否是测试模式  (true为测试模式，false为正式模式)*/
	public static boolean debug = false;


	/** 基础的路径 */
	public static final String basePath = System.getProperty("yhd.basePath", debug ? "http://203.0.113.10:8080/frontend/" : "https://203.0.113.20:8443/frontend/");
	
	/** h5 路径*/
	public static String H5basePath = System.getProperty("yhd.H5basePath", debug ? "http://203.0.113.10:8080/tang/" : "http://203.0.113.20:8080/tang/");

	/**
	 * Like H5basePath, this takes its test or live value from debug and, being non-final, can be
	 * reassigned later.
	 */
	public static String YHD_H5BASEPATH = System.getProperty("yhd.YHD_H5BASEPATH", debug ? "http://203.0.113.10:8080/yhdH5/" :"http://203.0.113.20/yhdH5/");

	public static final int IGNORE_NUMBER= 15;

	public static final String YI_XUN = "counseling";

	/** 检测方案*/
	public static final String JIAN_CE_FANG_AN = "?resetPage=testPlan";

	/** 控糖目标*/
	public static final String KONG_TANG_MU_BIAO = "?resetPage=myTarget";

	/** 查看报表*/
	public static final String BAO_BIAO = "?resetPage=projectCharts";

	/** 参与任务*/
	public static final String CAN_YU_REN_WU = "?resetPage=joinTask";

	/** 就诊须知*/
	public static final String HUA_SHU = "?resetPage=visitDescription";

	/** 检查指南*/
	public static final String CHECK_GUIDE = "?resetPage=checkGuide";
	

	/** Provides doctor login service */
	public final static String DOCTORLOGIN = "doctor/doctorLogin";
	
	/** Prvides find password service */
	public final static String FINDPASSWORD = "doctor/findPassword";

	/** Prvides update password service */
	public final static String UPDATEPASSWORD = "doctor/updatePassword";
	
	/** Prvides set doctor info service */
	public final static String SET_DOCTOR_INFO = "doctor/setDoctorInfo";
	/** Prvides set doctor image service */
	public final static String UPLOAD_IMAGEFILE= "doctor/uploadImageFile";
	
	/** Prvides get doctor info service */
	public final static String GETDOCTORINFO= "doctor/getDoctorInfo";
	
	/** Prvides modify patient info service */
	public final static String UPDATEPATIENT = "patient/updatePatient";
	
	/** Prvides delete patient info service */
	public final static String DELETEPATIENT = "patient/deletePatient";
	
	/** Prvides add patient info service */
	public final static String ADDPATIENT = "patient/addPatient";
	
	/** Prvides set patient attributes info service */
	public final static String SETPATIENTATTRIBUTES = "patient/setPatientAttributes";
	
	/** Prvides get patient list info service */
	public final static String GETPATIENTLIST = "patient/getPatientList";
	
	/** Prvides search patient services */
	public final static String SEARCHPATIENT = "patient/searchPatient";
	
	/** Prvides set pateint rtarget services */
	public final static String SET_PATIENT_BGTARGET = "patient/setPatientBgTarget";

	/** Prvides set pateint rtarget services */
	public final static String SET_PATIENT_BGTARGET2 = "patient/setPatientBgTarget2";

	/** Prvides get pateint target services */
	public final static String GET_PATIENT_BGTARGET = "patient/getPatientBgTarget";

	/** Prvides get pateint target services */
	public final static String GET_PATIENT_BGTARGET2 = "patient/getPatientBgTarget2";

	/** Prvides set dose adjustable services */
	public final static String SET_DOSE_ADJUSTABLE = "patient/setDoseAdjustable";
	
	/** Prvides get medicine plans services */
	public final static String GET_MEDICINE_PLANS = "patient/getMedicinePlans";
	
	/** Prvides get lest blood gulcose target history services */
	public final static String GET_LATEST_BGTARGETHISTORY2 = "patient/getLatestBgTargetHistory";

	/** Prvides get blood gulcose target history services */
	public final static String GET_BGTARGET_HISTORY = "patient/getBgTargetHistory";

	/** Prvides get hba1chistories services */
	public final static String GET_HBA1CHISTORIES = "patient/getHba1cHistories";
	
	/** Prvides commit dose adjustion services */
	public final static String COMMIT_DOSE_ADJUSTION = "patient/commitDoseAdjustion";
	
	/** Prvides get blood gulcose records services */
	public final static String GETBGRECORDS = "patient/getBgRecords";
	
	/** Prvides get get electric case history records services */
	public final static String GETELECTCASEHISTORYRECORDS = "patient/getElectCaseHistoryRecords";

	/** Prvides get diagnosis records services */
	public final static String GET_DIAGNOSIS_RECORDS = "patient/getDiagnosisRecords";

	/** Prvides add a desis record services */
	public final static String ADD_DIAGNOSIS_RECORD= "patient/addDiagnosisRecord";

	/** Prvides modify a disgnosis  record services */
	public final static String MODIFY_DIAGNOSIS_RECORD= "patient/modifyDiagnosisRecord";

	/** Prvides delete a disgnosis  record services */
	public final static String DELETE_DIAGNOSIS_RECORD= "patient/deleteDiagnosisRecord";

	

	
	
	/**
	 * Task service paths. Like the ones above, none starts with a slash and every base path ends
	 * with one, so joining them by plain concatenation gives a single separator.
	 */
	public final static String GETWAITINGTASKS = "task/getWaitingTasks";
	
	public final static String PUSHTESTTASK = "task/pushTestTask";
	
	public final static String PUSHRETURNTASK = "task/pushReturnTask";
	
	public final static String GETCALLPHONEPATIENTLIST = "task/getCallPhonePatientList";
	
	public final static String GETCALLPHONEPATIENTTASKLIST = "task/getCallPhonePatientTaskList";
	
	public final static String EXECUTECALLPHONETASK = "task/executeCallPhoneTask";
	
	public final static String EXECUTEWAITINGTASKS = "task/executeWaitingTask";
	
	public final static String GETMEDICINEPLANTASKS = "task/getMedicinePlanTasks";
	
	public final static String USER_QUIT_PROJECT = "task/userQuitProject";
	
	public final static String USERQUITPROJECTACTION = "task/userQuitProjectAction";
	
	/**
	 * Listed among the task paths but uses the patient prefix.
	 */
	public final static String GETPATIENTTESTPLAN = "patient/getPatientTestPlan";

	public final static String REQUESTPUSHMSG = "push/requestPushMsg";
	
	public final static String HAS_NEW_DOCTORWAITINGTASKS = "task/hasNewDoctorWaitingTasks";
	
	public final static String HAS_NEW_WAITINGTASKS = "task/hasNewWaitingTasks";
	
	
	/** 存储的名子*/
	public final static String FILE_NAME = ".doctoricon";
	
	/**
	 * First set of upper bounds per reading slot. Fasting and pre-meal share 7.0; the other three
	 * share 10.0.
	 */
	public final static float MORING_VALUE = 7.0f;//空腹血糖max值
	public final static float BEFORE_EAT_VALUE = 7.0f;//餐前血糖max值
	public final static float AFTER_EAT_VALUE = 10.0f;//餐后血糖max值
	public final static float BED_TIME_VALUE = 10.0f;//睡前血糖max值
	public final static float ANY_TIME_VALUE = 10.0f;//随机血糖max值

	/**
	 * Second, higher set for the same slots. 9.8 is 1.4 times 7.0 and 13.2 is 1.32 times 10.0, so
	 * a reading can be above the first set without being above this one.
	 */
	public final static float CHAO_BIAO_KONG_FU = 9.8f;//空腹血糖max值
	public final static float CHAO_BIAO_CAN_QIAN = 9.8f;//餐前血糖max值
	public final static float CHAO_BIAO_CAN_HOU = 13.2f;//餐后血糖max值
	public final static float CHAO_BIAO_SHUI_QIAN= 13.2f;//睡前血糖max值
	public final static float CHAO_BIAO_SUI_JI = 13.2f;//随机血糖max值
	
	/** 缓存路径*/
	public final static String TEMP_PATH = Environment.getExternalStorageDirectory() + "/smyhd/temp/";

	/** 头像存储路径*/
	public final static String DIR_NAME = Environment.getExternalStorageDirectory() + "/smyhd/touxiang/";
	
	/** 复诊 前一天的闹钟 */
	public final static List<String> mFuZhenQianYiTianNaoZhongList = new ArrayList<String>();
	
	/**
	 * final fixes only the reference, so these static ArrayLists stay mutable. They are shared
	 * across the process and are not synchronized. Nothing here keeps this list the same length as
	 * the String list above.
	 */
	public final static List<PendingIntent> mFuZhenQianYiTianNaoZhongPendingList = new ArrayList<PendingIntent>();
	
	/** 血糖检测方案 前一天的闹钟 */
	public final static List<String> mXueTangJianCeFangAnNaoZhongList = new ArrayList<String>();
	
	/**
	 * Same rule as the pair above: nothing here keeps this list in step with its String list.
	 */
	public final static List<PendingIntent> mXueTangJianCeFangAnNaoZhongPendingList = new ArrayList<PendingIntent>();

}
