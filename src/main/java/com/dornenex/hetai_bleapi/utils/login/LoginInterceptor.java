/*
 * Gates navigation behind login. Every entry point wraps the invoker tag and bundle in a
 * LoginCarrier. It then invokes the carrier at once when UserCenterSDK reports a logged-in user.
 * Otherwise it starts a login screen, with the carrier and any flags attached as extras. The
 * shorter overloads pass null for the intent or the flags and end up in the five-argument
 * interceptor.
 */
package com.dornenex.hetai_bleapi.utils.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dornenex.hetai_bleapi.activity.user.view.LoginActivity;
import com.zennotec.usercenter.sdk.UserCenterSDK;

/**
 * 登录拦截器
 *
 */
public class LoginInterceptor {

    /**
     * Extra key for the flags array on the login intent; mINVOKER is the key for the carrier.
     */
    public static final String mFLAG = "INTERCEPTOR_FLAG";

    public static final String mINVOKER = "INTERCEPTOR_INVOKER";

    public static final String QR_CODE = ".QRCode"; //扫描

    public static final String USER_INFO_EDIT = ".UserInfoEdit"; //个人信息编辑

    public static final String MODIFY = ".Modify";

    public static final String BODY_FAT = ".BodyFat";

    public static final String BLOOD_PULSE = ".BloodPulse";

    public static final String TP_LOGIN = ".TP_Login"; //tp 登录界面

    private static boolean getLogin() {
        return UserCenterSDK.isLogin();
    }

    public static void interceptor(Context aContext, String aInvoker, Bundle aBundle) {
        interceptor(aContext, aInvoker, aBundle, null, null);
    }

    public static void interceptor(Context aContext, String aInvoker, Bundle aBundle, Intent aIntent, int[] flags) {
        // A null or empty invoker ends the call silently, so nothing is invoked and no login
        // screen opens.
        if (aInvoker == null || aInvoker.length() <= 0) return;
        LoginCarrier mLoginCarrier = new LoginCarrier(aInvoker, aBundle);
        if (getLogin()) {
            mLoginCarrier.invoke(aContext, flags);
        } else {
            // A caller-supplied intent replaces the default LoginActivity intent, so another
            // screen can receive the carrier and flags.
            aIntent = aIntent == null ? new Intent(aContext, LoginActivity.class) : aIntent;
            login(aContext, mLoginCarrier, aIntent, flags);
        }
    }

    public static void interceptor(Context aContext, String aInvoker, Bundle aBundle, int[] flags) {
        interceptor(aContext, aInvoker, aBundle, null, flags);
    }


    private static void login(Context aContext, LoginCarrier aLoginCarrier, Intent aLoginIntent, int[] flags) {
        aLoginIntent.putExtra(mINVOKER, aLoginCarrier);
        // Flags are attached only when the array is non-empty, so a null or zero-length array adds
        // no mFLAG extra.
        if (flags != null && flags.length > 0)
            aLoginIntent.putExtra(mFLAG, flags);
        aLoginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); //设置启动模式，希望LoginActivity界面单例
        aLoginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  //清除LoginActivity以上所有Activity
        // NEW_TASK also lets startActivity work when aContext is not an Activity, such as an
        // application context.
        aLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   //用新任务栈启动LoginActivity
        aContext.startActivity(aLoginIntent);
    }
}
