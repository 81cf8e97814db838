/*
 * Password-change screen contract: clearing its three password fields, reading old and new
 * passwords, and forcing re-login.
 */
package com.dornenex.hetai_bleapi.activity.user.view;

public interface IModifyPasswordView extends IBaseView {
    void reLogin();
    void onClearOldPassword();
    void onClearNewPassword();
    void onClearReNewPassword();
    String getOldPassword();
    String getNewPassword();
}
