package com.zennotec.usercenter.sdk.network.bean.body;

/**
 * POST tokens body for the application token: the client credentials only.
 */
public class AppTokenBody {
    private String client_id;
    private String client_secret;

    public AppTokenBody(String client_id, String client_secret) {
        this.client_id = client_id;
        this.client_secret = client_secret;
    }
}
