/*
 * Checks that both patient comparators treat a missing number, null or empty, as equal in both
 * directions, so sorting sees a consistent order; each test patient gets the same value as record
 * and archive number.
 */
package com.norrifen.yhd.adapter;

import com.norrifen.yhd.model.ModelPatient;

import org.junit.Test;

import java.util.Arrays;
import java.util.Comparator;

import static org.junit.Assert.assertEquals;

/** 全部患者按病历号、存档编号排序的规则。 */
public class SickSortTest {

	private static ModelPatient patient(String number) {
		ModelPatient p = new ModelPatient();
		p.setMedicalRecordNo(number);
		p.setMedicalArchiveNo(number);
		return p;
	}

	/** 两位都没填号的患者相等，两个方向都是 0，排序才守规矩 */
	@Test
	public void twoPatientsWithoutANumberCompareEqual() {
		ModelPatient none = patient(null);
		ModelPatient empty = patient("");
		for (Comparator<Object> c : Arrays.<Comparator<Object>>asList(new SickSortByRecordNo(), new SickSortByArchiveNo())) {
			assertEquals(0, c.compare(none, empty));
			assertEquals(0, c.compare(empty, none));
		}
	}
}
