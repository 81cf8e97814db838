package com.dornenex.hetai_bleapi.network.error;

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
