package com.zennotec.usercenter.sdk.network.bean;

/**
 * Error body of the other failure codes: one object {name, message, code, status}.
 */
public class ErrorMessage2 {
    private String name;
    private String message;
    private int code;
    private int status;

    public String getMessage() {
        return message;
    }
}
