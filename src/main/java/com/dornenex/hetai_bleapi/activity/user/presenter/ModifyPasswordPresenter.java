/*
 * Runs the password-change flow. It collects old and new passwords from the view, gets the
 * signed-in phone from the model, and sends the change only when all three are non-null. On
 * success it shows a toast, asks the view to re-login, hides the waiting indicator and finishes
 * the screen; on failure it only hides the indicator. Once onDestroy releases the view, later
 * callbacks do nothing except show the toast.
 */
package com.dornenex.hetai_bleapi.activity.user.presenter;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.user.model.IModifyPasswordModel;
import com.dornenex.hetai_bleapi.activity.user.model.ModifyPasswordModel;
import com.dornenex.hetai_bleapi.activity.user.view.IModifyPasswordView;
import com.zennotec.usercenter.sdk.tools.AppToast;

public class ModifyPasswordPresenter implements IModifyPasswordPresenter {
    private IModifyPasswordView view;
    private IModifyPasswordModel model;

    public ModifyPasswordPresenter(IModifyPasswordView view) {
        this.view = view;
        model = new ModifyPasswordModel(this);
    }

    @Override
    public void clearNewPassword() {
        if (view != null) {
            view.onClearNewPassword();
        }
    }

    @Override
    public void clearOldPassword() {
        if (view != null) {
            view.onClearOldPassword();
        }
    }

    @Override
    public void clearReNewPassword() {
        if (view != null) {
            view.onClearReNewPassword();
        }
    }

    @Override
    public void modify() {
        if (view != null) {
            String newPassword = view.getNewPassword();
            String oldPassword = view.getOldPassword();
            // Returns null, after showing its own toast, when nobody is signed in, which stops the
            // request below.
            String loggedPhone = model.getLoggedPhone();
            if ((loggedPhone != null) && (oldPassword != null) && (newPassword != null)) {
                view.showWaiting();
                // Arguments go new then old, matching the model's parameter order.
                model.modify(loggedPhone, newPassword, oldPassword);
            }
        }
    }

    @Override
    public void onDestroy() {
        this.view = null;
    }

    @Override
    public void onModifyFail() {
        if (view != null) {
            view.hiddenWaiting();
        }
    }

    @Override
    public void onModifySuccess() {
        // Shown before the view check, so the message appears even if the screen was already
        // destroyed.
        AppToast.showToast(R.string.modify_password_success);
        if (view != null) {
            view.reLogin();
            view.hiddenWaiting();
            view.finish();
        }
    }
}
