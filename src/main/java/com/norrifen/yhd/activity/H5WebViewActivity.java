/*
 * Reads the "url" string extra and builds a JsWebViewController on the layout's WebView with this
 * activity and that url. The controller does the loading.
 */
package com.norrifen.yhd.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.FrameActivity;
import com.norrifen.yhd.controller.JsWebViewController;

/**
 * 类描述: H5页面，extra "url" 经 JsWebViewController 在 WebView 里打开
 */
public class H5WebViewActivity extends FrameActivity {

	private WebView webView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_h5_web_view);
		initVariables();
		initViews();
		bindData();
	}

	@Override
	public void initVariables() {
		url = getIntent().getStringExtra("url");
	}

	@Override
	public void initViews() {
		webView = (WebView) findViewById(R.id.wv_h5);
	}

	@Override
	public void bindData() {
		// Only constructed, not stored, so this screen keeps no handle on the controller.
		new JsWebViewController(webView, this, url);
	}

}
