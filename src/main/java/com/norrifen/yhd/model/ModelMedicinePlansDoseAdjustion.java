/*
 * Pairs a patient id and a medicine-plan id with a dose adjustment kept as a String. It is
 * Serializable. The no-arg constructor leaves all three fields null, and the full constructor sets
 * them in order.
 */
package com.norrifen.yhd.model;

import java.io.Serializable;

public class ModelMedicinePlansDoseAdjustion implements Serializable{
	private static final long serialVersionUID = 1L;
	private String patientId;
	private String medicinePlanId;
	/**
	 * Stored as given: nothing here parses or validates the text, so every caller must read it the
	 * same way.
	 */
	private String doseAdjustion;

	public ModelMedicinePlansDoseAdjustion(){
		
	}
	
	public ModelMedicinePlansDoseAdjustion(String patientId,
			String medicinePlanId, String doseAdjustion) {
		super();
		this.patientId = patientId;
		this.medicinePlanId = medicinePlanId;
		this.doseAdjustion = doseAdjustion;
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
	public String getDoseAdjustion() {
		return doseAdjustion;
	}
	public void setDoseAdjustion(String doseAdjustion) {
		this.doseAdjustion = doseAdjustion;
	}
	
}
