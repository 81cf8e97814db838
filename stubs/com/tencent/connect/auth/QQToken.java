// Stand-in for the QQ open SDK's com.tencent.connect.auth.QQToken: no registry serves the SDK.
package com.tencent.connect.auth;

public class QQToken {

    private String openId;
    private String accessToken;
    private long expireTimeMillis;

    /**
     * The appId is dropped here, while the real QQToken keeps it for getAppId.
     */
    public QQToken(String appId) {
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        this.accessToken = accessToken;
        this.expireTimeMillis = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expireTimeMillis;
    }
}
