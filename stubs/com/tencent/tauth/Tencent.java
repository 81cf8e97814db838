// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent: no registry serves the SDK, and there
// is no QQ app to hand the sign-in or share to. The QQ account is the one a run sets with
// Tencent.setTestAccount(openId, accessToken, nickname, avatarUrl). login() and the shares answer
// the listener on the main thread at once (so onActivityResultData has nothing left to deliver):
// login with {ret, openid, access_token, expires_in}, a share with {ret: 0}; with no account set
// they answer onError. No network calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

public class Tencent {

    private static final String EXPIRES_IN = "7776000";

    private static Account testAccount;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    /** The QQ account a run has set. */
    public static final class Account {
        public final String openId;
        public final String accessToken;
        public final String nickname;
        public final String avatarUrl;

        Account(String openId, String accessToken, String nickname, String avatarUrl) {
            this.openId = openId;
            this.accessToken = accessToken;
            this.nickname = nickname;
            this.avatarUrl = avatarUrl;
        }
    }

    /** Sets (or with null openId clears) the QQ account that sign-ins and shares complete for. */
    public static void setTestAccount(String openId, String accessToken, String nickname, String avatarUrl) {
        testAccount = openId == null ? null : new Account(openId, accessToken, nickname, avatarUrl);
    }

    /** The account set by setTestAccount, or null. */
    public static Account getTestAccount() {
        return testAccount;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final Account account = testAccount;
        post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    listener.onError(new UiError(-6, "no QQ account signed in", null));
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    json.put("openid", account.openId);
                    json.put("access_token", account.accessToken);
                    json.put("expires_in", EXPIRES_IN);
                    listener.onComplete(json);
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
        return 0;
    }

    /** Image share (req_type 5): the image is the file named by imageLocalUrl, which must exist. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String path = params.getString("imageLocalUrl");
        share(path != null && new File(path).isFile(), listener);
    }

    /** Qzone share: needs a title, a targetUrl and at least one existing image in imageUrl. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        ArrayList<String> images = params.getStringArrayList("imageUrl");
        boolean valid = params.getString("title") != null && params.getString("targetUrl") != null
                && images != null && !images.isEmpty() && new File(images.get(0)).isFile();
        share(valid, listener);
    }

    private void share(final boolean valid, final IUiListener listener) {
        final Account account = testAccount;
        post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    listener.onError(new UiError(-6, "no QQ account signed in", null));
                } else if (!valid) {
                    listener.onError(new UiError(-6, "invalid share parameters", null));
                } else {
                    try {
                        listener.onComplete(new JSONObject().put("ret", 0));
                    } catch (JSONException e) {
                        listener.onError(new UiError(-4, e.getMessage(), null));
                    }
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
