/*
 * The fields of a new follow-up record, to be turned into the records request value. The
 * constructor sets every field, and there are no getters, so the values are only read through the
 * serializer.
 */
package com.norrifen.yhd.model;

/**
 * 添加项目随访记录的上传参数（Gson转为records参数）
 */
public class ModelAddXXSFJL {

	private String doctorId;
	private String patientId;
	private String recordDate;// yyyy.MM.dd
	private String recordTime;// HH:mm
	private String content;
	private long createDate;// 创建时间，服务器原样保存

	public ModelAddXXSFJL(String doctorId, String patientId, String recordDate, String recordTime,
			String content, long createDate) {
		super();
		this.doctorId = doctorId;
		this.patientId = patientId;
		this.recordDate = recordDate;
		this.recordTime = recordTime;
		this.content = content;
		this.createDate = createDate;
	}
}
