/*
 * Coordinates the registration screen with RegisterModel through three chained requests. sendSMS
 * delivers a code, register creates the account, and onRegisterSuccess immediately signs in with
 * the phone and password read again from the view. The sign-in outcome reaches the view as
 * backToLogin(true) or backToLogin(false), so a registered account returns to the login screen
 * either way. Every view call is guarded by a null check because onDestroy drops the view while
 * requests may still be running.
 */
package com.dornenex.hetai_bleapi.activity.user.presenter;

import com.dornenex.hetai_bleapi.activity.user.model.RegisterModel;
import com.dornenex.hetai_bleapi.activity.user.view.IRegisterView;

public class RegisterPresenter implements IRegisterPresenter {
    private IRegisterView view;
    /**
     * Held as the concrete class because it serves both the register and send-message contracts.
     */
    private RegisterModel model;

    public RegisterPresenter(IRegisterView view) {
        this.view = view;
        model = new RegisterModel(this);
    }

    @Override
    public void checkProtocol(boolean isChecked) {
        if (view != null) {
            view.onCheckProtocol(isChecked);
        }
    }

    @Override
    public void clearCode() {
        if (view != null) {
            view.onClearCode();
        }
    }

    @Override
    public void gotoProtocol() {
        if (view != null) {
            view.moveToProtocol();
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
            view.backToLogin(false);
        }
    }

    @Override
    public void onLoginSuccess() {
        if (view != null) {
            view.hiddenWaiting();
            view.backToLogin(true);
        }
    }

    @Override
    public void onRegisterFail() {
        if (view != null) {
            view.hiddenWaiting();
        }
    }

    @Override
    public void onRegisterSuccess() {
        if (view != null) {
            // Phone and password are re-read from the view here; if the view was released, the
            // account exists but no sign-in is attempted.
            model.login(view.getPhone(), view.getPassword());
        }
    }

    @Override
    public void onSendFail() {
        if (view != null) {
            view.hiddenWaiting();
        }
    }

    @Override
    public void onSendSuccess() {
        if (view != null) {
            // After a code is sent, the button is disabled and the view's countdown started before
            // the spinner is hidden.
            view.disableCodeButton();
            view.startCountdown();
            view.hiddenWaiting();
        }
    }

    @Override
    public void register() {
        if (view != null) {
            boolean isProtocolChecked = view.getIsProtocolChecked();
            String password = view.getPassword();
            String code = view.getCode();
            String phone = view.getPhone();
            // Requires the protocol box ticked and all three fields non-null; otherwise nothing
            // happens and this presenter shows no message.
            if (isProtocolChecked && (phone != null) && (code != null) && (password != null)) {
                view.showWaiting();
                model.register(phone, code, password);
            }
        }
    }

    @Override
    public void sendSMS() {
        if (view != null) {
            String phone = view.getPhone();
            if (phone != null) {
                view.showWaiting();
                model.send(phone);
            }
        }
    }

    @Override
    public void switchPassword() {
        if (view != null) {
            view.onSwitchPassword();
        }
    }
}
