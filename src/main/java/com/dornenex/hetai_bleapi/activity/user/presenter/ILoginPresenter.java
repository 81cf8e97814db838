/*
 * Login screen actions plus the success and failure callbacks its model calls after an
 * asynchronous sign-in.
 */
package com.dornenex.hetai_bleapi.activity.user.presenter;

public interface ILoginPresenter extends IBasePresenter {

    void login();

    void gotoRegister();

    void gotoForgotPassword();

    void onLoginFail();

    void onLoginSuccess();

    void clearPassword();

    void clearPhone();

    void thirdLogin();
}
