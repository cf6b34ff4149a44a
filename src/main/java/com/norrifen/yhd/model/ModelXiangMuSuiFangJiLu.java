/*
 * A follow-up record as stored in the local table. It carries the server's state in status and the
 * local sync state in benDiModifyType and isUploadSuccess. The codes 0, 1 and 2 mean add, delete
 * and modify in both status and benDiModifyType. benDiModifyType adds 3 for a record that is in
 * sync. Setters exist only for the editable date, time and content, for createDate and for the two
 * sync fields. Every other field is fixed by the constructor.
 */
package com.norrifen.yhd.model;

import java.io.Serializable;

/**
 * 项目随访记录（本地保存在projectFollowUpRecords表）
 */
public class ModelXiangMuSuiFangJiLu implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A record added on this device but not yet uploaded has no server number here.
	 */
	private String recordId;// 记录编号（服务器分配）
	private String patientId;// 患者编号
	private int status;// 服务器状态（0：新增，1：删除，2：修改）
	/**
	 * This date and recordTime use the same yyyy.MM.dd and HH:mm forms as ModelAddXXSFJL and
	 * ModelModifyXXSFJL, so the strings pass straight into them.
	 */
	private String recordDate;// 随访日期 yyyy.MM.dd
	private String recordTime;// 随访时间 HH:mm
	private String doctorId;// 记录的医生编号
	private String doctorName;// 记录的医生姓名
	private String content;// 诊疗详情
	private int type;// 记录类型（1：本应用添加）
	private long createDate;// 创建时间，-1表示未保存过
	private int isUploadSuccess;// 是否上传成功
	private int benDiModifyType;// 本地修改类型（0：添加，1：删除，2：修改，3：已同步）

	public ModelXiangMuSuiFangJiLu(String recordId, String patientId, int status, String recordDate,
			String recordTime, String doctorId, String doctorName, String content, int type,
			long createDate, int isUploadSuccess, int benDiModifyType) {
		super();
		this.recordId = recordId;
		this.patientId = patientId;
		this.status = status;
		this.recordDate = recordDate;
		this.recordTime = recordTime;
		this.doctorId = doctorId;
		this.doctorName = doctorName;
		this.content = content;
		this.type = type;
		this.createDate = createDate;
		this.isUploadSuccess = isUploadSuccess;
		this.benDiModifyType = benDiModifyType;
	}

	public String getRecordId() {
		return recordId;
	}

	public String getPatientId() {
		return patientId;
	}

	public int getStatus() {
		return status;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public int getIsUploadSuccess() {
		return isUploadSuccess;
	}

	public void setIsUploadSuccess(int isUploadSuccess) {
		this.isUploadSuccess = isUploadSuccess;
	}

	public int getBenDiModifyType() {
		return benDiModifyType;
	}

	/**
	 * Changing this value does not reset isUploadSuccess; the two are set separately.
	 */
	public void setBenDiModifyType(int benDiModifyType) {
		this.benDiModifyType = benDiModifyType;
	}
}
