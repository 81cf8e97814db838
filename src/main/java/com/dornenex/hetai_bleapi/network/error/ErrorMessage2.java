package com.dornenex.hetai_bleapi.network.error;

/**
 * The single error object of the other handled status codes: {name, message, code, status}, read as the account SDK reads it.
 */
public class ErrorMessage2 extends com.zennotec.usercenter.sdk.network.bean.ErrorMessage2 {
}
