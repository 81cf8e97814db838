/*
 * Carries a user token together with its refresh token, type, lifetime and scope. Only the access
 * and refresh tokens have getters, so token_type, expires_in and scope can be set through this
 * class but not read back.
 */
package com.zennotec.usercenter.sdk.network.bean.entity;

/**
 * User token answered by POST tokens, oauth-clients/token and new-eggs/sync.
 */
public class TokenEntity {
    private String access_token;
    private String refresh_token;
    private String token_type;
    private int expires_in;
    private String scope;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
