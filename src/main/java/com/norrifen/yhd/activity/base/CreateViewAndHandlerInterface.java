package com.norrifen.yhd.activity.base;

import android.os.Message;

/**
 * Hooks for setting up variables, views and listeners, binding data and handling Messages;
 * BaseFragment provides empty defaults.
 */
public interface CreateViewAndHandlerInterface {
	/** 初始化变量 */
	public void initVariables();

	/** 初始化View */
	public void initViews();

	/** 初始化监听器 */
	public void initListeners();

	/** 绑定对象 */
	public void bindData();

	/** 消息处理 */
	public void doMessage(Message msg);
}
