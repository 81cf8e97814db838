/*
 * User token pair from the third-party login answer, read only through the two getters.
 */
package com.zennotec.usercenter.sdk.network.bean.entity;

/**
 * User token answered by POST user-auths/token.
 */
public class ThirdLoginEntity {
    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
