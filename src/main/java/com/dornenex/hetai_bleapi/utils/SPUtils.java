package com.dornenex.hetai_bleapi.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in one private preferences file. init must run first (the
 * application does it in onCreate).
 */
public class SPUtils {
    private static final String NAME = "health";
    private static final String KEY_DATA_VERSION = "data_version";
    private static final String KEY_NETWORK_APP_VERSION = "network_app_version";
    private static final String KEY_RELATIVES = "relatives";
    private static final String KEY_CURRENT_MEMBER_ID = "current_member_id";

    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the version of the unpacked data pack, "" before the first unpacking
     */
    public static String getDataVersion() {
        return sp.getString(KEY_DATA_VERSION, "");
    }

    public static void setDataVersion(String version) {
        sp.edit().putString(KEY_DATA_VERSION, version).commit();
    }

    /**
     * @return the latest app release the server announced, as JSON, "" when none is known
     */
    public static String getNetworkAppVersion() {
        return sp.getString(KEY_NETWORK_APP_VERSION, "");
    }

    public static void setNetworkAppVersion(String json) {
        sp.edit().putString(KEY_NETWORK_APP_VERSION, json).commit();
    }

    /**
     * @return the family members as JSON, "" when none are stored
     */
    public static String getRelatives() {
        return sp.getString(KEY_RELATIVES, "");
    }

    public static void setRelatives(String json) {
        sp.edit().putString(KEY_RELATIVES, json).commit();
    }

    public static String getCurrentMemberId() {
        return sp.getString(KEY_CURRENT_MEMBER_ID, "");
    }

    public static void setCurrentMemberId(String id) {
        sp.edit().putString(KEY_CURRENT_MEMBER_ID, id).commit();
    }
}
