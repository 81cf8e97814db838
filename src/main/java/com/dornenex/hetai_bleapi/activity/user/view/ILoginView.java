/*
 * Login screen contract: navigation, clearing fields, reporting success, and reading phone and
 * password input.
 */
package com.dornenex.hetai_bleapi.activity.user.view;

public interface ILoginView extends IBaseView {
    void moveToRegister();
    void moveToResetPassword();
    void onLoginSuccess();
    void onClearPhone();
    void onClearPassword();
    String getPhone();
    String getPassword();
}
