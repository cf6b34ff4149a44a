package com.norrifen.yhd.adapter;

import com.norrifen.yhd.model.ModelPatient;

import java.text.Collator;
import java.util.Comparator;

/**
 * Sorts patients by archive number using the default-locale Collator. A null or empty number sorts
 * after any non-empty one, and two such numbers compare equal.
 */
class SickSortByArchiveNo implements Comparator<Object> {
    @Override
    public int compare(Object arg0, Object arg1) {
	int flag = 0;
	String patientA_ArchiveNo = ((ModelPatient) arg0).getMedicalArchiveNo();
	String patientB_ArchiveNo = ((ModelPatient) arg1).getMedicalArchiveNo();
	Collator ca = Collator.getInstance();
	if (null == patientA_ArchiveNo || "".equals(patientA_ArchiveNo)) {
	    flag = null == patientB_ArchiveNo || "".equals(patientB_ArchiveNo) ? 0 : 1;
	} else if (null == patientB_ArchiveNo || "".equals(patientB_ArchiveNo)) {
	    flag = -1;
	} else if (ca.compare(patientA_ArchiveNo, patientB_ArchiveNo) < 0) {
	    flag = -1;
	} else if (ca.compare(patientA_ArchiveNo, patientB_ArchiveNo) > 0) {
	    flag = 1;
	}
	return flag;
    }
}
