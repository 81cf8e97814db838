/*
 * Request body holding only the username to set.
 */
package com.zennotec.usercenter.sdk.network.bean.body;

/**
 * POST users/username body.
 */
public class UsernameBody {
    private String username;

    public UsernameBody(String username) {
        this.username = username;
    }
}
