/*
 * Orders ModelPatient objects by name through the default locale's Collator, putting blank names
 * last; both arguments must be ModelPatient or the casts throw.
 */
package com.norrifen.yhd.adapter;

import com.norrifen.yhd.model.ModelPatient;

import java.text.Collator;
import java.util.Comparator;

/**
 * Sorts patients by name using the default-locale Collator. A null or empty name sorts after any
 * non-empty one.
 */
class SickSortByName implements Comparator<Object> {
    @Override
    public int compare(Object arg0, Object arg1) {
	int flag = 0;
	String patientA_Name = ((ModelPatient) arg0).getName();
	String patientB_Name = ((ModelPatient) arg1).getName();
	Collator ca = Collator.getInstance();
	// Checked first: a blank A returns 1 whatever B holds, so A goes after B.
	if (null == patientA_Name || "".equals(patientA_Name)) {
	    flag = 1;
	} else if (null == patientB_Name || "".equals(patientB_Name)) {
	    flag = -1;
	} else if (ca.compare(patientA_Name, patientB_Name) < 0) {
	    flag = -1;
	} else if (ca.compare(patientA_Name, patientB_Name) > 0) {
	    flag = 1;
	}
	return flag;
    }
}
