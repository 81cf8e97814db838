package com.dornenex.hetai_bleapi.network;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.network.error.ErrorManager;
import com.zennotec.usercenter.sdk.tools.AppToast;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;
import rx.Subscriber;

/**
 * Subscriber for the health API calls: onCompleted does nothing, and onError shows the server's
 * error message for an HTTP error, or the network error text when the server could not be reached.
 * Subclasses that override onError call super to keep this handling.
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            ErrorManager.parseError((HttpException) e);
        } else if (e instanceof IOException) {
            // UnknownHostException, ConnectException, SocketTimeoutException ...
            AppToast.showToast(R.string.network_error);
        } else {
            e.printStackTrace();
        }
    }
}
