/*
 * Carries a test plan and the status of the request that fetched it. The plan data are type, name,
 * alert flag, start date, the plan entries, the target and current Hba1c, and an end time. The end
 * time has two readers. getBackTimeOriginal returns the stored value. getBackTime first asks
 * JianCeFangAnUtil.isSaiNuoFeiUser about serviceCodeType; when that holds, it returns what
 * getSaiNuoFeiBackTime computes from backTime, both Hba1c values and joinProjectDays. Being
 * Serializable, the object can be stored or passed as a whole.
 */
package com.norrifen.yhd.model;

import com.norrifen.yhd.utils.JianCeFangAnUtil;

import java.io.Serializable;
import java.util.List;

public class ModelJianCeFangAn implements Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 6572255166196565256L;

	// 检测方案model
	private int testPlanType;// 检测方案类型
	private String testPlanName;// 检查方案名称
	private int needAlert;// 是否提醒
	private long startDate;// 检测方案开始日期
	/**
	 * Package-private, unlike the other fields; outside the package it is reached through getList
	 * and setList.
	 */
	List<ModelTestPlanResps> testPlanResps;
	private float hba1cTarget;
	private float hba1c;
	private long backTime;// 方案结束日期
	private String msg; // 执行结果提示信息
	private boolean success; // 执行结果
	private int error;// 错误码
	private int joinProjectDays;// 赛诺菲参加项目时间
	/**
	 * Read only by getBackTime, to choose between the stored end time and the derived one.
	 */
	private int serviceCodeType;

	public ModelJianCeFangAn() {
		
	}
	/**
	 * The list argument becomes testPlanResps; every other argument goes to the field of the same
	 * name.
	 */
	public ModelJianCeFangAn(int testPlanType, String testPlanName,
			int needAlert, long startDate, List<ModelTestPlanResps> list,
			float hba1cTarget, float hba1c, long backTime, String msg,
			boolean success, int error, int joinProjectDays,int serviceCodeType) {
		super();
		this.testPlanType = testPlanType;
		this.testPlanName = testPlanName;
		this.needAlert = needAlert;
		this.startDate = startDate;
		this.testPlanResps = list;
		this.hba1cTarget = hba1cTarget;
		this.hba1c = hba1c;
		this.backTime = backTime;
		this.msg = msg;
		this.success = success;
		this.error = error;
		this.joinProjectDays = joinProjectDays;
		this.serviceCodeType = serviceCodeType;
	}

	public int getTestPlanType() {
		return testPlanType;
	}

	public void setTestPlanType(int testPlanType) {
		this.testPlanType = testPlanType;
	}

	public String getTestPlanName() {
		return testPlanName;
	}

	public void setTestPlanName(String testPlanName) {
		this.testPlanName = testPlanName;
	}

	public int getNeedAlert() {
		return needAlert;
	}

	public void setNeedAlert(int needAlert) {
		this.needAlert = needAlert;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public List<ModelTestPlanResps> getList() {
		return testPlanResps;
	}

	public void setList(List<ModelTestPlanResps> list) {
		this.testPlanResps = list;
	}

	public float getHba1cTarget() {
		return hba1cTarget;
	}

	public void setHba1cTarget(float hba1cTarget) {
		this.hba1cTarget = hba1cTarget;
	}

	public float getHba1c() {
		return hba1c;
	}

	public void setHba1c(float hba1c) {
		this.hba1c = hba1c;
	}

	/**
	 * The result may differ from what setBackTime stored; use getBackTimeOriginal when the raw
	 * value is needed.
	 */
	public long getBackTime() {
		if(JianCeFangAnUtil.isSaiNuoFeiUser(serviceCodeType)){
			return JianCeFangAnUtil.getSaiNuoFeiBackTime(null, backTime, hba1cTarget, hba1c, joinProjectDays);
		}else{
			return backTime;
		}
	}
	
	public long getBackTimeOriginal(){
		return backTime;
	}
	
	/**
	 * Stores the raw end time; getBackTime may still return a different, derived value for the
	 * same object.
	 */
	public void setBackTime(long backTime) {
		this.backTime = backTime;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public int getJoinProjectDays() {
		return joinProjectDays;
	}

	public void setJoinProjectDays(int joinProjectDays) {
		this.joinProjectDays = joinProjectDays;
	}

	public int getServiceCodeType() {
		return serviceCodeType;
	}

	public void setServiceCodeType(int serviceCodeType) {
		this.serviceCodeType = serviceCodeType;
	}
}
