/*
 * Answers a "collection" broadcast by reading the stored login info and, when it shows the user as
 * logged in, broadcasting it back together with this app's package name and the stored mode. Only
 * receivers holding UserCenterSDK.PERMISSION_LOGIN_INFO get the reply.
 */
package com.zennotec.usercenter.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zennotec.usercenter.sdk.contacts.SPUtil;
import com.zennotec.usercenter.sdk.contacts.UserLoginInfo;
import com.zennotec.usercenter.sdk.tools.JsonUtils;

public class UserCenterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.zennotec.usercenter.collection")) {
            Log.d("UserCenterReceiver", context.getPackageName() + " 收到信息采集请求");
            String result = SPUtil.readLoginInfo(context);

            // Stored info that is null, empty or the literal text "null" counts as no login, and
            // no reply is sent.
            if (result != null && !result .equals("") && !result.equals("null")) {
                UserLoginInfo info = JsonUtils.jsonToBean(result, UserLoginInfo.class);

                if (info.isLogin_status()) {
                    Intent resultIntent = new Intent();
                    resultIntent.setAction("com.zennotec.usercenter.collection_result");
                    resultIntent.putExtra("appId", context.getPackageName());
                    resultIntent.putExtra("login", result);
                    resultIntent.putExtra("mode", SPUtil.readMode(context));
                    // Stopped packages are included so apps that are not running still receive the
                    // reply, and the foreground flag runs it at higher priority.
                    resultIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                            | Intent.FLAG_RECEIVER_FOREGROUND);
                    context.sendBroadcast(resultIntent, UserCenterSDK.PERMISSION_LOGIN_INFO);
                }

            }
        }
    }
}
