/*
 * Collects a heading, a message and one button's text and listener, then builds a ChooseYNDialog
 * from them, so the single-button prompt looks like the two-button one.
 */
package com.norrifen.yhd.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 单按钮提示框：顶部标题（setTitleTop）、提示内容（setTitle）和一个按钮，代替 Toast 显示消息。
 */
public class CustomDialog6 {

	public static class Builder {
		private Context context;
		private String titleTop;
		private String title;
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitleTop(String titleTop) {
			this.titleTop = titleTop;
			return this;
		}

		/** 提示内容 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Dialog create() {
			// titleTop becomes the dialog's heading and title becomes its message; a null title
			// leaves the message line out.
			ChooseYNDialog dialog = new ChooseYNDialog(context, titleTop, title);
			// A zero background selects the default blue button style.
			dialog.addButton(positiveButtonText, 0, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			return dialog;
		}
	}
}
