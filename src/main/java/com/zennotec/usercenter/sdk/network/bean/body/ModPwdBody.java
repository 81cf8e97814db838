package com.zennotec.usercenter.sdk.network.bean.body;

/**
 * PATCH users/password body for changing the password. phone stays null in the two-argument
 * form, which the user token identifies.
 */
public class ModPwdBody {
    private String phone;
    private String old_password;
    private String new_password;

    public ModPwdBody(String old_password, String new_password) {
        this.old_password = old_password;
        this.new_password = new_password;
    }

    public ModPwdBody(String phone, String old_password, String new_password) {
        this.phone = phone;
        this.old_password = old_password;
        this.new_password = new_password;
    }
}
