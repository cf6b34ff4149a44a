/*
 * Wraps the doctor app's server calls. Each public static method stores the caller's Context in
 * the shared mContext, builds RequestParams with the doctor id and session read from
 * LxPreferenceCenter, and sends them to Constants.basePath plus an endpoint. Most requests go
 * through SMAsynchronousHttpClientGetRequest, whose RequestCallBack splits results three ways:
 * onSuccess with the body, onNoSuccess with a string whose trailing characters carry a code, and
 * onFailure for transport errors. Three polling calls use SMAsynchronousHttpClient with a
 * TextHttpResponseHandler instead. Bodies are parsed with org.json and the shared Gson, persisted
 * where needed (session, patient table, glucose targets) and handed to SMAsyncCallBack or
 * SMAsyncCallBackObject. Every request after login reads the doctor id and session that
 * doctorLogin saves.
 */
package com.norrifen.yhd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.yhd.R;
import com.norrifen.yhd.controller.SMAsynchronousHttpClientGetRequest;
import com.norrifen.yhd.model.ModelBgTargetHistory;
import com.norrifen.yhd.model.ModelBingLi;
import com.norrifen.yhd.model.ModelDoctor;
import com.norrifen.yhd.model.ModelHbalcHistories;
import com.norrifen.yhd.model.ModelKongTangMuBiao;
import com.norrifen.yhd.model.ModelPatient;
import com.norrifen.yhd.model.ModelTask;
import com.norrifen.yhd.model.ModelTaskCall;
import com.norrifen.yhd.model.ModelTaskCallDetail;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class is used without instances and every request shares the two
 * fields below.
 */
public class SMAsyncUtils {

	/**
	 * One Gson instance serves every response parse and the serialization in the model-based
	 * setPatientBgTarget; getBgTargetHistory creates its own local one instead.
	 */
	static Gson gson = new Gson();
	/**
	 * Overwritten at the start of every public method and read later inside the response callbacks
	 * and showToast. A callback that runs after another request has started therefore uses the
	 * newer Context for toasts, preferences and resources.
	 */
	static Context mContext;

