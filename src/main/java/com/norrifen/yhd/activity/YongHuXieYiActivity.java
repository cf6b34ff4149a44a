/*
 * Shows the user agreement from a bundled HTML asset in a WebView, with a back button that closes
 * the screen.
 */
package com.norrifen.yhd.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;

public class YongHuXieYiActivity extends FrameActivity {

	private WebView webview;
	private ImageView iv_yong_hu_xie_yi_title_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yong_hu_xie_yi_activity);
		webview = (WebView) findViewById(R.id.webview);
		// The default font size is set before the page loads, so the agreement text renders at 17.
		webview.getSettings().setDefaultFontSize(17);
		webview.loadUrl("file:///android_asset/user_agreement.html");
		iv_yong_hu_xie_yi_title_back = (ImageView) findViewById(R.id.iv_yong_hu_xie_yi_title_back);
		iv_yong_hu_xie_yi_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
