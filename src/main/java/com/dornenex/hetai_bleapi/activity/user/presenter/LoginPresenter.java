/*
 * Connects the login screen and LoginModel. It reads phone and password from the view, shows a
 * waiting indicator and starts the request. On the model's callback it hides the indicator and, on
 * success, lets the view proceed. onDestroy nulls the view and every view access is guarded, so
 * callbacks that arrive after the screen is gone change nothing on screen.
 */
package com.dornenex.hetai_bleapi.activity.user.presenter;

import com.dornenex.hetai_bleapi.activity.user.model.ILoginModel;
import com.dornenex.hetai_bleapi.activity.user.model.LoginModel;
import com.dornenex.hetai_bleapi.activity.user.view.ILoginView;

public class LoginPresenter implements ILoginPresenter {
    ILoginView view;
    ILoginModel model;

    public LoginPresenter(ILoginView view) {
        this.view = view;
        model = new LoginModel(this);
    }

    @Override
    public void clearPassword() {
        if (view != null) {
            view.onClearPassword();
        }
    }

    @Override
    public void clearPhone() {
        if (view != null) {
            view.onClearPhone();
        }
    }

    @Override
    public void gotoForgotPassword() {
        if (view != null) {
            view.moveToResetPassword();
        }
    }

    @Override
    public void gotoRegister() {
        if (view != null) {
            view.moveToRegister();
        }
    }

    @Override
    public void login() {
        if (view != null) {
            String password = view.getPassword();
            String phone = view.getPhone();
            // A null phone or password skips the request entirely; empty strings are not checked
            // here and are sent on.
            if ((phone != null) && (password != null)) {
                view.showWaiting();
                model.login(phone, password);
            }
        }
    }

    @Override
    public void onDestroy() {
        view = null;
    }

    @Override
    public void onLoginFail() {
        if (view != null) {
            view.hiddenWaiting();
        }
    }

    @Override
    public void onLoginSuccess() {
        if (view != null) {
            view.hiddenWaiting();
            view.onLoginSuccess();
        }
    }

    @Override
    public void thirdLogin() {
        if (view != null) {
            view.showWaiting();
        }
        // Unlike login, the third-party request is started even after onDestroy; only the waiting
        // indicator needs the view.
        model.thirdLogin();
    }
}
