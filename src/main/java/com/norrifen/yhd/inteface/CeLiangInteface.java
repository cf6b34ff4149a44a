package com.norrifen.yhd.inteface;

/**
 * 刷新测量记录接口
 *
 */
public interface CeLiangInteface {

		/**
		 * 刷新测量记录接口 -- 请求成功
		 */
		public void refreshCeLiangJiLuSuccessCallBack();

		/**
		 * 刷新测量记录接口 -- 请求失败
		 */
		public void refreshCeLiangJiLuFailureCallBack();

}
