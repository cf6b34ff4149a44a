package com.norrifen.yhd.adapter;

import com.norrifen.yhd.model.ModelPatient;

import java.text.Collator;
import java.util.Comparator;

/**
 * Sorts patients by medical record number using the default-locale Collator. A null or empty
 * number sorts after any non-empty one, and two such numbers compare equal.
 */
class SickSortByRecordNo implements Comparator<Object> {
    @Override
    public int compare(Object arg0, Object arg1) {
	int flag = 0;
	String patientA_MedRecordNo = ((ModelPatient) arg0).getMedicalRecordNo();
	String patientB_MedRecordNo = ((ModelPatient) arg1).getMedicalRecordNo();
	Collator ca = Collator.getInstance();
	if (null == patientA_MedRecordNo || "".equals(patientA_MedRecordNo)) {
	    flag = null == patientB_MedRecordNo || "".equals(patientB_MedRecordNo) ? 0 : 1;
	} else if (null == patientB_MedRecordNo || "".equals(patientB_MedRecordNo)) {
	    flag = -1;
	} else if (ca.compare(patientA_MedRecordNo, patientB_MedRecordNo) < 0) {
	    flag = -1;
	} else if (ca.compare(patientA_MedRecordNo, patientB_MedRecordNo) > 0) {
	    flag = 1;
	}
	return flag;
    }
}
