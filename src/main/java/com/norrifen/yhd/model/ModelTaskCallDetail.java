/*
 * One finished group of follow-up tasks with its call records. The list items are the two nested
 * classes, and every field has a getter only.
 */
package com.norrifen.yhd.model;

import java.util.List;

/**
 * 电话回访患者的任务详情：一次完成的任务及其通话记录
 */
public class ModelTaskCallDetail {

	private long finishTime;// 完成时间
	private List<TaskEntity> tasks;// 任务
	private List<RecordEntity> records;// 通话记录

	public long getFinishTime() {
		return finishTime;
	}

	public List<TaskEntity> getTasks() {
		return tasks;
	}

	public List<RecordEntity> getRecords() {
		return records;
	}

	/**
	 * Static, so an item can be made without an enclosing ModelTaskCallDetail, which a
	 * deserializer needs in order to build list items.
	 */
	public static class TaskEntity {
		private String taskId;// 任务编号
		private String taskName;// 任务名称
		private String taskMemo;// 任务备注
		private long taskCreateTime;// 任务创建时间

		public String getTaskId() {
			return taskId;
		}

		public String getTaskName() {
			return taskName;
		}

		public String getTaskMemo() {
			return taskMemo;
		}

		public long getTaskCreateTime() {
			return taskCreateTime;
		}
	}

	public static class RecordEntity {
		private long startTime;// 通话开始时间
		private int duration;// 通话时长（秒）

		public long getStartTime() {
			return startTime;
		}

		public int getDuration() {
			return duration;
		}
	}
}
