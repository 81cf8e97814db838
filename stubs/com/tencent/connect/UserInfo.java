// Stand-in for the QQ open SDK's com.tencent.connect.UserInfo: no registry serves the SDK.
// getUserInfo answers, on the main thread, with the profile of the account set by
// Tencent.setTestAccount when the token is that account's, else with an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Tencent.Account account = Tencent.getTestAccount();
                if (account == null || !token.isSessionValid()
                        || !account.openId.equals(token.getOpenId()) || !account.accessToken.equals(token.getAccessToken())) {
                    listener.onError(new UiError(100014, "access token invalid", null));
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("ret", 0);
                    json.put("msg", "");
                    json.put("nickname", account.nickname);
                    json.put("figureurl_qq_1", account.avatarUrl);
                    listener.onComplete(json);
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }
}
