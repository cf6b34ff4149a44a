/*
 * Holds one day of a test plan as a date string plus seven int slots, one per named time of day.
 * The class only stores and returns values. It can be filled through the full constructor or
 * through setters.
 */
package com.norrifen.yhd.model;

import java.io.Serializable;

public class ModelJianCeFangAnPerDay implements Serializable{

	/**
	 * Kept at 1L; changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	// 每天检测方案model
	private String date;
	private int valueKongFu;
	private int valueZaoCanHou;
	private int valueWuCanQian;
	private int valueWuCanHou;
	private int valueWanCanQian;
	private int valueWanCanHou;
	private int valueShuiQian;
	
	/**
	 * Leaves date null and every slot at 0, so a slot never set cannot be told apart from one set
	 * to 0.
	 */
	public ModelJianCeFangAnPerDay(){
	}
	/**
	 * The seven ints are taken in field order, so swapping two arguments still compiles and
	 * silently fills the wrong slots.
	 */
	public ModelJianCeFangAnPerDay(String date, int valueKongFu,
			int valueZaoCanHou, int valueWuCanQian, int valueWuCanHou,
			int valueWanCanQian, int valueWanCanHou, int valueShuiQian) {
		super();
		this.date = date;
		this.valueKongFu = valueKongFu;
		this.valueZaoCanHou = valueZaoCanHou;
		this.valueWuCanQian = valueWuCanQian;
		this.valueWuCanHou = valueWuCanHou;
		this.valueWanCanQian = valueWanCanQian;
		this.valueWanCanHou = valueWanCanHou;
		this.valueShuiQian = valueShuiQian;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getValueKongFu() {
		return valueKongFu;
	}
	public void setValueKongFu(int valueKongFu) {
		this.valueKongFu = valueKongFu;
	}
	public int getValueZaoCanHou() {
		return valueZaoCanHou;
	}
	public void setValueZaoCanHou(int valueZaoCanHou) {
		this.valueZaoCanHou = valueZaoCanHou;
	}
	public int getValueWuCanQian() {
		return valueWuCanQian;
	}
	public void setValueWuCanQian(int valueWuCanQian) {
		this.valueWuCanQian = valueWuCanQian;
	}
	public int getValueWuCanHou() {
		return valueWuCanHou;
	}
	public void setValueWuCanHou(int valueWuCanHou) {
		this.valueWuCanHou = valueWuCanHou;
	}
	public int getValueWanCanQian() {
		return valueWanCanQian;
	}
	public void setValueWanCanQian(int valueWanCanQian) {
		this.valueWanCanQian = valueWanCanQian;
	}
	public int getValueWanCanHou() {
		return valueWanCanHou;
	}
	public void setValueWanCanHou(int valueWanCanHou) {
		this.valueWanCanHou = valueWanCanHou;
	}
	public int getValueShuiQian() {
		return valueShuiQian;
	}
	public void setValueShuiQian(int valueShuiQian) {
		this.valueShuiQian = valueShuiQian;
	}

	
}
