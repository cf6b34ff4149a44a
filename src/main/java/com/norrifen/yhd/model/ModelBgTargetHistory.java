/*
 * Holds one target-history response as six separate lists of BgTargetsEntity plus a success flag
 * and an error code. Each entity carries an item id, a double target, a long time and an int
 * hasMore value. Only the target getter changes what it returns: it truncates to one decimal,
 * while every setter stores the raw value.
 */
package com.norrifen.yhd.model;

import java.util.List;

public class ModelBgTargetHistory {

	/**
	 * The six lists share one entity type and are independent; any list stays null if its setter
	 * is never called.
	 */
	private List<BgTargetsEntity> jcBgTargets;
	private List<BgTargetsEntity> fsBgTargets;
	private List<BgTargetsEntity> bmBgTargets;
	private List<BgTargetsEntity> amBgTargets;
	private List<BgTargetsEntity> bbBgTargets;
	private List<BgTargetsEntity> hbBgTargets;
	private boolean success;// 执行结果
	private int error;// 错误码（当执行结果为失败时，该字段才返回）
	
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

	public List<BgTargetsEntity> getFsBgTargets() {
		return fsBgTargets;
	}

	public void setFsBgTargets(List<BgTargetsEntity> fsBgTargets) {
		this.fsBgTargets = fsBgTargets;
	}

	public List<BgTargetsEntity> getBmBgTargets() {
		return bmBgTargets;
	}

	public void setBmBgTargets(List<BgTargetsEntity> bmBgTargets) {
		this.bmBgTargets = bmBgTargets;
	}

	public List<BgTargetsEntity> getAmBgTargets() {
		return amBgTargets;
	}

	public void setAmBgTargets(List<BgTargetsEntity> amBgTargets) {
		this.amBgTargets = amBgTargets;
	}

	public List<BgTargetsEntity> getBbBgTargets() {
		return bbBgTargets;
	}

	public void setBbBgTargets(List<BgTargetsEntity> bbBgTargets) {
		this.bbBgTargets = bbBgTargets;
	}

	public List<BgTargetsEntity> getJcBgTargets() {
		return jcBgTargets;
	}

	public void setJcBgTargets(List<BgTargetsEntity> jcBgTargets) {
		this.jcBgTargets = jcBgTargets;
	}

	public List<BgTargetsEntity> getHbBgTargets() {
		return hbBgTargets;
	}

	public void setHbBgTargets(List<BgTargetsEntity> hbBgTargets) {
		this.hbBgTargets = hbBgTargets;
	}

	/**
	 * Static nested, so an entity can be created without an enclosing history object.
	 */
	public static class BgTargetsEntity {
		private String itemId;
		private double target;
		private long time;
		private int hasMore;
		public void setItemId(String itemId) {
			this.itemId = itemId;
		}
		public void setTarget(double target) {
			this.target = target;
		}
		public void setTime(long time) {
			this.time = time;
		}
		public void setHasMore(int hasMore) {
			this.hasMore = hasMore;
		}
		public String getItemId() {
			return itemId;
		}
		/**
		 * Returns the stored target truncated to one decimal, so it can differ from the value
		 * given to setTarget.
		 */
		public double getTarget() {
			return formatDecimal(target);
		}
		public long getTime() {
			return time;
		}
		public int getHasMore() {
			return hasMore;
		}
		/**
		 * Floors to tenths in double arithmetic, the float divisor being widened: 7.86 becomes
		 * 78.6, then 78, then 7.8. Negative values move down, so -7.86 gives -7.9.
		 */
		private double formatDecimal(double value) {
			return Math.floor(value * 10.0) / 10.0f;
		}

	}
}