	/**
	 * Logs in with a mobile number and the plain password; the password goes out only as an MD5
	 * hash. On success the plain value is saved so the two-callback overload can hash and resend
	 * it later. failCB receives a message string describing why the login did not complete.
	 */
	public static void doctorLogin(Context ctx, final String mobile,
			final String password, final SMAsyncCallBack successCB, final SMAsyncCallBackObject failCB) {
		mContext = ctx;
		String url = Constants.basePath + "doctor/doctorLogin";
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", MD5Utils.getMD5Str(password));
		// The session saved by the last successful login is sent back as lastSessionId; the new
		// session from the response replaces it below.
		params.put("lastSessionId",
				LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("phoneType", CommonTools.getMobileInfo());
		params.put("appType", "Android-plugin");
		params.put("version", CommonTools.getAppVisionName(mContext));

		// get only starts the request; the anonymous RequestCallBack runs after this method has
		// returned, so the caller learns the result only through successCB or failCB.
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params,
				new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

					@Override
					public void onSuccess(final String responseBody) {
						try {
							// The body must hold doctorId, sessionId and hotlinePhone; getString
							// throws JSONException for a missing key, which routes to failCB with
							// the unknown-error text. Saves that ran before the missing key stay
							// stored: a body without hotlinePhone still leaves the new doctor id
							// and session saved.
							JSONObject obj = new JSONObject(responseBody);
							LxPreferenceCenter.getInstance().saveDoctorId(
									mContext, obj.getString("doctorId"));
							LxPreferenceCenter.getInstance().savePhoneNumber(
									mContext, mobile);
							// The raw password, not its hash, is kept because the
							// stored-credential overload of doctorLogin hashes it again before
							// sending.
							LxPreferenceCenter.getInstance()
									.saveDoctorPassword(mContext, password);

							LxPreferenceCenter.getInstance().saveDoctorSession(
									mContext, obj.getString("sessionId"));
							
							LxPreferenceCenter.getInstance().saveHotlinePhone(
									mContext, obj.getString("hotlinePhone"));
							
							 showToast("登录成功");
							// Reports the sign-in to Umeng analytics using the doctor id just
							// saved above, so this must come after saveDoctorId.
							MobclickAgent
									.onProfileSignIn(LxPreferenceCenter
											.getInstance().getDoctorId(
													mContext));
							// successCB runs last, after every value is stored and the toast is
							// shown.
							successCB.doCallBack();
						} catch (JSONException e) {
							e.printStackTrace();
							failCB.doCallBack("未知错误");
						}
					}

					@Override
					public void onNoSuccess(String string) {
						String msg = "未知错误";
						// Only the last character of the rejection string is tested. Ending in 1
						// means the account does not exist, 2 a wrong password, and 3 a patient
						// account using the doctor app; anything else keeps the unknown-error
						// text. For example, a string ending in "2" gives the wrong-password
						// message.
						if (string.endsWith("1")) {
							msg = "该医生账号不存在";
						} else if (string.endsWith("2")) {
							msg = "医生登录密码错误";
						} else if (string.endsWith("3")) {
							msg = "病人不能登录医生版";
						}
						failCB.doCallBack(msg);
					}

					@Override
					public void onFailure(Throwable throwable) {
						// Transport errors pass the localized network_not_connected string, read
						// from mContext resources at callback time.
						failCB.doCallBack(mContext.getResources().getString(R.string.network_not_connected));
					}
				});
	}

	/**
	 * Logs in again silently from stored credentials and refreshes only the session and hotline
	 * phone; the doctor id and phone are reused as saved. Neither callback carries data, and
	 * nothing is toasted.
	 */
	public static void doctorLogin(Context ctx, final SMAsyncCallBack successCB, final SMAsyncCallBack failCB) {
		mContext = ctx;
		String pwd = LxPreferenceCenter.getInstance().getDoctorPassword(
				mContext);
		// With no stored password there is nothing to resend, so failCB runs at once on the
		// calling thread and no request is made.
		if (pwd == null || "".equals(pwd)) {
			failCB.doCallBack();
			return;
		}
		String url = Constants.basePath + "doctor/doctorLogin";
		RequestParams params = new RequestParams();
		params.put("mobile", LxPreferenceCenter.getInstance().getPhoneNumber(
				mContext));
		params.put("password", MD5Utils.getMD5Str(pwd));
		params.put("lastSessionId",
				LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("phoneType", CommonTools.getMobileInfo());
		params.put("appType", "Android-plugin");
		params.put("version", CommonTools.getAppVisionName(mContext));

		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params,
				new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

					@Override
					public void onSuccess(final String responseBody) {
						try {
							// The body is parsed once per key. A missing sessionId or hotlinePhone
							// throws before either value is saved, so the stored session changes
							// only when both keys are present.
							String sess = new JSONObject(responseBody)
									.getString("sessionId");
							String hophone = new JSONObject(responseBody)
									.getString("hotlinePhone");
							LxPreferenceCenter.getInstance().saveDoctorSession(
									mContext, sess);
							LxPreferenceCenter.getInstance().saveHotlinePhone(
									mContext, hophone);
							MobclickAgent
									.onProfileSignIn(LxPreferenceCenter
											.getInstance().getDoctorId(
													mContext));
							successCB.doCallBack();
						} catch (JSONException e) {
							e.printStackTrace();
							failCB.doCallBack();
						}
					}

					@Override
					public void onNoSuccess(String string) {
						// Any rejection leads to failCB without inspecting the string.
						failCB.doCallBack();
					}

					@Override
					public void onFailure(Throwable throwable) {
						// A transport failure invokes successCB, the same callback as a completed
						// login, and leaves the stored session unchanged.
						successCB.doCallBack();
					}
				});
	}

	/**
	 * Syncs the doctor's patient list into the local database through DBUtils. It sends the stored
	 * lastUpdateTime and saves the new one from the response. callBack runs after every outcome,
	 * errors included, so it only signals completion.
	 */
	public static void getPatientList(Context ctx, final SMAsyncCallBack callBack) {
		mContext = ctx;
		String url = Constants.basePath + "patient/getPatientList";
		RequestParams params = new RequestParams();
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		// Only page 1, with up to 1000 rows, is requested; patients beyond that are not fetched by
		// this call.
		params.put("rowsPerPage", "1000");
		params.put("pageNo", "1");
		params.put("lastUpdateTime", LxPreferenceCenter.getInstance().getPatientLastUpdateTime(mContext));
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					try {
						// The new timestamp is saved before the patient array is read, so a
						// JSONException on patients or curPageResult still leaves the advanced
						// time stored.
						long lastTime = new JSONObject(responseBody).getLong("lastUpdateTime");
						LxPreferenceCenter.getInstance().savePatientLastUpdateTime(mContext, lastTime);
						String list = new JSONObject(responseBody).getJSONObject("patients").getJSONArray("curPageResult").toString();
						// An empty curPageResult yields an empty list and no database change.
						List<ModelPatient> pList = gson.fromJson(list, new TypeToken<List<ModelPatient>>() {}.getType());
						if (pList.size()>0) {
							for (ModelPatient model : pList) {
								// DBUtils.searchIDPatientList fills temp with the local rows for
								// this patientId; only temp.get(0) is consulted when present.
								List<ModelPatient> temp = new ArrayList<ModelPatient>();
								DBUtils.searchIDPatientList(temp, model.getPatientId());
								// Status 0 inserts a new row. If a local row exists and its delete
								// flag is 0, the row is overwritten but keeps the local isNewUser
								// and patientLastSee. A local row whose delete flag is not 0 is
								// left untouched.
								if (model.getStatus() == 0) {
									if (temp.size() == 0) {
										DBUtils.savePatient2DB(model);
									}else {
										if (temp.get(0).getPatientIsDeletepatientSuccess() == 0) {
											model.setIsNewUser(temp.get(0).getIsNewUser());
											model.setPatientLastSee(temp.get(0).getPatientLastSee());
											DBUtils.updatePatient2DB(model);
										}
									}
								} else if (model.getStatus() == 1) {
									// Status 1 removes the local row; deletePatient2DB is called
									// whether or not a local row exists.
									DBUtils.deletePatient2DB(model);
								} else if (model.getStatus() == 2) {
									// Status 2 inserts when absent. Otherwise, if the local delete
									// flag is 0, local edits whose success flags are 1 replace the
									// server values, and those flags are reset to 0 before the
									// update.
									if (temp.size() == 0) {
										DBUtils.savePatient2DB(model);
									}else {
										
										if (temp.get(0).getPatientIsDeletepatientSuccess() == 0) {
											// When the local updatePatient flag is 1, the local
											// type, archive number, record number and hospital win
											// over the server's values, and the flag is cleared in
											// the saved model.
											if (temp.get(0).getPatientIsUpdatepatientSuccess() == 1) {
											    model.setPatientType(temp.get(0).getPatientType());
											    model.setMedicalArchiveNo(temp.get(0).getMedicalArchiveNo());
											    model.setMedicalRecordNo(temp.get(0).getMedicalRecordNo());
												model.setDiagnosisHospital(temp.get(0).getDiagnosisHospital());
												model.setPatientIsUpdatepatientSuccess(0);
											}
											// Likewise, an attributes flag of 1 keeps the local
											// group, memo and special-attention values and clears
											// that flag.
											if (temp.get(0).getPatientIsSetpatientattributesSuccess() == 1) {
												model.setGroupId(temp.get(0).getGroupId());
												model.setMemo(temp.get(0).getMemo());
												model.setSpecialAttention(temp.get(0).getSpecialAttention());
												model.setPatientIsSetpatientattributesSuccess(0);
											}
											// medicinePlanUpdated stays 1 once either side has it:
											// server 1 gives 1, server 0 with local 1 gives 1, and
											// both 0 gives 0.
											model.setMedicinePlanUpdated(model.getMedicinePlanUpdated() == 1 ? 1 : temp.get(0).getMedicinePlanUpdated());
											model.setPatientLastSee(temp.get(0).getPatientLastSee());
											DBUtils.updatePatient2DB(model);
										}
									}
								}
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached after the catch as well, so callBack fires whether or not the JSON
					// was read.
					callBack.doCallBack();
			}

			@Override
			public void onNoSuccess(String string) {
				callBack.doCallBack();
			}

			@Override
			public void onFailure(Throwable throwable) {
				// Only transport failures toast here; a rejection calls back silently.
				showToast(R.string.network_not_connected);
				callBack.doCallBack();
			}
		});
	}

	/**
	 * Looks up a patient by mobile number. callBack receives a ModelPatient, or null when the
	 * rejection code ends in 2 or the network fails.
	 */
	public static void searchPatient(Context ctx, final String mobile, final SMAsyncCallBackObject callBack) {
		mContext = ctx;
		String url = Constants.basePath + "patient/searchPatient";
		RequestParams params = new RequestParams();
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("mobile", mobile);
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					try {
						final JSONArray array = new JSONObject(responseBody).getJSONArray("patients");
						// Only the first element is used. An empty patients array makes
						// getJSONObject(0) throw; the exception is caught, and callBack is never
						// called.
						String list = array.getJSONObject(0).toString();
						ModelPatient pList = gson.fromJson(list, ModelPatient.class);
						callBack.doCallBack(pList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}

			@Override
			public void onNoSuccess(String string) {
				// A rejection string ending in 2 means the number belongs to a doctor, so the
				// caller gets null after a toast.
				if (string.endsWith("2")) {
					showToast("医生不能添加医生！");
					callBack.doCallBack(null);
				} else {
					// Any other rejection builds a ModelPatient from the mobile number, passed in
					// two positions, with empty strings, zeros, -1 values and an empty list, so
					// the caller still receives an object for the number.
					ModelPatient pList = new ModelPatient("", 0, 0, -1, 0, mobile, 
							mobile, "", "男", -1, -1, -1, new ArrayList(), 
							0, "", "", "", new ModelPatient.Latest24HoursTest(0, 0, 0), 0, "", 0L, 0,
							0, 0, "", 0, 0, 0, (float) 0);
					callBack.doCallBack(pList);
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				showToast(R.string.network_not_connected);
				callBack.doCallBack(null);
			}
		});
	}

	/**
	 * Adds a patient by mobile number. callBack gets the new patientId string, while fcallBack
	 * signals every outcome without an id, including a success body lacking patientId.
	 */
	public static void addPastient(Context ctx, final String mobile, final SMAsyncCallBackObject callBack, final SMAsyncCallBack fcallBack) {
		mContext = ctx;
		String url = Constants.basePath + "patient/addPatient";
		RequestParams params = new RequestParams();
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("mobile", mobile);
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					try {
						String patientId = new JSONObject(responseBody).getString("patientId");
						callBack.doCallBack(patientId);
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("添加失败！");
						fcallBack.doCallBack();
					}
			}

			@Override
			public void onNoSuccess(final String string) {
				// Writes the rejection string and its last character to standard output.
				System.out.println(string+"---"+string.charAt(string.length()-1));
				// The last character of the rejection string selects a toast; for example, one
				// ending in '3' says an invitation was already sent. The string must be non-empty.
				// Characters outside 0 to 6 show no toast, and fcallBack runs in every case,
				// including '0'.
				switch (string.charAt(string.length()-1)) {
				case '0':
					showToast("成功");
					break;
                case '1':
					showToast("邀请对象是本人手机");
					break;
                case '2':
                	showToast("邀请对象已经是好友");
					break;
                case '3':
                	showToast("邀请对象已经发送");
					break;
                case '4':
                	showToast("邀请短信发送失败");
					break;
                case '5':
                	showToast("病人不能邀请医生");
					break;
                case '6':
                	showToast("对方已经邀请你");
					break;
				}
				fcallBack.doCallBack();
			}

			@Override
			public void onFailure(Throwable throwable) {
				showToast(R.string.network_not_connected);
				fcallBack.doCallBack();
			}
		});
	}

	/**
	 * Deletes the patient on the server only; the local database is not touched here. callBack
	 * runs only on success, and rejections and transport failures invoke nothing.
	 */
	public static void deletePatient(Context ctx, final ModelPatient patient, final SMAsyncCallBack callBack) {
		mContext = ctx;
		String url = Constants.basePath + "patient/deletePatient";
		RequestParams params = new RequestParams();
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("patientId", patient.getPatientId());
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					callBack.doCallBack();
			}

			@Override
			public void onNoSuccess(final String string) {
			}

			@Override
			public void onFailure(Throwable throwable) {
			}
		});
	}

	/**
	 * Sends the editable record fields: type, record number, archive number and hospital. As with
	 * deletePatient, only success reaches callBack.
	 */
	public static void updatePatient(Context ctx, final ModelPatient patient, final SMAsyncCallBack callBack) {
		mContext = ctx;
		String url = Constants.basePath + "patient/updatePatient";
		RequestParams params = new RequestParams();
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("patientId", patient.getPatientId());
		params.put("patientType", patient.getPatientType());
		params.put("medicalRecordNo", patient.getMedicalRecordNo());
		params.put("medicalArchiveNo", patient.getMedicalArchiveNo());
		params.put("diagnosisHospital", patient.getDiagnosisHospital());
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					callBack.doCallBack();
			}

			@Override
			public void onNoSuccess(final String string) {
			}

			@Override
			public void onFailure(Throwable throwable) {
			}
		});
	}

	/**
	 * callBack receives a ModelHbalcHistories parsed from the whole body. After a toast it
	 * receives null instead on a parse error, rejection or transport failure, so callers must
	 * handle null.
	 */
	public static void getHba1cHistories(Context ctx, String patientId, final SMAsyncCallBackObject callBack) {
		mContext = ctx;
		String url = Constants.basePath + "patient/getHba1cHistories";
		RequestParams params = new RequestParams();
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("patientId", patientId);
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					try {
						ModelHbalcHistories model = gson.fromJson(responseBody, ModelHbalcHistories.class);
						callBack.doCallBack(model);
					} catch (Exception e) {
						e.printStackTrace();
						showToast("获取失败！");
						callBack.doCallBack(null);
					}
			}

			@Override
			public void onNoSuccess(final String string) {
				showToast("获取失败！");
				callBack.doCallBack(null);
			}

			@Override
			public void onFailure(Throwable throwable) {
				showToast(R.string.network_not_connected);
				callBack.doCallBack(null);
			}
		});
	}

	/**
	 * Fetches the target set from the getPatientBgTarget2 endpoint, caches the raw body per
	 * patient, and optionally parses it. Both callbacks may be null, as in setPatientBgTarget when
	 * only a cache refresh is wanted.
	 */
	public static void getPatientBgTarget(Context ctx, final String patientId, final SMAsyncCallBackObject cbSuccess, final SMAsyncCallBack cbFailure) {
		mContext = ctx;
		String url = Constants.basePath + "patient/getPatientBgTarget2";
		RequestParams params = new RequestParams();
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("patientId", patientId);
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
						// The body is cached before any parsing and regardless of the callbacks,
						// so even a body Gson cannot parse replaces the stored targets.
						LxPreferenceCenter.getInstance().savePatientBgTarget(mContext, responseBody, patientId);
						if (cbSuccess != null) {
							try {
								ModelKongTangMuBiao model = gson.fromJson(responseBody, ModelKongTangMuBiao.class);
								cbSuccess.doCallBack(model);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								cbFailure.doCallBack();
							}
							
						}
			}

			@Override
			public void onNoSuccess(final String string) {
				// With null callbacks, rejections and failures are silent: no toast and no
				// callback.
				if (cbFailure != null) {
					showToast("控糖目标获取失败！");
					cbFailure.doCallBack();
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				if (cbFailure != null) {
					showToast("请检查网络连接！");
					cbFailure.doCallBack();
				}
			}
		});
	}

	/**
	 * Sets only the fasting target and sends every other field as -1. callBack runs on success;
	 * callBack2 runs on rejection or failure.
	 */
	public static void setPatientBgTarget(Context ctx, final String patientId,
			final String fastingBg, final SMAsyncCallBack callBack, final SMAsyncCallBack callBack2) {
		mContext = ctx;
		String url = Constants.basePath + "patient/setPatientBgTarget2";
		RequestParams params = new RequestParams();
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("patientId", patientId);
		params.put("fastingBg", fastingBg);
		// -1 is sent for each target not changed by this overload.
		params.put("beforeMealBg", -1);
		params.put("afterMealBg", -1);
		params.put("bedtimeBg", -1);
		params.put("justCheckingBg", -1);
		params.put("bgHemoglobin", -1);
		params.put("aerobicActivityTime", -1);
		params.put("BMI", -1);
		params.put("dayCalorie", -1);
		params.put("sPressure", -1);
		params.put("dPressure", -1);
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					// callBack runs first. The follow-up getPatientBgTarget call with null
					// callbacks only refreshes the local cache, and it completes later, so the
					// cache may still hold the old targets when callBack runs.
					callBack.doCallBack();
					getPatientBgTarget(mContext, patientId, null, null);
			}

			@Override
			public void onNoSuccess(final String string) {
				// Only a code ending in ":1" gets the not-registered toast; any other rejection
				// just calls callBack2.
				if (string.endsWith(":1")) {
					showToast("该用户未注册");
				} 
				callBack2.doCallBack();
			}

			@Override
			public void onFailure(Throwable throwable) {
				showToast("请检查网络连接！");
				callBack2.doCallBack();
			}
		});
	}

	/**
	 * Sends every target field from the model and, on success, caches the model itself as JSON
	 * instead of fetching again.
	 */
	public static void setPatientBgTarget(Context ctx, final String patientId,
			final ModelKongTangMuBiao model, final SMAsyncCallBack cbSuccess, final SMAsyncCallBack cbFailure) {
		mContext = ctx;
		String url = Constants.basePath + "patient/setPatientBgTarget2";
		RequestParams params = new RequestParams();
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("patientId", patientId);
		// Locale.US forces a '.' decimal separator and one decimal place. For example, 5.64
		// becomes "5.6", whereas a locale using commas would give "5,6".
		params.put("fastingBg", String.format(Locale.US, "%.1f", model.getFastingBg()));
		params.put("beforeMealBg", String.format(Locale.US, "%.1f", model.getBeforeMealBg()));
		params.put("afterMealBg", String.format(Locale.US, "%.1f", model.getAfterMealBg()));
		params.put("bedtimeBg", String.format(Locale.US, "%.1f", model.getBedtimeBg()));
		params.put("justCheckingBg", String.format(Locale.US, "%.1f", model.getJustCheckingBg()));
		// Hemoglobin and BMI go through Float.valueOf and are sent without the one-decimal
		// formatting used for the glucose values.
		params.put("bgHemoglobin", Float.valueOf(model.getBgHemoglobin()));
		params.put("aerobicActivityTime", model.getAerobicActivityTime());
		params.put("BMI", Float.valueOf(model.getBmi()));
		params.put("dayCalorie", model.getDayCalorie());
		params.put("sPressure", model.getSpressure());
		params.put("dPressure", model.getDpressure());
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					// cbSuccess runs before the cache write, so code in cbSuccess that reads the
					// stored target still sees the previous value.
					cbSuccess.doCallBack();
					// The model's JSON is stored in the same per-patient slot that
					// getPatientBgTarget fills with the server body.
					LxPreferenceCenter.getInstance().savePatientBgTarget(mContext, gson.toJson(model), patientId);
			}

			@Override
			public void onNoSuccess(final String string) {
				if (string.endsWith(":1")) {
					showToast("该用户未注册");
				}
				cbFailure.doCallBack();
			}

			@Override
			public void onFailure(Throwable throwable) {
				showToast("请检查网络连接！");
				cbFailure.doCallBack();
			}
		});
	}

	/**
	 * Fetches the latest target history entry as a ModelBgTargetHistory for cbSuccess. Parse
	 * errors, rejections and transport failures all toast and call cbFailure.
	 */
	public static void getLatestBgTargetHistory(Context ctx, final String patientId, final SMAsyncCallBackObject cbSuccess, final SMAsyncCallBack cbFailure) {
		mContext = ctx;
		String url = Constants.basePath + "patient/getLatestBgTargetHistory";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("patientId", patientId);
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					try {
						ModelBgTargetHistory model = gson.fromJson(responseBody, ModelBgTargetHistory.class);
						cbSuccess.doCallBack(model);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						showToast("血糖目标历史获取失败！");
						cbFailure.doCallBack();
					}
			}

			@Override
			public void onNoSuccess(final String string) {
				showToast("血糖目标历史获取失败！");
				cbFailure.doCallBack();
			}

			@Override
			public void onFailure(Throwable throwable) {
				showToast("请检查网络连接！");
				cbFailure.doCallBack();
			}
		});
	}

	/**
	 * Fetches the history for one target type, as a list of BgTargetsEntity.
	 */
	public static void getBgTargetHistory(Context ctx, final String patientId, final int type, 
			final SMAsyncCallBackObject cbSuccess, final SMAsyncCallBack cbFailure) {
		mContext = ctx;
		String url = Constants.basePath + "patient/getBgTargetHistory";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("patientId", patientId);
		params.put("type", type);
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					try {
						JSONObject obj = new JSONObject(responseBody);
						// optBoolean returns false when "success" is missing; in that case, or
						// when error is non-zero, lists stays null and cbSuccess receives null. A
						// missing error key throws and goes to cbFailure instead.
						boolean suc = obj.optBoolean("success");
						List<ModelBgTargetHistory.BgTargetsEntity> lists = null;
						if (suc) {
							if (obj.getInt("error") == 0) {
								Gson gson = new Gson();
								lists = gson.fromJson(obj.optString("bgTargetHistories"), new TypeToken<List<ModelBgTargetHistory.BgTargetsEntity>>(){}.getType());
							}
						}
						cbSuccess.doCallBack(lists);
					} catch (Exception e) {
						e.printStackTrace();
						showToast("血糖目标历史获取失败！");
						cbFailure.doCallBack();
					}
			}

			@Override
			public void onNoSuccess(final String string) {
				showToast("血糖目标历史获取失败！");
				cbFailure.doCallBack();
			}

			@Override
			public void onFailure(Throwable throwable) {
				showToast("请检查网络连接！");
				cbFailure.doCallBack();
			}
		});
	}

	/**
	 * Reads the first page of up to 100 records. callBack1 receives a non-empty List<ModelBingLi>;
	 * callBack2 covers an empty list, a malformed body, a rejection or a network failure.
	 */
	public static void getElectCaseHistoryRecords(Context ctx, final String patientId, final SMAsyncCallBackObject callBack1, final SMAsyncCallBack callBack2) {
		mContext = ctx;
		String url = Constants.basePath + "patient/getElectCaseHistoryRecords";
		RequestParams params = new RequestParams();
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("patientId", patientId);
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("rowsPerPage", "100");
		params.put("pageNo", "1");
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					try {
						String lists = new JSONObject(responseBody).getJSONObject("records").getJSONArray("curPageResult").toString();
						List<ModelBingLi> list = gson.fromJson(lists, new TypeToken<List<ModelBingLi>>() {}.getType());
						// Branching on size means callBack1 never receives an empty list.
						if (list.size()>0) {
							callBack1.doCallBack(list);
						}else {
							callBack2.doCallBack();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						callBack2.doCallBack();
					}
			}

			@Override
			public void onNoSuccess(final String string) {
				if (string.endsWith(":1")) {
					showToast("该用户未注册");
				}
				callBack2.doCallBack();
			}

			@Override
			public void onFailure(Throwable throwable) {
				showToast(R.string.network_not_connected);
				callBack2.doCallBack();
			}
		});
	}

	/**
	 * 查询当前医生有么有新任务
	 */
	public static void hasNewWaitingTasks (Context ctx, final SMAsyncCallBackObject callBack) {
		// Polls the count of new waiting tasks through SMAsynchronousHttpClient, with 5000 as its
		// first argument and a plain TextHttpResponseHandler. There is no onNoSuccess split: every
		// body from a successful HTTP response is parsed for newTaskNum.
		mContext = ctx;
		String url = Constants.basePath + "task/hasNewWaitingTasks";
		RequestParams params = new RequestParams();
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		SMLog.i("查询小红点 请求---"+url);
		SMAsynchronousHttpClient.get(5000, mContext, url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(final int arg0, final Header[] arg1, final String responseBody) {
				SMLog.i("查询小红点 结果---"+responseBody);
				try {
					// callBack receives an Integer. A body without newTaskNum is only logged, and
					// callBack is not called.
					int newTaskNum = new JSONObject(responseBody).getInt("newTaskNum");
					callBack.doCallBack(newTaskNum);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(final int arg0, final Header[] arg1, final String arg2, final Throwable arg3) {
				// A transport failure shows a toast but does not call callBack.
				showToast(R.string.network_not_connected);
			}
		});
	}

	/**
	 * 查询当前医生是否有新的任务：打电话和续方授权
	 */
	public static void hasNewDoctorWaitingTasks (Context ctx, final SMAsyncCallBackObject callBack) {
		// Same polling shape as hasNewWaitingTasks, but combines two counts into one value.
		mContext = ctx;
		String url = Constants.basePath + "task/hasNewDoctorWaitingTasks";
		RequestParams params = new RequestParams();
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		SMLog.i("查询是否有新医生任务  请求---"+url);
		SMAsynchronousHttpClient.get(5000, mContext, url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(final int arg0, final Header[] arg1, final String responseBody) {
				SMLog.i("查询是否有新医生任务  结果---"+responseBody);
				try {
					int newCallPhoneTaskNum = new JSONObject(responseBody).getInt("newCallPhoneTaskNum");
					// Passes a String holding both counts joined by '-'; for example,
					// newCallPhoneTaskNum 2 and newAuthorizeTaskNum 5 give "2-5". A receiver must
					// split it on '-' to get the two numbers. The body is parsed a second time for
					// the second key.
					callBack.doCallBack(newCallPhoneTaskNum+"-"+new JSONObject(responseBody).getInt("newAuthorizeTaskNum"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(final int arg0, final Header[] arg1, final String arg2, final Throwable arg3) {
				showToast(R.string.network_not_connected);
			}
		});
	}
	
	/**
	 * Saves the group, special attention and memo for a patient; only success reaches callBack.
	 */
	public static void setPatientAttributes(Context ctx, final ModelPatient patient, final SMAsyncCallBack callBack) {
		mContext = ctx;
		String url = Constants.basePath + "patient/setPatientAttributes";
		RequestParams params = new RequestParams();
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("patientId", patient.getPatientId());
		params.put("groupId", patient.getGroupId());
		params.put("specialAttention", patient.getSpecialAttention());
		params.put("memo", patient.getMemo());

		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					callBack.doCallBack();
			}

			@Override
			public void onNoSuccess(final String string) {
			}

			@Override
			public void onFailure(Throwable throwable) {
			}
		});
	}

	/**
	 * callBack receives a List<ModelTask> from the tasks array, or null on a malformed body,
	 * rejection or network failure.
	 */
	public static void getWaitingTasks(Context ctx, final SMAsyncCallBackObject callBack) {
		mContext = ctx;
		String url = Constants.basePath + "task/getWaitingTasks";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					try {
						String list = new JSONObject(responseBody).getJSONArray("tasks").toString();
						List<ModelTask> tList = gson.fromJson(list, new TypeToken<List<ModelTask>>() {}.getType());
						callBack.doCallBack(tList);
					} catch (JSONException e) {
						e.printStackTrace();
						callBack.doCallBack(null);
					}
			}

			@Override
			public void onNoSuccess(final String string) {
				callBack.doCallBack(null);
			}

			@Override
			public void onFailure(Throwable throwable) {
				showToast(R.string.network_not_connected);
				callBack.doCallBack(null);
			}
		});
	}

	/**
	 * 打电话任务列表查询
	 */
	public static void getCallPhonePatientList(Context ctx, int status, final SMAsyncCallBackObject callBack) {
		// status is forwarded unchanged. callBack receives a List<ModelTaskCall>, or null on any
		// failure; catching Exception covers Gson errors too.
		mContext = ctx;
		String url = Constants.basePath + "task/getCallPhonePatientList";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("status", status);
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
				try {
					String list = new JSONObject(responseBody).getJSONArray("callPhonePatients").toString();
					List<ModelTaskCall> tCalls = gson.fromJson(list, new TypeToken<List<ModelTaskCall>>() {}.getType());
					callBack.doCallBack(tCalls);
				} catch (Exception e) {
					e.printStackTrace();
					callBack.doCallBack(null);
				}
			}

			@Override
			public void onNoSuccess(final String string) {
				callBack.doCallBack(null);
			}

			@Override
			public void onFailure(Throwable throwable) {
				showToast(R.string.network_not_connected);
				callBack.doCallBack(null);
			}
		});
	}

	/**
	 * 打电话任务--病人任务列表查询
	 */
	public static void getCallPhonePatientTaskList(Context ctx, String patientId, int status, final SMAsyncCallBackObject callBack) {
		// Lists one patient's call-phone tasks for the given status as a
		// List<ModelTaskCallDetail>, or null on any failure.
		mContext = ctx;
		String url = Constants.basePath + "task/getCallPhonePatientTaskList";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("patientId", patientId);
		params.put("status", status);
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					try {
						String list = new JSONObject(responseBody).getJSONArray("callPhonePatientTasks").toString();
						List<ModelTaskCallDetail> tCalls = gson.fromJson(list, new TypeToken<List<ModelTaskCallDetail>>() {}.getType());
						callBack.doCallBack(tCalls);
					} catch (Exception e) {
						e.printStackTrace();
						callBack.doCallBack(null);
					}
			}

			@Override
			public void onNoSuccess(final String string) {
				callBack.doCallBack(null);
			}

			@Override
			public void onFailure(Throwable throwable) {
				showToast(R.string.network_not_connected);
				callBack.doCallBack(null);
			}
		});
	}

	/**
	 * Same request and callback shape as getWaitingTasks, on the getMedicinePlanTasks endpoint.
	 */
	public static void getMedicinePlanTasks(Context ctx, final SMAsyncCallBackObject callBack) {
		mContext = ctx;
		String url = Constants.basePath + "task/getMedicinePlanTasks";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					try {
						String list = new JSONObject(responseBody).getJSONArray("tasks").toString();
						List<ModelTask> tList = gson.fromJson(list, new TypeToken<List<ModelTask>>() {}.getType());
						callBack.doCallBack(tList);
					} catch (JSONException e) {
						e.printStackTrace();
						callBack.doCallBack(null);
					}
			}

			@Override
			public void onNoSuccess(final String string) {
				callBack.doCallBack(null);
			}

			@Override
			public void onFailure(Throwable throwable) {
				showToast(R.string.network_not_connected);
				callBack.doCallBack(null);
			}
		});
	}

	/**
	 * Executes a task for the given patients, serialized by DataCastUtils.patientList2Str. Both
	 * callbacks are optional, and a null one is skipped.
	 */
	public static void executeWaitingTask(Context ctx, String taskId,
			List<ModelPatient> plist, final SMAsyncCallBack callBack, final SMAsyncCallBack failCB) {
		mContext = ctx;
		String url = Constants.basePath + "task/executeWaitingTask";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("taskId", taskId);
		params.put("patients", DataCastUtils.patientList2Str(plist));
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					if (callBack!= null) {						
						callBack.doCallBack();
					}
			}

			@Override
			public void onNoSuccess(final String string) {
				if (failCB!= null) {
					failCB.doCallBack();
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				if (failCB!= null) {
					failCB.doCallBack();
				}
			}
		});
	}

	/**
	 * The task entities are serialized with DataCastUtils.taskList2Str; callbacks are optional, as
	 * in executeWaitingTask.
	 */
	public static void executeCallPhoneTask(Context ctx, List<ModelTaskCallDetail.TaskEntity> taskIds,
			String patientId, final SMAsyncCallBack callBack, final SMAsyncCallBack failCB) {
		mContext = ctx;
		String url = Constants.basePath + "task/executeCallPhoneTask";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("taskIds", DataCastUtils.taskList2Str(taskIds));
		params.put("patientId", patientId);
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					if (callBack!= null) {						
						callBack.doCallBack();
					}
			}

			@Override
			public void onNoSuccess(final String string) {
				if (failCB!= null) {
					failCB.doCallBack();
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				if (failCB!= null) {
					failCB.doCallBack();
				}
			}
		});
	}

	/**
	 * Unlike the execute methods, callBack and failCB are not null-checked here, so both must be
	 * supplied.
	 */
	public static void userQuitProject(Context ctx, String taskId, String patientId, String reason,
			final SMAsyncCallBack callBack, final SMAsyncCallBack failCB) {
		mContext = ctx;
		String url = Constants.basePath + "task/userQuitProject";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("taskId", taskId);
		params.put("patientId", patientId);
		params.put("reason", reason);
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					callBack.doCallBack();
			}

			@Override
			public void onNoSuccess(final String string) {
				failCB.doCallBack();
			}

			@Override
			public void onFailure(Throwable throwable) {
				failCB.doCallBack();
			}
		});
	}

	/**
	 * Same callback contract as userQuitProject, but without a task id and with an extra memo.
	 */
	public static void userQuitProjectAction(Context ctx, String patientId, String reason, String memo,
			final SMAsyncCallBack callBack, final SMAsyncCallBack failCB) {
		mContext = ctx;
		String url = Constants.basePath + "task/userQuitProjectAction";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("patientId", patientId);
		params.put("reason", reason);
		params.put("memo", memo);
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					callBack.doCallBack();
			}

			@Override
			public void onNoSuccess(final String string) {
				failCB.doCallBack();
			}

			@Override
			public void onFailure(Throwable throwable) {
				failCB.doCallBack();
			}
		});
	}

	/**
	 * 医生端--》测血糖
	 */
	public static void pushTestTask(Context ctx, List<ModelPatient> plist,
			String content, final SMAsyncCallBack callBack, final SMAsyncCallBack failCB) {
		// Sends one content text for every patient in plist. Both callbacks are required, and
		// failCB covers rejection and transport failure alike.
		mContext = ctx;
		String url = Constants.basePath + "task/pushTestTask";
		RequestParams params = new RequestParams();
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("patients", DataCastUtils.patientList2Str(plist));
		params.put("content", content);
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					callBack.doCallBack();
			}

			@Override
			public void onNoSuccess(final String string) {
				failCB.doCallBack();
			}

			@Override
			public void onFailure(Throwable throwable) {
				failCB.doCallBack();
			}
		});
	}

	/**
	 * Same request shape as pushTestTask, on the pushReturnTask endpoint, with the parameters
	 * taken in a different order.
	 */
	public static void pushReturnTask(Context ctx, String content, List<ModelPatient> plist,
			final SMAsyncCallBack callBack, final SMAsyncCallBack failCB) {
		mContext = ctx;
		String url = Constants.basePath + "task/pushReturnTask";
		RequestParams params = new RequestParams();
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("patients", DataCastUtils.patientList2Str(plist));
		params.put("content", content);
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					callBack.doCallBack();
			}

			@Override
			public void onNoSuccess(final String string) {
				failCB.doCallBack();
			}

			@Override
			public void onFailure(Throwable throwable) {
				failCB.doCallBack();
			}
		});
	}

	/**
	 * callBack receives a ModelDoctor whose doctorId is overwritten from preferences after
	 * parsing, so it always matches the stored id. Rejections and failures invoke nothing.
	 */
	public static void getDoctorInfo(Context ctx, final SMAsyncCallBackObject callBack) {
		mContext = ctx;
		String url = Constants.basePath + "doctor/getDoctorInfo";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					ModelDoctor model = gson.fromJson(responseBody, ModelDoctor.class);
					model.setDoctorId(LxPreferenceCenter.getInstance().getDoctorId(mContext));
					callBack.doCallBack(model);
			}

			@Override
			public void onNoSuccess(final String string) {
			}

			@Override
			public void onFailure(Throwable throwable) {
			}
		});
	}

	/**
	 * Saves experience and age. The doctor id comes from the passed model, not from preferences,
	 * though the session still comes from preferences.
	 */
	public static void setDoctorInfo(Context ctx, final ModelDoctor doctor, final SMAsyncCallBack callBack) {
		mContext = ctx;
		String url = Constants.basePath + "doctor/setDoctorInfo";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("experience", doctor.getExperience());
		params.put("age", doctor.getAge());
		params.put("doctorId", doctor.getDoctorId());
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					callBack.doCallBack();
			}

			@Override
			public void onNoSuccess(final String string) {
			}

			@Override
			public void onFailure(Throwable throwable) {
			}
		});
	}

	/**
	 * 设置头像
	 */
	public static void uploadImageFile(Context ctx, final ModelDoctor doctor, final SMAsyncCallBack callBack) {
		// Uploads the avatar bitmap read from the SD card. If none is found, no request is sent
		// and callBack never runs.
		mContext = ctx;
		Bitmap bitmap = WoDeImageUtils.getWoDeImageFromSDCard();
		if (bitmap != null) {
			String url = Constants.basePath + "doctor/uploadImageFile";
			RequestParams params = new RequestParams();
			params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
			params.put("doctorId", doctor.getDoctorId());
			ByteArrayOutputStream outPut = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 is ignored. The bytes are
			// Base64-encoded with DEFAULT flags, which insert line breaks, and sent as a form
			// field.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outPut);
			String imageFile = Base64.encodeToString(outPut.toByteArray(), Base64.DEFAULT);
			params.put("imageFile", imageFile);
			
			// This is the only request in the class sent with post rather than get.
			new SMAsynchronousHttpClientGetRequest().post(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

				@Override
				public void onSuccess(final String responseBody) {
						callBack.doCallBack();
				}

				@Override
				public void onNoSuccess(final String string) {
				}

				@Override
				public void onFailure(Throwable throwable) {
				}
			});
		}
	}

	/**
	 * Both passwords are MD5-hashed like the login password. Success toasts and calls callBack,
	 * while rejection and failure only toast.
	 */
	public static void updatePassword(Context ctx, final String oldCode, final String newCode, final SMAsyncCallBack callBack) {
		mContext = ctx;
		String url = Constants.basePath + "doctor/updatePassword";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		params.put("doctorId", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("oldPassword", MD5Utils.getMD5Str(oldCode));
		params.put("newPassword", MD5Utils.getMD5Str(newCode));
		
		new SMAsynchronousHttpClientGetRequest().get(mContext, url, params, new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

			@Override
			public void onSuccess(final String responseBody) {
					showToast(R.string.modify_code_success);
					callBack.doCallBack();
			}

			@Override
			public void onNoSuccess(final String string) {
				showToast(R.string.modify_code_error);
			}

			@Override
			public void onFailure(Throwable throwable) {
				showToast(R.string.network_not_connected);
			}
		});
	}

	/**
	 * 推送接口
	 */
	public static void requestPushMsg(Context ctx, final SMAsyncCallBackObject callBack) {
		// Polls push messages. When error is 0, callBack runs once per message with its integer
		// msgId, in array order, and not at all for an empty array.
		mContext = ctx;
		String url = Constants.basePath + "push/requestPushMsg";
		RequestParams params = new RequestParams();
		// The doctor id is sent under the key userid here, alongside the device IMEI.
		params.put("userid", LxPreferenceCenter.getInstance().getDoctorId(mContext));
		params.put("imei", CommonTools.getIMEI(mContext));
		params.put("sessionid", LxPreferenceCenter.getInstance().getDoctorSession(mContext));
		SMLog.i("轮询 请求---"+url);
		SMAsynchronousHttpClient.get(5000, mContext, url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(final int arg0, final Header[] arg1, final String responseBody) {
				SMLog.i("轮询 结果---"+responseBody);
				try {
					JSONObject obj = new JSONObject(responseBody);
					// A missing error key throws, and the catch below only logs it, so no callback
					// runs.
					int err = obj.getInt("error");
					if (err == 0) {
						JSONArray array = obj.getJSONArray("messages");
						// An exception partway through the loop stops the remaining messages, but
						// callbacks for earlier ones have already run.
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							int type = object.getInt("msgId");
							callBack.doCallBack(type);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(final int arg0, final Header[] arg1, final String arg2, final Throwable arg3) {
				showToast(R.string.network_not_connected);
			}
		});
	}
	
	
	/**
	 * Callback for outcomes that carry no data.
	 */
	public interface SMAsyncCallBack {
		void doCallBack();
	}
	
	/**
	 * Callback with one untyped value whose type depends on the method: a List, a ModelPatient, an
	 * Integer, a String or null. Receivers must cast accordingly.
	 */
	public interface SMAsyncCallBackObject {
		void doCallBack(Object obj); 
	}

	/**
	 * Calls cancel(context, true) on a new SMAsynchronousHttpClientGetRequest for the given
	 * context; mContext is not changed.
	 */
	public static void cancle(Context context) {
		(new SMAsynchronousHttpClientGetRequest()).cancel(context, true);
	}

	/**
	 * Both showToast overloads use mContext, so they must run after a public method has set it,
	 * and they show on whichever Context was stored last.
	 */
	private static void showToast(String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The resource-id overload is used for shared strings such as network_not_connected and the
	 * password-change messages.
	 */
	private static void showToast(int res) {
		Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
	}
}
