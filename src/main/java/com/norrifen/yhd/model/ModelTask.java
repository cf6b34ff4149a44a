/*
 * A task as read from the server. Every field has a getter only, so the values come from
 * deserialization. When patients is absent it stays null, and getPatients returns that null.
 */
package com.norrifen.yhd.model;

import java.io.Serializable;
import java.util.List;

/**
 * 服务器返回的任务（授权任务、待办任务）
 */
public class ModelTask implements Serializable {

	private static final long serialVersionUID = 1L;
	private String taskId;// 任务编号
	private String taskName;// 任务名称
	private String taskDescription;// 任务描述
	private int taskType;// 任务类型（0、1：测血糖，2：授权，3：电话，4：问卷，5：回访）
	private List<ModelPatient> patients;// 任务涉及的患者，可能为null

	public String getTaskId() {
		return taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getTaskDescription() {
		return taskDescription;
	}

	public int getTaskType() {
		return taskType;
	}

	public List<ModelPatient> getPatients() {
		return patients;
	}
}
