/*
 * Shows a single dark translucent delete label as the whole dialog content. Tapping it calls
 * rightOnclick on the context the dialog was created with.
 */
package com.norrifen.yhd.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 长按列表项时弹出的小删除框：点“删除”时回调弹出它的界面（需实现 IDialogOnclickInterface）。
 */
public class DeleteDialog extends Dialog {

	public interface IDialogOnclickInterface {
		/** 点了删除 */
		void rightOnclick();
	}

	public DeleteDialog(final Context context, int themeResId) {
		super(context, themeResId);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The padding is 10 dp, tripled at the sides, so at density 3 the label gets 90 px on the
		// left and right and 30 px above and below.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		TextView tvDelete = new TextView(context);
		tvDelete.setText("删除");
		tvDelete.setTextSize(16);
		tvDelete.setTextColor(Color.WHITE);
		tvDelete.setBackgroundColor(0xCC333333);
		tvDelete.setGravity(Gravity.CENTER);
		tvDelete.setPadding(padding * 3, padding, padding * 3, padding);
		// The dialog does not dismiss itself here; the callback decides what happens next.
		tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((IDialogOnclickInterface) context).rightOnclick();
			}
		});
		setContentView(tvDelete);
	}
}
