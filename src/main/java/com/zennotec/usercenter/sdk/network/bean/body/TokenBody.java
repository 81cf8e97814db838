package com.zennotec.usercenter.sdk.network.bean.body;

/**
 * POST new-eggs/sync body: the token the NewEgg login handed back.
 */
public class TokenBody {
    private String token;

    public TokenBody(String token) {
        this.token = token;
    }
}
