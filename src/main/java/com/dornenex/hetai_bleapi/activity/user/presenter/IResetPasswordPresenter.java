/*
 * Password-reset screen actions plus the model callbacks for sending the code and completing the
 * reset.
 */
package com.dornenex.hetai_bleapi.activity.user.presenter;

public interface IResetPasswordPresenter extends IBasePresenter {
    void clearCode();

    void onResetFail();

    void onResetSuccess();

    void onSendFail();

    void onSendSuccess();

    void reset();

    void sendSMS();

    void switchPassword();

    void switchRePassword();
}
