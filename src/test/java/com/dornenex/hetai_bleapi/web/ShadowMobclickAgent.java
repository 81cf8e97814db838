package com.dornenex.hetai_bleapi.web;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Umeng's page counting (BaseActivity.onResume/onPause) does not load on the JVM: its class files
 * (version 51) have no stack map frames, so the verifier rejects them. Counting does nothing here.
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
