package com.dornenex.hetai_bleapi.network.error;

/**
 * One entry of a 422 error body, which is a JSON array of {field, message}, read as the account SDK reads it.
 */
public class ErrorMessage extends com.zennotec.usercenter.sdk.network.bean.ErrorMessage {
}
