/*
 * Stores user-center strings and numbers in one private SharedPreferences file, user_center_v2,
 * with a static read/write pair per key. Methods that take no Context reach the file through the
 * Application saved by init, so init must run before any of them. The overloads that take a
 * Context open the same file and work without init. Every write uses commit, which finishes
 * writing before it returns. Every read falls back to a default when the key was never written.
 */
package com.zennotec.usercenter.sdk.contacts;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

	private static final String USER_CENTER = "user_center_v2";
	private static final String USER_INFO = "user_info";
	private static final String KEY_LOGIN_INFO = "login_info";
	private static final String KEY_MODE = "mode";
	private static final String APP_TOKEN = "app_token";
	private static final String APP_TOKEN_TIME = "app_token_time";
	private static final String LOGIN_SOURCE = "login_source";
	private static final String NETWORK_CONFIGURE = "network_configure";
	/**
	 * Set only by init and null until then, so getSp() and every method without a Context throws
	 * NullPointerException if called earlier.
	 */
	private static Application mApp;

	/**
	 * Opens the same file by name as getSp(), so a value written through either path is read back
	 * by the other.
	 */
	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(USER_CENTER, Context.MODE_PRIVATE);
	}

	private static SharedPreferences getSp() {
		return mApp.getSharedPreferences(USER_CENTER, Context.MODE_PRIVATE);
	}

	public static void init(Application app) {
		mApp = app;
	}

	public static void writeUserInfo(String info) {
		getSp().edit().putString(USER_INFO, info).commit();
	}

	public static String readUserInfo() {
		return getSp().getString(USER_INFO, "");
	}

	public static void setNetworkConfigure(String configure) {
		getSp().edit().putString(NETWORK_CONFIGURE, configure).commit();
	}

	public static String getNetworkConfigure() {
		return getSp().getString(NETWORK_CONFIGURE, "");
	}

	public static void writeLoginInfo(String info) {
		getSp().edit().putString(KEY_LOGIN_INFO, info).commit();
	}

	public static void writeLoginInfo(String info, Context context) {
		getSp(context).edit().putString(KEY_LOGIN_INFO, info).commit();
	}

	public static String readLoginInfo() {
		return getSp().getString(KEY_LOGIN_INFO, "");
	}

	public static String readLoginInfo(Context context) {
		return getSp(context).getString(KEY_LOGIN_INFO, "");
	}

	public static void writeMode(int mode) {
		getSp().edit().putInt(KEY_MODE, mode).commit();
	}

	public static void writeMode(int mode, Context context) {
		getSp(context).edit().putInt(KEY_MODE, mode).commit();
	}

	public static int readMode() {
		// Falls back to 3 when no mode was ever written; the Context overload uses the same
		// default.
		return getSp().getInt(KEY_MODE, 3);
	}

	public static int readMode(Context context) {
		return getSp(context).getInt(KEY_MODE, 3);
	}


	/**
	 * Writes the token and the current time in milliseconds as two separate commits;
	 * getAppTokenTime returns that time.
	 */
	public static void setAppToken(String appToken) {
		getSp().edit().putString(APP_TOKEN, appToken).commit();
		getSp().edit().putLong(APP_TOKEN_TIME, System.currentTimeMillis()).commit();
	}

	public static String getAppToken() {
		return getSp().getString(APP_TOKEN, "");
	}

	public static long getAppTokenTime() {
		// Returns -1 until setAppToken has run at least once.
		return getSp().getLong(APP_TOKEN_TIME, -1);
	}

	public static void setLoginSource(int loginSource) {
		getSp().edit().putInt(LOGIN_SOURCE, loginSource).commit();
	}

	public static int getLoginSource() {
		// Returns -1 when no login source was ever stored.
		return getSp().getInt(LOGIN_SOURCE, -1);
	}
}
