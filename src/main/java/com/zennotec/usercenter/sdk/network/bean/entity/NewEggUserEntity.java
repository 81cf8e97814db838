package com.zennotec.usercenter.sdk.network.bean.entity;

/**
 * Answer of POST new-eggs/token. A 200 carries the user token; a 302 carries only token, which
 * new-eggs/sync takes to finish the login.
 */
public class NewEggUserEntity {
    private String access_token;
    private String refresh_token;
    private String token_type;
    private int expires_in;
    private String scope;
    private String token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public String getScope() {
        return scope;
    }

    public String getToken() {
        return token;
    }
}
