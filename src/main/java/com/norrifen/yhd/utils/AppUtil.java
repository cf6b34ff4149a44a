/*
 * Returns the app's version name through CommonTools.getAppVisionName, so it throws in the same
 * cases that method throws.
 */
package com.norrifen.yhd.utils;

import android.content.Context;

/**
 * Facts about the app itself.
 */
public class AppUtil {

	/** 版本号, as shown on the 我的 page */
	public static String getVersion(Context context) {
		return CommonTools.getAppVisionName(context);
	}
}
