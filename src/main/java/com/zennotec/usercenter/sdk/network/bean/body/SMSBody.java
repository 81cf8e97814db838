package com.zennotec.usercenter.sdk.network.bean.body;

/**
 * POST sms-codes body: the phone the verification code is sent to.
 */
public class SMSBody {
    private String phone;

    public SMSBody(String phone) {
        this.phone = phone;
    }
}
