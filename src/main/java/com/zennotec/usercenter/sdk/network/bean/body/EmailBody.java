package com.zennotec.usercenter.sdk.network.bean.body;

/**
 * POST email-codes body: the address the verification code is sent to.
 */
public class EmailBody {
    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
