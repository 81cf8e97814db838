package com.zennotec.usercenter.sdk.network.bean;

/**
 * One entry of a 422 error body, which is a JSON array of {field, message}.
 */
public class ErrorMessage {
    private String field;
    private String message;

    public String getMessage() {
        return message;
    }
}
