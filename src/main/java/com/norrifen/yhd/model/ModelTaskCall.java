/*
 * One patient row in the phone follow-up list. The status and the two quit fields have setters, so
 * a row can be changed in place. All other fields keep the values they were read with.
 */
package com.norrifen.yhd.model;

import java.io.Serializable;

/**
 * 电话回访任务列表中的患者
 */
public class ModelTaskCall implements Serializable {

	private static final long serialVersionUID = 1L;
	private String patientId;// 患者编号
	private String name;// 姓名
	private String imgUrl;// 头像地址
	private String sex;// 性别
	private String mobile;// 手机号
	private int age;// 年龄
	private int status;// 状态（0：未完成，1：已完成，2：已退组）
	private long statusTime;// 状态变更时间
	private String quitReason;// 退组原因
	private int quitStatus;// 退组状态（0：待确认，其他：已确认）

	public String getPatientId() {
		return patientId;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getSex() {
		return sex;
	}

	public String getMobile() {
		return mobile;
	}

	public int getAge() {
		return age;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Does not change statusTime, so the time stays that of the last state read, even after the
	 * status is changed here.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public long getStatusTime() {
		return statusTime;
	}

	public String getQuitReason() {
		return quitReason;
	}

	public void setQuitReason(String quitReason) {
		this.quitReason = quitReason;
	}

	public int getQuitStatus() {
		return quitStatus;
	}

	public void setQuitStatus(int quitStatus) {
		this.quitStatus = quitStatus;
	}
}
