/*
 * Pairs a patient id and a medicine-plan id with an int dose adjustment. It is Serializable and
 * has plain accessors. The no-arg constructor leaves both ids null and the adjustment at 0.
 */
package com.norrifen.yhd.model;

import java.io.Serializable;

public class ModelMedicinePlansDoseAdjust implements Serializable {
	private static final long serialVersionUID = 1L;
	private String patientId;
	private String medicinePlanId;
	/**
	 * An int here, while ModelMedicinePlansDoseAdjustion holds the same two ids with a String
	 * value.
	 */
	private int doseAdjust;
	
	public ModelMedicinePlansDoseAdjust(){
		
	}
	public ModelMedicinePlansDoseAdjust( String patientId,
			String medicinePlanId, int doseAdjust) {
		super();
		this.patientId = patientId;
		this.medicinePlanId = medicinePlanId;
		this.doseAdjust = doseAdjust;
	}
	
	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getMedicinePlanId() {
		return medicinePlanId;
	}
	public void setMedicinePlanId(String medicinePlanId) {
		this.medicinePlanId = medicinePlanId;
	}
	public int getDoseAdjust() {
		return doseAdjust;
	}
	public void setDoseAdjust(int doseAdjust) {
		this.doseAdjust = doseAdjust;
	}
	
}
