/*
 * Registration screen actions plus callbacks from its model for the message send, account creation
 * and the sign-in that follows registration.
 */
package com.dornenex.hetai_bleapi.activity.user.presenter;

public interface IRegisterPresenter extends IBasePresenter {
    void checkProtocol(boolean isChecked);

    void clearCode();

    void gotoProtocol();

    void onLoginFail();

    void onLoginSuccess();

    void onRegisterFail();

    void onRegisterSuccess();

    void onSendFail();

    void onSendSuccess();

    void register();

    void sendSMS();

    void switchPassword();
}
