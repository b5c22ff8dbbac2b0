/*
 * Keeps process-wide static settings: the Android context, app id and app key are stored by the
 * setters, the context and app id can be read back, and getVersion reports Version.NAME.
 */
package com.yy.udbauth;

import android.content.Context;

public class Global {
	private static Context sContext;
	private static String sAppId;
	private static String sAppKey;

	public static void setContext(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}

	public static void setAppId(String appId) {
		sAppId = appId;
	}

	public static String getAppId() {
		return sAppId;
	}

	public static void setAppKey(String appKey) {
		sAppKey = appKey;
	}

	public static String getVersion() {
		return Version.NAME;
	}
}
