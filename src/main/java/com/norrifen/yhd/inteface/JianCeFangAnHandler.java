/*
 * Gives both test-plan callbacks empty bodies, so a subclass may override just the one it handles.
 */
package com.norrifen.yhd.inteface;

public abstract class JianCeFangAnHandler implements JianCeFangAnInteface {
	/**
	 * 检测方案接口 -- 请求成功
	 */
	@Override
	public void refreshJianCeFangAnSuccessCallBack() {
		
	}

	/**
	 * 检测方案接口 -- 请求失败
	 */
	@Override
	public void refreshJianCeFangAnFailureCallBack() {
		
	}

}
