/*
 * Overrides both callbacks only to call the empty parent bodies, so behaviour is unchanged;
 * concrete subclasses still add real handling.
 */
package com.norrifen.yhd.inteface;

public abstract class RefreshCeLiangJiLuHandler extends CeLiangJiLuHandler{
	/**
	 * 刷新测量记录
	 */
	@Override
	public void refreshCeLiangJiLuSuccessCallBack() {
		super.refreshCeLiangJiLuSuccessCallBack();
	}
	
	@Override
	public void refreshCeLiangJiLuFailureCallBack() {
		super.refreshCeLiangJiLuFailureCallBack();
	}
}
