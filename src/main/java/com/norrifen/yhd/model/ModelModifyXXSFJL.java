/*
 * The changed fields of an existing follow-up record, found by its recordId, for the records
 * request value. It carries the same date and time forms as the add parameters but has no
 * createDate. The constructor sets every field once.
 */
package com.norrifen.yhd.model;

/**
 * 修改项目随访记录的上传参数（Gson转为records参数）
 */
public class ModelModifyXXSFJL {

	private String doctorId;
	private String patientId;
	private String recordId;
	private String recordDate;// yyyy.MM.dd
	private String recordTime;// HH:mm
	private String content;

	public ModelModifyXXSFJL(String doctorId, String patientId, String recordId, String recordDate,
			String recordTime, String content) {
		super();
		this.doctorId = doctorId;
		this.patientId = patientId;
		this.recordId = recordId;
		this.recordDate = recordDate;
		this.recordTime = recordTime;
		this.content = content;
	}
}
