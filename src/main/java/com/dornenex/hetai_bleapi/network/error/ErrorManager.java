/*
 * Turns a failed Retrofit HTTP response into toast messages. The error body is read once as text,
 * then parsed by status code: as one message object for the common client and server errors, or,
 * for 422, as a list with one toast per entry. Codes outside these groups, a null exception, an
 * empty body and any read or parse failure show no toast.
 */
package com.dornenex.hetai_bleapi.network.error;

import com.zennotec.usercenter.sdk.tools.AppToast;
import com.zennotec.usercenter.sdk.tools.JsonUtils;

import java.io.IOException;
import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

public class ErrorManager {

    public static void parseError(HttpException response) {
        if (response == null) {
            return;
        }
        String errorBody = null;
        try {
            // string() reads and closes the error body, so it can be read only once; later readers
            // of this response get nothing.
            errorBody = response.response().errorBody().string();
            if (errorBody == null || errorBody.equals("")) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        try {
            int code = response.code();
            ErrorMessage2 errorMessage2 = null;
            List<ErrorMessage> errorMessages = null;
            switch (code) {
                case 400:
                case 401:
                case 403:
                case 404:
                case 410:
                case 500:
                    errorMessage2 = JsonUtils.jsonToBean(errorBody, ErrorMessage2.class);
                    AppToast.showToast(errorMessage2.getMessage());
                    break;
                case 422:
                    JsonUtils<ErrorMessage> jsonUtils = new JsonUtils<>();
                    errorMessages = jsonUtils.jsonToList(errorBody, ErrorMessage.class);
                    for (ErrorMessage errorMessage : errorMessages) {
                        AppToast.showToast(errorMessage.getMessage());
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
