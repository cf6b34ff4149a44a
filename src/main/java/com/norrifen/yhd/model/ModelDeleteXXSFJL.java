/*
 * Names one follow-up record to delete by doctor, patient and record id. The constructor sets each
 * field once.
 */
package com.norrifen.yhd.model;

/**
 * 删除项目随访记录的上传参数（Gson转为records参数）
 */
public class ModelDeleteXXSFJL {

	private String doctorId;
	private String patientId;
	private String recordId;

	public ModelDeleteXXSFJL(String doctorId, String patientId, String recordId) {
		super();
		this.doctorId = doctorId;
		this.patientId = patientId;
		this.recordId = recordId;
	}
}
