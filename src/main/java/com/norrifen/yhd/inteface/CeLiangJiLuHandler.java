/*
 * Supplies empty bodies for both measurement-record callbacks, so subclasses override only what
 * they need.
 */
package com.norrifen.yhd.inteface;

public abstract class CeLiangJiLuHandler implements CeLiangInteface{
	
	@Override
	public void refreshCeLiangJiLuSuccessCallBack() {
		
	}

	@Override
	public void refreshCeLiangJiLuFailureCallBack() {
	}
}
