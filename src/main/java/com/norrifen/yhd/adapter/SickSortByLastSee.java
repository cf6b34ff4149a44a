/*
 * Orders patients by `getPatientLastSee()`, largest value first. Equal values compare as 0, so a
 * stable sort keeps their current order.
 */
package com.norrifen.yhd.adapter;

import com.norrifen.yhd.model.ModelPatient;

import java.util.Comparator;

class SickSortByLastSee implements Comparator<Object> {
    @Override
    public int compare(Object arg0, Object arg1) {
	int flag = 0;
	long a = ((ModelPatient) arg0).getPatientLastSee();
	long b = ((ModelPatient) arg1).getPatientLastSee();
	if (a > b) {
	    flag = -1;
	} else if (a < b) {
	    flag = 1;
	}
	return flag;
    }
}
