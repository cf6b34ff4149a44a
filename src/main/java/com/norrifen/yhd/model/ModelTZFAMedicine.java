/*
 * A medicine in an adjustment plan. The class has only the default constructor and no setters for
 * the name and the type, so those two stay null and 0 unless reflection fills them. The two
 * selection ints have setters so that a screen can change them.
 */
package com.norrifen.yhd.model;

/**
 * 调整方案中的药品
 */
public class ModelTZFAMedicine {

	private String medicineName;// 药品名称
	private int medicineType;// 药品类型（2：3+2+1方案）
	private int selected1;// 是否选中（1：选中，0：未选中）
	private int selected2;// 0：使用系统推荐，1：暂不启用系统推荐，-1：都未选

	public String getMedicineName() {
		return medicineName;
	}

	public int getMedicineType() {
		return medicineType;
	}

	public int getSelected1() {
		return selected1;
	}

	public void setSelected1(int selected1) {
		this.selected1 = selected1;
	}

	public int getSelected2() {
		return selected2;
	}

	public void setSelected2(int selected2) {
		this.selected2 = selected2;
	}
}
