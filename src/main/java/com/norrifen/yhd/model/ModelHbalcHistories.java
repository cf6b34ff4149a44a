/*
 * Holds one Hba1c history response: a success flag, an error code, a message, and a list of
 * Hba1csEntity readings. Each reading has an item id, a float value and a time kept as a string.
 * The reading getter truncates the value to one decimal.
 */
package com.norrifen.yhd.model;

import java.util.List;

public class ModelHbalcHistories {
	private int error;// 错误码（当执行结果为失败时，该字段才返回）
	private List<Hba1csEntity> hba1cs;
	private boolean success;// 执行结果
	private String msg;

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public String getMsg() {
		return msg;
	}
	
	public void setError(int error) {
		this.error = error;
	}

	public int getError() {
		return error;
	}

	public void setHba1cs(List<Hba1csEntity> hba1cs) {
		this.hba1cs = hba1cs;
	}

	public List<Hba1csEntity> getHba1cs() {
		return hba1cs;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean getSuccess() {
		return success;
	}

	/**
	 * Non-static inner class: each instance needs an enclosing ModelHbalcHistories and cannot be
	 * built with a plain new outside one.
	 */
	public class Hba1csEntity {
		private String itemId;
		private float hba1c;
		private String time;

		public void setItemId(String itemId) {
			this.itemId = itemId;
		}

		public String getItemId() {
			return itemId;
		}

		public void setHba1c(float hba1c) {
			this.hba1c = hba1c;
		}

		public float getHba1c() {
			return formatDecimal(hba1c);
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getTime() {
			return time;
		}

		/**
		 * Floors in float to one decimal: 6.75f gives 67.5, then 67, then 6.7. Negative values
		 * move down.
		 */
		private float formatDecimal(float value) {
			return (float) Math.floor(value * 10.0f) / 10.0f;
		}
	}
}
