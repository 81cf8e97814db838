package com.zennotec.usercenter.sdk.network.bean.body;

/**
 * POST oauth-clients/token body: this app's client credentials, sent with another app's user
 * token as the bearer to get a token of the same user for this app.
 */
public class DerivativeTokenBody {
    private String client_id;
    private String client_secret;

    public DerivativeTokenBody(String client_id, String client_secret) {
        this.client_id = client_id;
        this.client_secret = client_secret;
    }
}
