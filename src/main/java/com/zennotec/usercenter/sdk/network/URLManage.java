/*
 * Builds the user-agreement page URL by appending a fixed path to a base URL picked by the SDK's
 * current server mode.
 */
package com.zennotec.usercenter.sdk.network;

import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.UserCenterService;

public class URLManage {
	/**
	 * Both base URLs are read once, at class load, from the health.server system property and
	 * share the same fallback.
	 */
	private static final String STAG_BASE_URL = System.getProperty("health.server", "https://api-staging.example:882");
	private static final String ONLINE_BASE_URL = System.getProperty("health.server", "https://api-staging.example:882");
	private static final String PROTOCOL_PATH = "/site/pages?view=user-agreement";

	public static String getProtocolUrl(){
		switch (UserCenterSDK.getServerMode()) {
			case UserCenterService.ONLINE_MODE:
				return STAG_BASE_URL+PROTOCOL_PATH;
			case UserCenterService.REHEARSAL_MODE:
			case UserCenterService.TEST_MODE:
				return ONLINE_BASE_URL+PROTOCOL_PATH;
			default:
				return ONLINE_BASE_URL+PROTOCOL_PATH;
		}
	}
}
