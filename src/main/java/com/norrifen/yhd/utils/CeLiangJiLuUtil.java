/*
 * Static helpers for blood-sugar records held as HistDataBloodsugar lists. histTestRecordsFirstReq
 * fills two caller-owned lists from a single server page and reports through CeLiangInteface.
 * sortSegmentAndStatus rebuilds the filtered list as copies of the full list.
 * createFormateCeLiangJiLu rewrites a list in place into day titles, each followed by two sub-rows
 * per record. The remaining helpers sort by time, map segment codes, and put an icon on the last
 * character of a label.
 */
package com.norrifen.yhd.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import com.loopj.android.http.RequestParams;
import com.norrifen.yhd.R;
import com.norrifen.yhd.controller.SMAsynchronousHttpClientGetRequest;
import com.norrifen.yhd.history.HistDataBloodsugar;
import com.norrifen.yhd.inteface.CeLiangInteface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CeLiangJiLuUtil {
	
	public final static String CE_LIANG_JI_LU_LIE_BIAOFRAGMENT_CHANGE_SEGMENT_ACTION = "ce_liang_ji_lu_lie_biaofragment_change_segment_action";	//默认标签改变的广播标识

	/**
	 * With pageNo fixed at 1, a single request returns at most 1000 records.
	 */
	private final static int HIST_LIST_ROWS_PER_PAGE = 1000;							//血糖测量记录获取单页的最大数据量
	
	private static Context mContext;
	
	//下拉图标
	public static int MENU_SELECTED_ICON = R.drawable.drop_down_selected_icon;
	public static int MENU_UNSELECTED_ICON = R.drawable.drop_down_unselected_icon;
	
	/**
	 * Maps codes 1–8 to 1–5: 2, 4 and 6 give 3; 3 and 5 give 2; 7 gives 4; 8 gives 5; 1 and any
	 * other value give 1.
	 */
	public static int transFiveSegment(int testSegment){
		int segment = 1;
		switch (testSegment) {
		case 1:
			segment = 1;
			break;
		case 2:
			segment = 3;
			break;
		case 3:
			segment = 2;
			break;
		case 4:
			segment = 3;
			break;
		case 5:
			segment = 2;
			break;
		case 6:
			segment = 3;
			break;
		case 7:
			segment = 4;
			break;
		case 8:
			segment = 5;
			break;
		default:
			break;
		}
		return segment;
	}
	
	public static void sortCeLiangJiLu(List<HistDataBloodsugar> bloodsugars) {
		// Sorts in place, newest first, because time2 is compared to time1; times 100, 300, 200
		// become 300, 200, 100.
		Collections.sort(bloodsugars, new Comparator<HistDataBloodsugar>() {

			@Override
			public int compare(HistDataBloodsugar data1, HistDataBloodsugar data2) {
				long time1 = data1.testTime;
				long time2 = data2.testTime;
				return Long.valueOf(time2).compareTo(time1);
			}
		});
	}
	
	/**
	 * 复制出一个新模型
	 * @param bloodsugars
	 * @return
	 */
	public static HistDataBloodsugar createNewHistDataBloodsugar2(HistDataBloodsugar bloodsugars){
		// Builds a new object from the original's fields; isTitle and visiableType are not among
		// the constructor arguments.
		HistDataBloodsugar model = new HistDataBloodsugar(bloodsugars.itemId,
				bloodsugars.userId, bloodsugars.testResult, bloodsugars.testSegment, 
				bloodsugars.testTime, bloodsugars.isHistory, bloodsugars.gps,
				bloodsugars.isUpload, bloodsugars.sn, bloodsugars.hasGot,bloodsugars.hasConfirmed);
		return model;
	}
	
	/*
	 * 最后一个字符替换为图片样式
	 */
	public static SpannableString getSpannableString(Context context,
			CharSequence str, int menuIcon) {
		VerticalImageSpan span = new VerticalImageSpan(context, menuIcon);          //context是指定的上下文
		SpannableString spanString = new SpannableString(str);
		// The span covers only the last character, so an empty str gives a start of -1, which
		// setSpan rejects.
		spanString.setSpan(span, spanString.length() - 1, spanString.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return spanString;
	}
	
	public static void sortSegmentAndStatus(Context context,
			List<HistDataBloodsugar> mRecordsList,
			List<HistDataBloodsugar> mFormatRecordsList, int selectSegment,
			int selectStatus, String patientId) {
		// With an empty source, the method returns before clearing, so mFormatRecordsList keeps
		// its previous contents.
		if (context == null || mRecordsList.size() <= 0)
			return;
		mFormatRecordsList.clear();
		for (int i = 0; i < mRecordsList.size(); i++) {
			HistDataBloodsugar item = createNewHistDataBloodsugar2(mRecordsList.get(i));
			// The status is computed for every item, including items the filters then skip.
			int status = HistDataBloodsugar.statusForChinaStardard(context,
					item.testSegment, item.testResult, patientId);
			// A value of 0 means any; selectSegment 2 with selectStatus 0 keeps every record whose
			// testSegment is 2, whatever its status.
			if (selectSegment != 0 && item.testSegment != selectSegment) {
				continue;
			}
			if (selectStatus != 0 && status != selectStatus) {
				continue;
			}
			mFormatRecordsList.add(item);
		}

	}

	
	/**
	 * 血糖页面
	 * 获取指定时间之前的全部记录
	 * @param context
	 * @param pageNo
	 * @param beforeTimeLong
	 * @param mRecordsList
	 * @param mFormatRecordsList
	 * @param patientId
	 * @param ceLiangIntefer
	 */
	public static void histTestRecordsFirstReq(Context context, int pageNo, long beforeTimeLong, 
			final List<HistDataBloodsugar> mRecordsList,final  List<HistDataBloodsugar> mFormatRecordsList, 
			final String patientId, final CeLiangInteface ceLiangIntefer) {
		String url = Constants.basePath + "patient/getBgRecords";
		RequestParams params = new RequestParams();
		params.put("sessionid",
				LxPreferenceCenter.getInstance().getDoctorSession(context));
		params.put("doctorId",
				LxPreferenceCenter.getInstance().getDoctorId(context));
		params.put("patientId", patientId);
		params.put("afterTime", -1);
		params.put("beforeTime", beforeTimeLong);
		params.put("rowsPerPage", HIST_LIST_ROWS_PER_PAGE);
		// Always asks for page 1 with up to HIST_LIST_ROWS_PER_PAGE rows.
		params.put("pageNo", 1);

		SMAsynchronousHttpClientGetRequest aoRequest = new SMAsynchronousHttpClientGetRequest();
		aoRequest.get(context, url, params,
				new SMAsynchronousHttpClientGetRequest.RequestCallBack() {

					@Override
					public void onSuccess(String responseBody) {
						try {
							JSONObject object = new JSONObject(responseBody);
							int success = object.getInt("error");
							// A nonzero error returns without clearing the lists and without
							// calling either callback.
							if (success != 0) {
								return;
							}
							// Clearing happens only after a zero error code; an exception thrown
							// later in the loop leaves the lists partly filled and calls no
							// callback.
							mRecordsList.clear();
							mFormatRecordsList.clear();
							JSONObject testResults = object
									.getJSONObject("testResults");
							JSONArray curPageResult = testResults
									.getJSONArray("curPageResult");
							for (int i = 0; i < curPageResult.length(); i++) {
								JSONObject oo = curPageResult.getJSONObject(i);
								String itemId = oo.getString("itemId");
									
								long time = oo.getLong("time");
								int status = Integer.parseInt(oo
										.getString("status"));
								float result = (float) oo.getDouble("result");
								HistDataBloodsugar item = new HistDataBloodsugar(
										itemId, patientId, result, status,
										time, 0, "", 1, "", 0, 0, 0);
								mRecordsList.add(item);
								// The same instance goes into both lists, so a change to an item
								// through one list shows up in the other.
								mFormatRecordsList.add(item);
							}
							// The success callback is reached only if every record parsed; any
							// exception is swallowed before this line runs.
							ceLiangIntefer.refreshCeLiangJiLuSuccessCallBack();
						} catch (Exception e) {
						}
					}

					@Override
					public void onNoSuccess(String responseBody) {
						// A non-success reply and a network failure both lead to the same failure
						// callback.
						ceLiangIntefer.refreshCeLiangJiLuFailureCallBack();
					}

					@Override
					public void onFailure(Throwable throwable) {
						ceLiangIntefer.refreshCeLiangJiLuFailureCallBack();
					}
				});

	}
	
	/**
	 * 按日期分组，每天前插入一个标题项，每条记录拆成两个子项
	 * @param bloodsugars
	 */
	public static void createFormateCeLiangJiLu(List<HistDataBloodsugar> bloodsugars){
		if (bloodsugars == null || bloodsugars.size() == 0) {
			return;
		}
		// The snapshot is needed because the input list is cleared and then refilled from it.
		List<HistDataBloodsugar> temp = new ArrayList<HistDataBloodsugar>();
		for (int i = 0; i < bloodsugars.size(); i++) {
			temp.add(bloodsugars.get(i));
		}
		bloodsugars.clear();
		HistDataBloodsugar preModel = null;
		for (int i = 0; i < temp.size(); i++) {
			if (preModel == null) {
				bloodsugars.add(createNewHistDataBloodsugar(temp.get(i), 0, -1));
				bloodsugars.add(createNewHistDataBloodsugar(temp.get(i), 1, 0));
				bloodsugars.add(createNewHistDataBloodsugar(temp.get(i), 1, 1));
				preModel = temp.get(i);
			} else {
				HistDataBloodsugar currentModel = temp.get(i);
				// Only neighbouring records are compared, so the input must already be sorted by
				// time; records on days A, A, B give title A, 2 rows, 2 rows, title B, 2 rows,
				// which is 8 entries.
				String preTime = DateTools.transferLongToDate("yyyy.MM.dd", preModel.testTime);
				String currentTime = DateTools.transferLongToDate("yyyy.MM.dd",currentModel.testTime);
				if (preTime.equals(currentTime)) {
					bloodsugars.add(createNewHistDataBloodsugar(temp.get(i), 1, 0));
					bloodsugars.add(createNewHistDataBloodsugar(temp.get(i), 1, 1));
				} else {
					bloodsugars.add(createNewHistDataBloodsugar(temp.get(i), 0, -1));
					bloodsugars.add(createNewHistDataBloodsugar(temp.get(i), 1, 0));
					bloodsugars.add(createNewHistDataBloodsugar(temp.get(i), 1, 1));
				}
				preModel = temp.get(i);
			}
		}
	}
	
	/*
	 * 对老模型做转换
	 */
	public static HistDataBloodsugar createNewHistDataBloodsugar(
			HistDataBloodsugar bloodsugars, int isTitle, int visiableType) {
		HistDataBloodsugar model = new HistDataBloodsugar(bloodsugars.itemId,
				bloodsugars.userId, bloodsugars.testResult, bloodsugars.testSegment, 
				bloodsugars.testTime, bloodsugars.isHistory, bloodsugars.gps,
				bloodsugars.isUpload, bloodsugars.sn, bloodsugars.hasGot,
				bloodsugars.hasConfirmed);
		// visiableType is set only on sub-rows (isTitle 1), so the -1 passed for title rows is
		// ignored.
		model.isTitle = isTitle;
		if(1 == isTitle){
			model.visiableType = visiableType;
		}
		return model;
	}
}
