/*
 * Stand-in (stubs/) for the Umeng share/sign-in SDK, which no package registry serves and whose
 * service is not rebuilt: written from the project's calls. The share service, holding its
 * configuration.
 */
package com.umeng.socialize;

public class SocialService {

	private final SocialConfig config = new SocialConfig();

	public SocialConfig getConfig() {
		return config;
	}
}
