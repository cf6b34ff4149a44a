/*
 * Holds the control targets returned by one request, plus success and error. The targets cover
 * glucose, blood pressure, lipids, urine protein, BMI, daily calories and exercise time. Five
 * glucose getters pass their value through formatDecimal and return it floored to one decimal:
 * fasting, before-meal, after-meal, bedtime and just-checking. Every other getter returns the
 * stored value unchanged. All setters store raw input, so reading back one of the five can differ
 * from what was set.
 */
package com.norrifen.yhd.model;

public class ModelKongTangMuBiao {
	private int aerobicActivityTime;// 有氧运动时间
	private float afterMealBg;// 餐后血糖目标值
	private float bedtimeBg;// 临睡前血糖目标值
	private float beforeMealBg;// 餐前血糖目标值
	/**
	 * This value and bgLowThreshold are returned unfloored, unlike the five glucose targets
	 * handled by formatDecimal.
	 */
	private float bgHemoglobin;// 血糖仪检测糖化血红蛋白目标范围
	private float bgLowThreshold;// 血糖仪未检测低血糖目标值
	private float bmi;// BMI
	private int dayCalorie;// 每日热卡目标值(千卡)
	private int dpressure;// 舒张压mmHg
	private int error;// 错误码（当执行结果为失败时，该字段才返回）
	private float fastingBg;// 空腹血糖目标值
	private float hdlc;// 血脂HDLC
	private float hdlc2;// 血脂HDLC2
	private float justCheckingBg;// 刚发现2型血糖血糖目标值
	private float ldlc;// 血脂LDLC
	private float ldlc2;// 血脂LDLC2
	private int spressure;// 收缩压mmHg
	private boolean success;// 执行结果
	private float tc;// 血脂TC
	private float tg;// 血脂TG
	private float uaer;// 尿微量蛋白aer
	private float uta;// 尿微量蛋白ta
	private float uta2;// 尿微量蛋白ta2
	
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	/**
	 * Floored on read: a stored 7.25 comes back as 7.2, so a set followed by a get need not match.
	 */
	public float getFastingBg() {
		return formatDecimal(fastingBg);
	}

	public void setFastingBg(float fastingBg) {
		this.fastingBg = fastingBg;
	}

	public float getBeforeMealBg() {
		return formatDecimal(beforeMealBg);
	}

	public void setBeforeMealBg(float beforeMealBg) {
		this.beforeMealBg = beforeMealBg;
	}

	public float getAfterMealBg() {
		return formatDecimal(afterMealBg);
	}

	public void setAfterMealBg(float afterMealBg) {
		this.afterMealBg = afterMealBg;
	}

	public float getBedtimeBg() {
		return formatDecimal(bedtimeBg);
	}

	public void setBedtimeBg(float bedtimeBg) {
		this.bedtimeBg = bedtimeBg;
	}

	public float getJustCheckingBg() {
		return formatDecimal(justCheckingBg);
	}

	public void setJustCheckingBg(float justCheckingBg) {
		this.justCheckingBg = justCheckingBg;
	}

	/**
	 * Returned as stored, without the one-decimal flooring applied to the five glucose targets.
	 */
	public float getBgLowThreshold() {
		return bgLowThreshold;
	}

	public void setBgLowThreshold(float bgLowThreshold) {
		this.bgLowThreshold = bgLowThreshold;
	}

	public float getBgHemoglobin() {
		return bgHemoglobin;
	}

	public void setBgHemoglobin(float bgHemoglobin) {
		this.bgHemoglobin = bgHemoglobin;
	}

	public int getAerobicActivityTime() {
		return aerobicActivityTime;
	}

	public void setAerobicActivityTime(int aerobicActivityTime) {
		this.aerobicActivityTime = aerobicActivityTime;
	}

	public float getBmi() {
		return bmi;
	}

	public void setBmi(float bmi) {
		this.bmi = bmi;
	}

	/**
	 * Blood pressures are ints, so they have no decimals and go through no rounding.
	 */
	public int getSpressure() {
		return spressure;
	}

	public void setSpressure(int spressure) {
		this.spressure = spressure;
	}

	public int getDpressure() {
		return dpressure;
	}

	public void setDpressure(int dpressure) {
		this.dpressure = dpressure;
	}

	public float getTg() {
		return tg;
	}

	public void setTg(float tg) {
		this.tg = tg;
	}

	public float getTc() {
		return tc;
	}

	public void setTc(float tc) {
		this.tc = tc;
	}

	public float getHdlc() {
		return hdlc;
	}

	public void setHdlc(float hdlc) {
		this.hdlc = hdlc;
	}

	public float getLdlc() {
		return ldlc;
	}

	public void setLdlc(float ldlc) {
		this.ldlc = ldlc;
	}

	public float getUta() {
		return uta;
	}

	public void setUta(float uta) {
		this.uta = uta;
	}

	public float getHdlc2() {
		return hdlc2;
	}

	public void setHdlc2(float hdlc2) {
		this.hdlc2 = hdlc2;
	}

	public float getLdlc2() {
		return ldlc2;
	}

	public void setLdlc2(float ldlc2) {
		this.ldlc2 = ldlc2;
	}

	public float getUta2() {
		return uta2;
	}

	public void setUta2(float uta2) {
		this.uta2 = uta2;
	}

	public int getDayCalorie() {
		return dayCalorie;
	}

	public void setDayCalorie(int dayCalorie) {
		this.dayCalorie = dayCalorie;
	}

	public float getUaer() {
		return uaer;
	}

	public void setUaer(float uaer) {
		this.uaer = uaer;
	}

	/**
	 * Multiplies in float, floors after widening to double, casts back, then divides by 10: 7.25
	 * gives 72.5, then 72, then 7.2. Negative values move down, so -3.25 gives -3.3.
	 */
	private float formatDecimal(float value) {
		return (float) Math.floor(value * 10.0f) / 10.0f;
	}

}
