/*
 * One week of a test plan, with an int array of check points for each weekday and seven alert time
 * strings. The constructor stores the arrays it is given, and the getters return those same
 * arrays. A change made through a returned array therefore changes this object. testPlanId and
 * weekSeq are kept but have no getters.
 */
package com.norrifen.yhd.model;

import java.io.Serializable;

/**
 * 检测方案中一周的检测点和提醒时间
 */
public class ModelTestPlanResps implements Serializable {

	private static final long serialVersionUID = 1L;
	private String testPlanId;// 检测方案编号
	/**
	 * The week number inside the plan named by testPlanId.
	 */
	private int weekSeq;// 第几周
	// 每天7个检测点
	private int[] monday;
	private int[] tuesday;
	private int[] wednesday;
	private int[] thursday;
	private int[] friday;
	private int[] saturday;
	private int[] sunday;
	// 7个检测点的提醒时间
	private String alertTime1;
	private String alertTime2;
	private String alertTime3;
	private String alertTime4;
	private String alertTime5;
	private String alertTime6;
	private String alertTime7;

	public ModelTestPlanResps(String testPlanId, int weekSeq, int[] monday, int[] tuesday,
			int[] wednesday, int[] thursday, int[] friday, int[] saturday, int[] sunday,
			String alertTime1, String alertTime2, String alertTime3, String alertTime4,
			String alertTime5, String alertTime6, String alertTime7) {
		super();
		this.testPlanId = testPlanId;
		this.weekSeq = weekSeq;
		this.monday = monday;
		this.tuesday = tuesday;
		this.wednesday = wednesday;
		this.thursday = thursday;
		this.friday = friday;
		this.saturday = saturday;
		this.sunday = sunday;
		this.alertTime1 = alertTime1;
		this.alertTime2 = alertTime2;
		this.alertTime3 = alertTime3;
		this.alertTime4 = alertTime4;
		this.alertTime5 = alertTime5;
		this.alertTime6 = alertTime6;
		this.alertTime7 = alertTime7;
	}

	/**
	 * Returns the stored array itself, not a copy. The same holds for the other weekday getters.
	 */
	public int[] getMonday() {
		return monday;
	}

	public int[] getTuesday() {
		return tuesday;
	}

	public int[] getWednesday() {
		return wednesday;
	}

	public int[] getThursday() {
		return thursday;
	}

	public int[] getFriday() {
		return friday;
	}

	public int[] getSaturday() {
		return saturday;
	}

	public int[] getSunday() {
		return sunday;
	}

	/**
	 * The alert times are plain strings, and no format is checked or parsed here.
	 */
	public String getAlertTime1() {
		return alertTime1;
	}

	public String getAlertTime2() {
		return alertTime2;
	}

	public String getAlertTime3() {
		return alertTime3;
	}

	public String getAlertTime4() {
		return alertTime4;
	}

	public String getAlertTime5() {
		return alertTime5;
	}

	public String getAlertTime6() {
		return alertTime6;
	}

	public String getAlertTime7() {
		return alertTime7;
	}
}
