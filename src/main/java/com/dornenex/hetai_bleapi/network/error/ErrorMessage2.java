package com.dornenex.hetai_bleapi.network.error;

/**
 * The single error object of the other handled status codes: {name, message, code, status}.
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
