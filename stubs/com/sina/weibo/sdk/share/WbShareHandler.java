// Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.share.WbShareHandler: no registry serves the SDK.
// As Weibo does, the share's result comes back by starting the sharing activity again with the
// result in the extra "_weibo_resp_errcode" (0 success, 1 cancel, 2 fail); a singleTask activity
// receives it in onNewIntent and hands it to doResultIntent. (Under Robolectric a run delivers it
// with controller.newIntent(shadowOf(activity).getNextStartedActivity()).) The share succeeds for
// the account set by WbSdk.setTestAccount when the message carries an image; otherwise it fails.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private static final String ERRCODE = "_weibo_resp_errcode";
    private static final int ERR_OK = 0;
    private static final int ERR_CANCEL = 1;
    private static final int ERR_FAIL = 2;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null;
        return registered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        boolean hasImage = message.imageObject != null && message.imageObject.imageData != null
                && message.imageObject.imageData.length > 0;
        boolean ok = registered && WbSdk.getTestAccount() != null && hasImage;
        Intent result = new Intent(activity, activity.getClass());
        result.putExtra(ERRCODE, ok ? ERR_OK : ERR_FAIL);
        activity.startActivity(result);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || !extras.containsKey(ERRCODE)) {
            return;
        }
        switch (extras.getInt(ERRCODE)) {
            case ERR_OK:
                callback.onWbShareSuccess();
                break;
            case ERR_CANCEL:
                callback.onWbShareCancel();
                break;
            case ERR_FAIL:
                callback.onWbShareFail();
                break;
            default:
                break;
        }
    }
}
