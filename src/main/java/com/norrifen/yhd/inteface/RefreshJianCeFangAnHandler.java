/*
 * Both overrides only delegate to the empty parent bodies, so nothing happens until a concrete
 * subclass overrides them again.
 */
package com.norrifen.yhd.inteface;

public abstract class RefreshJianCeFangAnHandler extends JianCeFangAnHandler {

	@Override
	public void refreshJianCeFangAnSuccessCallBack() {
		super.refreshJianCeFangAnSuccessCallBack();
	}
	
	@Override
	public void refreshJianCeFangAnFailureCallBack() {
		super.refreshJianCeFangAnFailureCallBack();
	}
}
