package com.zennotec.usercenter.sdk.network.bean.entity;

/**
 * Application token answered by POST tokens for the client credentials.
 */
public class AppTokenEntity {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
