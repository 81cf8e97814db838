package com.dornenex.hetai_bleapi;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Umeng's page counting (BaseActivity.onResume/onPause): its code reaches
 * com.umeng.commonsdk.UMConfigure, whose class files (version 51) carry no stack map frames, so
 * the JVM's verifier rejects them. Counting does nothing here; set for every test in
 * robolectric.properties.
 */
@Implements(value = MobclickAgent.class, isInAndroidSdk = false)
public class ShadowMobclickAgent {

    @Implementation
    protected static void onResume(Context context) {
    }

    @Implementation
    protected static void onPause(Context context) {
    }
}
