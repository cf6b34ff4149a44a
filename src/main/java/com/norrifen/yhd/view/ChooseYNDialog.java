/*
 * Builds a title-less dialog in code: a white vertical panel with a bold title, an optional
 * message and a row of equal-width buttons. The constructor lays out the text, and addButton then
 * appends buttons to the row; each button forwards its click to a DialogInterface listener along
 * with its button constant. Builder gathers the texts and listeners, and create adds the positive
 * button before the negative one, which puts it on the left. CustomDialog6 reuses the constructor
 * and addButton for a one-button form.
 */
package com.norrifen.yhd.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.yhd.R;

/**
 * 选择对话框：标题、内容，下面一行按钮（positive 在左，negative 在右）。
 * 按钮的监听收到的 DialogInterface 就是这个对话框。
 */
public class ChooseYNDialog extends Dialog {

	private LinearLayout buttonLayout;

	/**
	 * Package-private, so dialogs are made only through the builders in this package.
	 */
	ChooseYNDialog(Context context, String title, String message) {
		super(context);
		// Must run before setContentView, because the platform rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 20 dp of padding surrounds the panel; half of it separates the message from the title.
		int padding = dp(20);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setMinimumWidth(dp(260));
		layout.setPadding(padding, padding, padding, padding);
		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setTextSize(18);
		tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
		tvTitle.setTextColor(context.getResources().getColor(R.color.balck));
		tvTitle.setGravity(Gravity.CENTER);
		layout.addView(tvTitle);
		// 只有标题时不显示内容
		if (message != null) {
			TextView tvMessage = new TextView(context);
			tvMessage.setText(message);
			tvMessage.setTextSize(15);
			tvMessage.setTextColor(context.getResources().getColor(R.color.normal_textColor));
			tvMessage.setGravity(Gravity.CENTER);
			tvMessage.setPadding(0, padding / 2, 0, 0);
			layout.addView(tvMessage);
		}
		buttonLayout = new LinearLayout(context);
		buttonLayout.setPadding(0, padding, 0, 0);
		layout.addView(buttonLayout);
		setContentView(layout);
	}

	/** 加一个按钮：点击时以本对话框和 which 回调 listener；backgroundRes 为 0 时用蓝底白字 */
	void addButton(String text, int backgroundRes, final DialogInterface.OnClickListener listener, final int which) {
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setTextSize(16);
		button.setGravity(Gravity.CENTER);
		button.setPadding(0, dp(10), 0, dp(10));
		// Zero means no background resource was given, so the button falls back to a blue fill
		// with white text. Any other value is used as the background resource, with dark gray
		// text.
		if (backgroundRes == 0) {
			button.setBackgroundResource(R.color.blue);
			button.setTextColor(Color.WHITE);
		} else {
			button.setBackgroundResource(backgroundRes);
			button.setTextColor(getContext().getResources().getColor(R.color.dark_gray));
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(ChooseYNDialog.this, which);
			}
		});
		// Width 0 with weight 1 gives every button an equal share of the row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		// Only the buttons after the first get a 12 dp left gap, so the row has no margin at its
		// outer edges.
		if (buttonLayout.getChildCount() > 0) {
			params.leftMargin = dp(12);
		}
		buttonLayout.addView(button, params);
	}

	private int dp(int dp) {
		return (int) (dp * getContext().getResources().getDisplayMetrics().density);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		/**
		 * Stays zero until setPositiveButtonBg is called, which keeps the default blue style.
		 */
		private int positiveButtonBg;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * The string resource is resolved at once with the builder's context.
		 */
		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/** positive 按钮的背景图 */
		public Builder setPositiveButtonBg(int positiveButtonBg) {
			this.positiveButtonBg = positiveButtonBg;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Dialog create() {
			ChooseYNDialog dialog = new ChooseYNDialog(context, title, message);
			dialog.addButton(positiveButtonText, positiveButtonBg, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			// The negative button always uses the default blue style.
			dialog.addButton(negativeButtonText, 0, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}
	}
}
