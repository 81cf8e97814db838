/*
 * Turns a Retrofit HTTP error into toast messages by reading the error body once as a string, then
 * parsing it as JSON whose shape depends on the status code.
 */
package com.zennotec.usercenter.sdk.network;

import com.zennotec.usercenter.sdk.network.bean.ErrorMessage;
import com.zennotec.usercenter.sdk.network.bean.ErrorMessage2;
import com.zennotec.usercenter.sdk.tools.AppToast;
import com.zennotec.usercenter.sdk.tools.JsonUtils;

import java.io.IOException;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

public class ErrorManager {

	public static void parseError(HttpException throwable) {
		String error;
		try {
			if (throwable == null) {
				return;
			}
			// string() consumes the body, so it is read only here; an IOException or an empty body
			// ends the method with no toast.
			error = throwable.response().errorBody().string();
			if (error == null || error.equals("")) {
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		try {
			switch (throwable.code()) {
				// A 422 body is a JSON list, and each entry's message gets its own toast.
				case 422:
					List<ErrorMessage> errorMsgs = new JsonUtils<ErrorMessage>().jsonToList(error, ErrorMessage.class);
					for (ErrorMessage errorMsg : errorMsgs) {
						AppToast.showToast(errorMsg.getMessage());
					}
					break;
				// These codes carry one JSON object with a single message; other codes show
				// nothing, and any exception from parsing or toasting is caught and dropped.
				case 400:
				case 404:
				case 403:
				case 410:
				case 401:
				case 500:
					ErrorMessage2 errorMessage2 = JsonUtils.jsonToBean(error, ErrorMessage2.class);
					AppToast.showToast(errorMessage2.getMessage());
					break;
				default:
					break;
			}
		} catch (Exception e) {

		}
	}
}
