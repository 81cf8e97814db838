/*
 * Registration screen contract: reading phone, code and password, running the code countdown,
 * tracking the protocol checkbox, and returning to login.
 */
package com.dornenex.hetai_bleapi.activity.user.view;

public interface IRegisterView extends IBaseView {
    void onClearCode();
    void onSwitchPassword();
    String getPhone();
    String getCode();
    String getPassword();

    void startCountdown();
    void disableCodeButton();
    void onCheckProtocol(boolean isChecked);
    boolean getIsProtocolChecked();
    void moveToProtocol();
    void backToLogin(boolean isLogon);
}
