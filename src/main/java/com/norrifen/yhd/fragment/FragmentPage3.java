/*
 * Shows an H5 page in a WebView, with a URL built from the doctor id and session kept in
 * LxPreferenceCenter. The page is set up by handing the view to JsWebViewController. The inflated
 * root view is kept in rootView and reused when the fragment's view is created again. Before it is
 * returned, it is taken off any old parent, because a view can have only one parent.
 */
package com.norrifen.yhd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norrifen.yhd.R;
import com.norrifen.yhd.activity.base.BaseFragment;
import com.norrifen.yhd.controller.JsWebViewController;
import com.norrifen.yhd.utils.Constants;
import com.norrifen.yhd.utils.LxPreferenceCenter;

//医讯界面
public class FragmentPage3 extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			//防止重复初始化该布局
			rootView = inflater.inflate(R.layout.layout_h5_web_view, null);
			WebView webView = (WebView) rootView.findViewById(R.id.wv_h5);
			String url = Constants.H5basePath + Constants.YI_XUN
					+ "?doctorId=" + LxPreferenceCenter.getInstance().getDoctorId(mContext)
					+ "&sessionid=" + LxPreferenceCenter.getInstance().getDoctorSession(mContext);
			// The controller is not stored, so this line depends on its constructor to set up and
			// load the WebView.
			new JsWebViewController(webView, getActivity(), url);
		}

		//防止重复初始化该布局
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}
		return rootView;
	}

}
