/*
 * Fetches a patient's blood-glucose test plan from the server, caches the raw JSON response, and
 * answers schedule questions from that cache. getJianCeFangAnFromServer stores the body only when
 * its error field is 0 and reports the outcome through the static Handler, which calls the
 * JianCeFangAnInteface callback carried in the message. getJianCeFangAnModelFromJson rebuilds a
 * ModelJianCeFangAn from the cached string on every call, so a fetch must have succeeded at least
 * once before the date helpers can return true. The date helpers compare calendar days as
 * yyyy-MM-dd strings, which sort in the same order as the dates.
 */
package com.norrifen.yhd.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.norrifen.yhd.application.CustomApplication;
import com.norrifen.yhd.controller.SMAsynchronousHttpClientGetRequest;
import com.norrifen.yhd.inteface.JianCeFangAnInteface;
import com.norrifen.yhd.model.ModelJianCeFangAn;
import com.norrifen.yhd.model.ModelTestPlanResps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JianCeFangAnUtil {
	/**
	 * Message codes for mHandler; the caller's callback travels in Message.obj, so no per-request
	 * state is kept in this class.
	 */
	private static final int REFRESHJIANCEFANGANSUCCESS = 1;
	private static final int REFRESHJIANCEFANGANFAILURE = 0;
	
	/**
	 * One Handler shared by all requests; posting to it moves the callback out of the HTTP
	 * callback into handleMessage on the Handler's thread. A null callback in the message is
	 * skipped.
	 */
	private static Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESHJIANCEFANGANFAILURE:
				JianCeFangAnInteface jianCeFangAnIntefaceFailure = (JianCeFangAnInteface) msg.obj;
				if(jianCeFangAnIntefaceFailure != null){
					jianCeFangAnIntefaceFailure.refreshJianCeFangAnFailureCallBack();
				}
				break;
			case REFRESHJIANCEFANGANSUCCESS:
				JianCeFangAnInteface jianCeFangAnIntefaceSuccess = (JianCeFangAnInteface) msg.obj;
				if(jianCeFangAnIntefaceSuccess != null){
					jianCeFangAnIntefaceSuccess.refreshJianCeFangAnSuccessCallBack();
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 从服务端获取血糖检测方案
	 */
	public static void getJianCeFangAnFromServer(final Context context, String patientId, final JianCeFangAnInteface jianCeFangAnInteface){
		String url = Constants.basePath + "patient/getPatientTestPlan";
		RequestParams params = new RequestParams();
		// The session is looked up in a file named after the current doctor id, so the doctor id
		// must already be saved for this to find it.
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(context));
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(context));
		params.put("patientId", patientId);
		SMAsynchronousHttpClientGetRequest sMGet = new SMAsynchronousHttpClientGetRequest();
		sMGet.get(context, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {
			
			@Override
			public void onSuccess(String responseBody) {
				try{
					JSONObject json = new JSONObject(responseBody);
					int error = json.getInt("error");
					// Only a body with error 0 is cached and reported as success; any other error
					// value stores nothing and sends no message, so neither callback runs.
					if(error == 0){
						// Replaces the single cached plan whatever patient it came from, since the
						// cache key does not include patientId.
						LxPreferenceCenter.getInstance().saveJianCeFangAn(context, responseBody);
						mHandler.sendMessage( mHandler.obtainMessage(REFRESHJIANCEFANGANSUCCESS, jianCeFangAnInteface) );
					}
				} catch(Exception e){
					SMLog.e("获取血糖检测方案提醒列表错误1: " + e.toString());
					mHandler.sendMessage( mHandler.obtainMessage(REFRESHJIANCEFANGANFAILURE, jianCeFangAnInteface) );
				}
			}
			
			@Override
			public void onNoSuccess(String responseBody) {
				// A non-success HTTP response is reported as failure without logging.
				mHandler.sendMessage( mHandler.obtainMessage(REFRESHJIANCEFANGANFAILURE, jianCeFangAnInteface) );
			}
			
			@Override
			public void onFailure(Throwable throwable) {
				SMLog.e("获取血糖检测方案提醒列表错误2: " + throwable.toString());
				mHandler.sendMessage( mHandler.obtainMessage(REFRESHJIANCEFANGANFAILURE, jianCeFangAnInteface) );
			}

		});
		
	}
	
	public interface JianCeFangAnUploadinterface{
		public void onSuccess();
		public void onFailure();
	}
	
	/**
	 * 把检测方案json格式转化为model对象
	 */
	public static ModelJianCeFangAn getJianCeFangAnModelFromJson(Context context){
		ModelJianCeFangAn  modelJianCeFangAn = null;
		String jsonString = LxPreferenceCenter.getInstance().getJianCeFangAn(context);
		if("".equals(jsonString)){
			return null;
			}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			int error = jsonObject.getInt("error");
			if (error == 0) {
				int test_plan_type = jsonObject.getInt("testPlanType");
				String test_plan_name = jsonObject.getString("testPlanName");
				int need_alert = jsonObject.getInt("needAlert");
				long start_date = jsonObject.getLong("startDate");
				List<ModelTestPlanResps> list = new ArrayList<ModelTestPlanResps>();
				JSONArray testPlanResps = jsonObject.getJSONArray("testPlanResps");
				for(int i = 0; i < testPlanResps.length(); i++){
					JSONObject testPlanRespJson = (JSONObject) testPlanResps.get(i);
					String test_plan_id = testPlanRespJson.getString("testPlanId");
					int week_seq = testPlanRespJson.getInt("weekSeq");
					JSONArray mondayJsonArray = testPlanRespJson.getJSONArray("monday");
					// Each weekday array has exactly seven slots; a shorter JSON array leaves the
					// remaining slots at 0, and a longer one throws, which the outer catch turns
					// into a null result.
					int[] monday = new int[7];
					for(int j = 0; j < mondayJsonArray.length(); j++){
						 monday[j] = mondayJsonArray.getInt(j);
					}
					JSONArray tuesdayJsonArray = testPlanRespJson.getJSONArray("tuesday");
					int[] tuesday = new int[7];
					for(int j = 0; j < tuesdayJsonArray.length(); j++){
						tuesday[j] = tuesdayJsonArray.getInt(j);
					}
					JSONArray wednesdayJsonArray = testPlanRespJson.getJSONArray("wednesday");
					int[] wednesday = new int[7];
					for(int j = 0; j < wednesdayJsonArray.length(); j++){
						wednesday[j] = wednesdayJsonArray.getInt(j);
					}
					JSONArray thursdayJsonArray = testPlanRespJson.getJSONArray("thursday");
					int[] thursday = new int[7];
					for(int j = 0; j < thursdayJsonArray.length(); j++){
						thursday[j] = thursdayJsonArray.getInt(j);
					}
					JSONArray fridayJsonArray = testPlanRespJson.getJSONArray("friday");
					int[] friday = new int[7];
					for(int j = 0; j < fridayJsonArray.length(); j++){
						friday[j] = fridayJsonArray.getInt(j);
					}
					JSONArray saturdayJsonArray = testPlanRespJson.getJSONArray("saturday");
					int[] saturday = new int[7];
					for(int j = 0; j < saturdayJsonArray.length(); j++){
						saturday[j] = saturdayJsonArray.getInt(j);
					}
					JSONArray sundayJsonArray = testPlanRespJson.getJSONArray("sunday");
					int[] sunday = new int[7];
					for(int j = 0; j < sundayJsonArray.length(); j++){
						sunday[j] = sundayJsonArray.getInt(j);
					}
					String alert_time1 = testPlanRespJson.getString("alertTime1");
					String alert_time2 = testPlanRespJson.getString("alertTime2");
					String alert_time3 = testPlanRespJson.getString("alertTime3");
					String alert_time4 = testPlanRespJson.getString("alertTime4");
					String alert_time5 = testPlanRespJson.getString("alertTime5");
					String alert_time6 = testPlanRespJson.getString("alertTime6");
					String alert_time7 = testPlanRespJson.getString("alertTime7");
					ModelTestPlanResps modelTestPqlanResps = new ModelTestPlanResps(test_plan_id, week_seq,
						monday, tuesday, wednesday, thursday, friday, saturday, sunday,
						alert_time1, alert_time2, alert_time3, alert_time4, alert_time5, alert_time6, alert_time7);
					list.add(modelTestPqlanResps);
				}
				// Read through toString so the value parses whether the JSON holds a number or a
				// numeric string; 7 and "7.0" both give 7.0f.
				float hba1cTarget = Float.valueOf(jsonObject.get("hba1cTarget").toString());
				float hba1c = Float.valueOf(jsonObject.get("hba1c").toString());
				long backTime = jsonObject.getLong("backTime");
				String msg = jsonObject.getString("msg");
				boolean success = jsonObject.getBoolean("success");
				error = jsonObject.getInt("error");
				int joinProjectDays = jsonObject.getInt("joinProjectDays");
				int serviceCodeType = jsonObject.getInt("serviceCodeType");
				modelJianCeFangAn = new ModelJianCeFangAn(test_plan_type,
						test_plan_name, need_alert, start_date, list,hba1cTarget,hba1c,backTime,
						 msg,success,error,joinProjectDays,serviceCodeType);
			}
		} catch (Exception e) {
		}
		return modelJianCeFangAn;
	}
	
	/**
	 * True only when today's date equals the day before backTime and the plan type is 3, 4, 7 or
	 * 8; a backTime of -1 means no date and gives false, and any exception also gives false.
	 */
	public static boolean isFuZhenShiJianPreDay(long backTime, int testPlanType) {
		/*复诊日期的前一天是今天，且方案类型为7、8、3或4*/
		boolean isFuZhenShiJianPreDay = false;
		if (-1L != backTime) {
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				// Formatting to a date string first means only the calendar day of backTime
				// matters, not its time of day.
				String fuZhenshiJian = DateTools.getYestoday(dateFormat.format(new Date(backTime)), "yyyy-MM-dd");
				String dangQiancurrTime = dateFormat.format(new Date());
				if (fuZhenshiJian.equals(dangQiancurrTime)) {
					if (testPlanType == 7 || testPlanType == 8 || testPlanType == 3 || testPlanType == 4) {
						isFuZhenShiJianPreDay = true;
						}
					}
			} catch (Exception e) {
			}
		}
		return isFuZhenShiJianPreDay;
	}
	
	/**
	 * Decides whether test point dianHao, counted from 1, is the one in force on the day before
	 * the return visit. Any exception, including the null model returned when no plan is cached,
	 * leaves the result false.
	 */
	public static boolean isXianShiJiaCeDian(Context context, int dianHao, int testPlanType) {
		boolean XianShiJiaCeDian = false;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			ModelJianCeFangAn  modelJianCeFangAn = getJianCeFangAnModelFromJson(context);
			String startDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(modelJianCeFangAn.getStartDate()));
			if (modelJianCeFangAn.getBackTime() == -1L) {
				XianShiJiaCeDian = false;
			} else {
				/*复诊时间*/
				String fuZhenshiJian = new SimpleDateFormat("yyyy-MM-dd").format(new Date(modelJianCeFangAn.getBackTime()));
				/*复诊时间前一天*/
				fuZhenshiJian = DateTools.getYestoday(fuZhenshiJian, "yyyy-MM-dd");
				
				/*获取方案开始时间离之后的7的周几*/
				int qiShiShiJanHuoQuZhouJi = DateTools.getDayOfWeek(DateTools.getDayOfWeek(startDate));
				List<ModelTestPlanResps> list = modelJianCeFangAn.getList();
				// Days from the start date to the end of the plan: the rest of the first week plus
				// one full week per additional entry in list. With a weekday value of 3 and two
				// entries, 7 - 3 + 1 * 7 = 11 days.
				int zhouJiShu = 7 - qiShiShiJanHuoQuZhouJi + (list.size() - 1) * 7;
				/*方案的结束时间*/
				Date kaiShiRiQi = new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
				String ZuiHouShiJian = DateTools.getFormatDateAdd(kaiShiRiQi, zhouJiShu, "yyyy-MM-dd");
				// Both bounds compare yyyy-MM-dd strings, which order the same way as the dates,
				// so together they check start <= day before visit <= plan end.
				if (fuZhenshiJian.compareTo(ZuiHouShiJian) <= 0) {
					if (fuZhenshiJian.compareTo(startDate) >= 0) {
						// Any other plan type leaves the result false even when the date falls
						// inside the plan.
						if (testPlanType == 7 || testPlanType == 8 || testPlanType == 3 || testPlanType == 4) {
							long qiShiShiJIan = DateTools.getIntervalDays(dateFormat.format(new Date(modelJianCeFangAn.getStartDate())), fuZhenshiJian);
							String diQijiChuQiShiShijian = dateFormat.format(new Date(modelJianCeFangAn.getStartDate()));
							int tempxiangChang = DateTools.getDayOfWeek(DateTools.getDayOfWeek(diQijiChuQiShiShijian));
							// Shifts the day count by the start weekday to count whole weeks, then
							// wraps by the number of entries. With 10 days, weekday value 3 and
							// two entries: (10 + 3 - 1) / 7 = 1, 1 % 2 = 1, so only dianHao 2
							// matches.
							long temp = (qiShiShiJIan + tempxiangChang -1)/7;
							long dangQianShiHuoquDianhao = temp % modelJianCeFangAn.getList().size();
							if (dianHao == dangQianShiHuoquDianhao+1) {
								XianShiJiaCeDian = true;
							} else {
								XianShiJiaCeDian = false;
							}
						}
					}
				}

			}
		} catch (Exception e) {

		}
		return XianShiJiaCeDian;
	}
	
	/**
	 * Any nonzero serviceCodeType gives true; 0 is the only value that gives false.
	 */
	public static final boolean isSaiNuoFeiUser(int serviceCodeType) {
		return 0 != serviceCodeType;
	}
	
	/*当backTime为-1或早于今天，那么就做一个假的复诊日期*/
	public static final long getSaiNuoFeiBackTime(Context context, long backTime,
			float hba1ctarget, float hba1c, int joinProjectDays) {
		// backTime is returned unchanged when it is set and not before today; otherwise a date is
		// derived from today below.
		long curBackTime = backTime;
		if(null == context) context = CustomApplication.getInstance();
		String currentDate = DateTools.getCurrentDate();
		// backTime is compared as a yyyy-MM-dd string against DateTools.getCurrentDate(), so a
		// visit later today still counts as not past.
		if(-1L == backTime ||
				new SimpleDateFormat("yyyy-MM-dd").format(new Date(backTime)).compareTo(currentDate) < 0){
			// The interval stays 14 days when hba1c is -1 or above target - 0.1, and becomes 28
			// when hba1c is at or below target - 0.1; target 7.0 and hba1c 6.5 gives 28.
			int interval = 14;
			if(Float.compare(hba1c, -1f) == 0) interval = 14;
			else{/*当前值不大于目标值减0.1*/
				float curTagetValue = Arith.sub(hba1ctarget, 0.1f);
				if(Float.compare(hba1c, curTagetValue) <= 0) interval  = 28;
			}
			try {
				// Adds interval - joinProjectDays % interval days to today, landing on the next
				// multiple of interval counted from joining; 30 days joined with interval 14 adds
				// 14 - 2 = 12 days, and an exact multiple adds a full 14, never 0.
				curBackTime = DateTools.transferStringDateToLong("yyyy-MM-dd", DateTools.getFormatDateAdd(
						new SimpleDateFormat("yyyy-MM-dd").parse(currentDate),
						interval-joinProjectDays%interval, "yyyy-MM-dd"));
			} catch (Exception e) {
				curBackTime = (Long) null;
			}
		}
		return curBackTime;
	}
}
