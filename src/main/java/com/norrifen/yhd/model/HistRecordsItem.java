/*
 * One blood glucose reading in the history list, held in public fields that the constructor fills.
 */
package com.norrifen.yhd.model;

/**
 * 历史血糖记录中的一条
 */
public class HistRecordsItem {

	public String itemId;// 记录编号
	public long time;// 测量时间
	public int status;// 测量时段
	public float result;// 血糖值 mmol/L
	public String memo;// 备注

	public HistRecordsItem(String itemId, long time, int status, float result, String memo) {
		this.itemId = itemId;
		this.time = time;
		this.status = status;
		this.result = result;
		this.memo = memo;
	}
}
