/*
 * Static helpers that read display metrics, package info and a hidden system property; the lookups
 * that can fail swallow the failure and answer with an empty string or false rather than throwing.
 */
package com.dornenex.hetai_bleapi.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class SystemUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return the app's versionName, "" when it can't be read
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Huawei's EMUI 5 (its version property reads "EmotionUI_5...").
     */
    public static boolean isEMUI5() {
        // A missing property reads as an empty string, which fails the prefix test and gives
        // false.
        return getSystemProperty("ro.build.version.emui").startsWith("EmotionUI_5");
    }

    /**
     * A char that is half of a surrogate pair, as the emoji outside the basic plane are stored.
     */
    public static boolean isEmoji(char c) {
        return Character.isSurrogate(c);
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection, and any
            // failure there reads as an empty value.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
