package com.zennotec.usercenter.sdk.wxapi;

/**
 * Answer of WeChat's sns userinfo. A successful answer has no errcode, so errcode keeps its
 * default -65535; an error answer carries its own errcode.
 */
public class WXUserInfo {
    private int errcode = -65535;
    private String unionid;
    private String nickname;
    private String headimgurl;

    public int getErrcode() {
        return errcode;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
