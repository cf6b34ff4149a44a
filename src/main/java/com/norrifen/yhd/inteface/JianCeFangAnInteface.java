package com.norrifen.yhd.inteface;

/**
 * 检测方案接口
 *
 */
public interface JianCeFangAnInteface {

	/**
	 * 检测方案接口 -- 请求成功
	 */
	public void refreshJianCeFangAnSuccessCallBack();

	/**
	 * 检测方案接口 -- 请求失败
	 */
	public void refreshJianCeFangAnFailureCallBack();

}
