/*
 * Runs the forgot-password flow for its screen: sendSMS requests a code for the entered phone, and
 * reset submits phone, code and new password through ResetPasswordModel. Each request shows a
 * waiting indicator first, and each model callback hides it. A successful send also disables the
 * send control and starts a countdown, while a successful reset closes the screen. Toasts are
 * shown whether or not onDestroy has released the view.
 */
package com.dornenex.hetai_bleapi.activity.user.presenter;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.user.model.ResetPasswordModel;
import com.dornenex.hetai_bleapi.activity.user.view.IResetPasswordView;
import com.zennotec.usercenter.sdk.tools.AppToast;

public class ResetPasswordPresenter implements IResetPasswordPresenter {

    private IResetPasswordView view;
    /**
     * Held as the concrete type because it provides both the reset and the message-sending
     * methods.
     */
    private ResetPasswordModel model;

    public ResetPasswordPresenter(IResetPasswordView view) {
        this.view = view;
        model = new ResetPasswordModel(this);
    }


    @Override
    public void clearCode() {
        if (view != null) {
            view.onClearCode();
        }
    }

    @Override
    public void onDestroy() {
        view = null;
    }

    @Override
    public void onResetFail() {
        if (view != null) {
            view.hiddenWaiting();
        }
    }

    @Override
    public void onResetSuccess() {
        // Shown before the view check, so it appears even after onDestroy has released the screen.
        AppToast.showToast("找回密码成功");
        if (view != null) {
            view.hiddenWaiting();
            view.finish();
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
        AppToast.showToast(R.string.verify_send_success);
        if (view != null) {
            view.disableSend();
            view.startCountdown();
            view.hiddenWaiting();
        }
    }

    @Override
    public void reset() {
        if (view != null) {
            String password = view.getPassword();
            String code = view.getCode();
            String phone = view.getPhone();
            // Only null fields stop the request; this presenter does no further validation.
            if ((phone != null) && (code != null) && (password != null)) {
                view.showWaiting();
                model.resetPassword(phone, code, password);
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

    @Override
    public void switchRePassword() {
        if (view != null) {
            view.onSwitchRePassword();
        }
    }
}
