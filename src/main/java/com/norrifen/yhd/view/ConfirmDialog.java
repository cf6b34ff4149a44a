/*
 * Presets the CustomDialog6 builder with a fixed forced-logout heading and text. The created
 * dialog is made non-cancelable, so the back key and touches outside it do not dismiss it.
 */
package com.norrifen.yhd.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 账号在其他设备登录、被迫下线时的通知：固定的提示内容和一个确认按钮，不能取消。
 */
public class ConfirmDialog {

	public static class Builder extends CustomDialog6.Builder {

		public Builder(Context context) {
			super(context);
			setTitleTop("提示");
			setTitle("您的账号已在其他设备登录，请重新登录。");
		}

		@Override
		public Dialog create() {
			Dialog dialog = super.create();
			dialog.setCancelable(false);
			return dialog;
		}
	}
}
