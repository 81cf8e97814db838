// Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.WbSdk: no registry serves the SDK, and there is
// no Weibo app to hand the sign-in or share to. The Weibo account is the one a run sets with
// WbSdk.setTestAccount(uid, accessToken): SsoHandler.authorize answers with its token, and
// WbShareHandler.shareMessage answers for it; with no account set both report a failure.
// No network calls.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WbSdk {

    private static AuthInfo authInfo;
    private static Oauth2AccessToken testAccount;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }

    /** Sets (or with null uid clears) the Weibo account that sign-ins and shares complete for. */
    public static void setTestAccount(String uid, String accessToken) {
        if (uid == null) {
            testAccount = null;
        } else {
            testAccount = new Oauth2AccessToken();
            testAccount.setToken(accessToken);
            testAccount.setUid(uid);
        }
    }

    /** The account set by setTestAccount, or null. */
    public static Oauth2AccessToken getTestAccount() {
        return testAccount;
    }
}
