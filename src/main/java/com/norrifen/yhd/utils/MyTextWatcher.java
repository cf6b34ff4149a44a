/*
 * Text watcher that shows an ImageView while its EditText holds non-blank text and hides it with
 * GONE otherwise, then calls an optional TextChangeCallBack on every change. The constructor used
 * decides which parts run: the callback-only one leaves both views null, so only the callback
 * fires. The check reads the EditText's own text after trimming, so text of only spaces counts as
 * empty.
 */
package com.norrifen.yhd.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class MyTextWatcher implements TextWatcher {
	private ImageView iv;
	private EditText et;
	private TextChangeCallBack cb;

	public MyTextWatcher(EditText et, ImageView iv, TextChangeCallBack cb) {
		this.et = et;
		this.iv = iv;
		this.cb = cb;
	}

	public MyTextWatcher(TextChangeCallBack cb) {
		this.cb = cb;
	}

	public MyTextWatcher(EditText et, ImageView iv) {
		this.et = et;
		this.iv = iv;

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (et != null && iv != null) {
			if (et.getText() != null
					&& et.getText().toString().trim().length() > 0) {
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}
		}
		// Runs after the visibility update, so the callback sees the icon already in its new
		// state.
		if (cb != null) {
			cb.doSomething();
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public interface TextChangeCallBack {
		public void doSomething();
	}
}
