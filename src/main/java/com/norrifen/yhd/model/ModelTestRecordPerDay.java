/*
 * Holds one day's blood glucose readings as text: a time value plus one field for each measurement
 * slot, namely fasting, after each meal, before lunch and dinner, bedtime and random. Either
 * constructor fills the fields, and get/set pairs read and replace them one at a time with no
 * parsing or checks.
 */
package com.norrifen.yhd.model;

import java.io.Serializable;

/**
 * 查看指定天的血糖记录
 */
public class ModelTestRecordPerDay implements Serializable{
	
	/**
	 * Fixed at 1 so serialized instances keep reading back while the set of fields changes only in
	 * compatible ways.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a string and never parsed here, so its format is whatever the caller supplies.
	 */
	private String                   time;          //测量时间戳
	/**
	 * Each reading is text, so a null, empty or non-numeric value passes through unchanged, and
	 * callers that plot or compare values must parse it and handle those cases themselves.
	 */
	private String                   valueKongFu ;  //“空腹血糖”测试数据
	private String                   valueZaoCanHou ;//“早餐后血糖”测试数据
	private String                   valueWuCanQian ;//“午餐前血糖”测试数据
	private String                   valueWuCanHou ;//“午餐后血糖”测试数据
	private String                   valueWanCanQian ;//“晚餐前血糖”测试数据
	private String                   valueWanCanHou ;//“晚餐后血糖”测试数据
	private String                   valueShuiQian ;//“睡前血糖”测试数据
	private String                   valueSuiJi ;//“随机血糖”测试数据	
	/**
	 * 查看指定天的血糖记录
	 * 
	 * @param time          测量时间戳
	 * @param valueKongFu   “空腹血糖”测试数据
	 * @param valueZaoCanHou“早餐后血糖”测试数据
	 * @param valueWuCanQian“午餐前血糖”测试数据
	 * @param valueWuCanHou “午餐后血糖”测试数据
	 * @param valueWanCanQian“晚餐前血糖”测试数据
	 * @param valueWanCanHou“晚餐后血糖”测试数据
	 * @param valueShuiQian “睡前血糖”测试数据
	 * @param valueSuiJi    “随机血糖”测试数据
	 */
	public ModelTestRecordPerDay(String time, String valueKongFu,
			String valueZaoCanHou, String valueWuCanQian, String valueWuCanHou,
			String valueWanCanQian, String valueWanCanHou, String valueShuiQian,
			String valueSuiJi) 
	{
		// Arguments are assigned in declaration order, and since all nine are strings, swapping
		// two slots at a call site still compiles.
		super();
		this.time            = time;
		this.valueKongFu     = valueKongFu;
		this.valueZaoCanHou  = valueZaoCanHou;
		this.valueWuCanQian  = valueWuCanQian;
		this.valueWuCanHou   = valueWuCanHou;
		this.valueWanCanQian = valueWanCanQian;
		this.valueWanCanHou  = valueWanCanHou;
		this.valueShuiQian   = valueShuiQian;
		this.valueSuiJi      = valueSuiJi;
	}
	public ModelTestRecordPerDay()
	{
		// Leaves time and all eight readings null.
		super();
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getValueKongFu() {
		return valueKongFu;
	}
	public void setValueKongFu(String valueKongFu) {
		this.valueKongFu = valueKongFu;
	}
	public String getValueZaoCanHou() {
		return valueZaoCanHou;
	}
	public void setValueZaoCanHou(String valueZaoCanHou) {
		this.valueZaoCanHou = valueZaoCanHou;
	}
	public String getValueWuCanQian() {
		return valueWuCanQian;
	}
	public void setValueWuCanQian(String valueWuCanQian) {
		this.valueWuCanQian = valueWuCanQian;
	}
	public String getValueWuCanHou() {
		return valueWuCanHou;
	}
	public void setValueWuCanHou(String valueWuCanHou) {
		this.valueWuCanHou = valueWuCanHou;
	}
	public String getValueWanCanQian() {
		return valueWanCanQian;
	}
	public void setValueWanCanQian(String valueWanCanQian) {
		this.valueWanCanQian = valueWanCanQian;
	}
	public String getValueWanCanHou() {
		return valueWanCanHou;
	}
	public void setValueWanCanHou(String valueWanCanHou) {
		this.valueWanCanHou = valueWanCanHou;
	}
	public String getValueShuiQian() {
		return valueShuiQian;
	}
	public void setValueShuiQian(String valueShuiQian) {
		this.valueShuiQian = valueShuiQian;
	}
	public String getValueSuiJi() {
		return valueSuiJi;
	}
	public void setValueSuiJi(String valueSuiJi) {
		this.valueSuiJi = valueSuiJi;
	}

}
