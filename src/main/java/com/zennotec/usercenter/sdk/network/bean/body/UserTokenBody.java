package com.zennotec.usercenter.sdk.network.bean.body;

/**
 * POST tokens (and new-eggs/token) body for a user token from account and password.
 */
public class UserTokenBody {
    private String client_id;
    private String client_secret;
    private String username;
    private String password;

    public UserTokenBody(String client_id, String client_secret, String username, String password) {
        this.client_id = client_id;
        this.client_secret = client_secret;
        this.username = username;
        this.password = password;
    }
}
