package com.dornenex.hetai_bleapi.device.standin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the WeChat app, for the served WeChat SDK: installed as com.tencent.mm with the
 * signing certificate the SDK checks, it reads the share request IWXAPI.sendReq started it with
 * and answers as WeChat does, through the SDK's own channel (MMessageActV2) to the app's
 * .wxapi.WXEntryActivity. What it answers is what the run chooses.
 */
public final class WeChatApp {

    private static final String PACKAGE = "com.tencent.mm";

    private WeChatApp() {
    }

    public static void install() throws ClassNotFoundException {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature(
                (String) ReflectionHelpers.getStaticField(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"),
                        "WX_APP_SIGNATURE"))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The share request in the intent the app opened WeChat with. */
    public static SendMessageToWX.Req request(Intent opened) {
        return new SendMessageToWX.Req(opened.getExtras());
    }

    /** WeChat's answer (BaseResp.ErrCode): the intent that opens the app's WXEntryActivity. */
    public static Intent answer(SendMessageToWX.Req request, int errCode) throws PackageManager.NameNotFoundException {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.transaction = request.transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        Context weChat = RuntimeEnvironment.getApplication().createPackageContext(PACKAGE, 0);
        MMessageActV2.send(weChat, args);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }
}
