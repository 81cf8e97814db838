package com.zennotec.usercenter.sdk.wxapi;

/**
 * Answer of WeChat's sns oauth2/access_token. A successful answer has no errcode, so errcode
 * keeps its default -65535; an error answer carries its own errcode.
 */
public class WXAccessToken {
    private int errcode = -65535;
    private String access_token;
    private String openid;

    public int getErrcode() {
        return errcode;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
