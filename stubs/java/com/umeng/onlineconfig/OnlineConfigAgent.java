/*
 * Stand-in (stubs/) for the Umeng online-config SDK, which no package registry serves and whose
 * service is not rebuilt: written from the project's calls. There is nothing to fetch; a
 * parameter holds "" unless a test's own call to setConfigParam set it.
 */
package com.umeng.onlineconfig;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OnlineConfigAgent {

	private static final OnlineConfigAgent instance = new OnlineConfigAgent();

	private final Map<String, String> params = new HashMap<String, String>();

	public static OnlineConfigAgent getInstance() {
		return instance;
	}

	public void updateOnlineConfig(Context context) {
	}

	public String getConfigParams(Context context, String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}

	/** For tests: sets a parameter. */
	public void setConfigParam(String key, String value) {
		params.put(key, value);
	}
}
