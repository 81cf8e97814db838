package com.zennotec.usercenter.sdk.network.bean.body;

/**
 * POST tokens body for a new user token from a refresh token.
 */
public class RefreshTokenBody {
    private String client_id;
    private String client_secret;
    private String refresh_token;

    public RefreshTokenBody(String client_id, String client_secret, String refresh_token) {
        this.client_id = client_id;
        this.client_secret = client_secret;
        this.refresh_token = refresh_token;
    }
}
