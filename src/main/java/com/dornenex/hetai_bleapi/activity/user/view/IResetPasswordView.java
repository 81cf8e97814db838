/*
 * Password-reset screen contract: reading phone, code and password, toggling password visibility,
 * and running the code countdown.
 */
package com.dornenex.hetai_bleapi.activity.user.view;

public interface IResetPasswordView extends IBaseView {
    String getPhone();
    void onClearCode();
    String getCode();
    void onSwitchPassword();
    void onSwitchRePassword();
    String getPassword();
    void startCountdown();
    void disableSend();
}
