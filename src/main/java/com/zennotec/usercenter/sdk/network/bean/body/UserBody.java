package com.zennotec.usercenter.sdk.network.bean.body;

/**
 * Body of register (POST users) and password reset (PATCH users/password): phone or email, the
 * password and the verification code. Fields not set stay null.
 */
public class UserBody {
    private String phone;
    private String email;
    private String password;
    private String verify_code;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }
}
