/*
 * Holds one daily medication entry: a time string, an int alert switch and a float quantity per
 * dose. It is Serializable.
 */
package com.norrifen.yhd.model;

import java.io.Serializable;

public class ModelMeiRiYongYaoShiJian implements Serializable {
	private static final long serialVersionUID = 1L;
	private String takeTime;// 每日用药时间
	private int alert;// 提醒开关
	private float quantity;// 每次用药数量
	
	public ModelMeiRiYongYaoShiJian(){
		
	}
	public ModelMeiRiYongYaoShiJian(String takeTime, int alert,
			float quantity) {
		super();
		this.takeTime = takeTime;
		this.alert = alert;
		this.quantity = quantity;
	}
	/**
	 * Accessor names differ from the fields: takeTime goes through get/setMeiRiYongYaoShiJian and
	 * alert through get/setTiXingKaiGuan.
	 */
	public String getMeiRiYongYaoShiJian() {
		return takeTime;
	}

	public int getTiXingKaiGuan() {
		return alert;
	}
	public void setTiXingKaiGuan(int tiXingKaiGuan) {
		this.alert = tiXingKaiGuan;
	}
	public void setMeiRiYongYaoShiJian(String meiRiYongYaoShiJian) {
		this.takeTime = meiRiYongYaoShiJian;
	}

	public float getQuantity() {
		return quantity;
	}
	public void setQuantity(float quantity) {
		this.quantity = quantity;
	}
	
}
