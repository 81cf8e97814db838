/*
 * Performs the password-reset screen's network requests for its presenter: sending a verification
 * message and submitting the new password with that code. Both calls go through the user-center
 * service singleton and report back only through the presenter's success or failure callbacks. The
 * response bodies are discarded.
 */
package com.dornenex.hetai_bleapi.activity.user.model;

import com.dornenex.hetai_bleapi.activity.user.presenter.IResetPasswordPresenter;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.zennotec.usercenter.sdk.UserCenterService;
import com.zennotec.usercenter.sdk.network.bean.body.UserBody;
import com.zennotec.usercenter.sdk.network.bean.entity.SMSEntity;

public class ResetPasswordModel implements IResetPasswordModel, ISendMessageModel {

    IResetPasswordPresenter presenter;

    public ResetPasswordModel(IResetPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void resetPassword(String phone, String code, String password) {
        // The service expects phone, password, code, which reorders this method's phone, code,
        // password parameters.
        UserCenterService.getInstance().resetPassword(new BaseSubscriber<UserBody>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                presenter.onResetFail();
            }

            @Override
            public void onNext(UserBody body) {
                presenter.onResetSuccess();
            }
        }, phone, password, code);
    }

    @Override
    public void send(String phone) {
        UserCenterService.getInstance().sendSMS(new BaseSubscriber<SMSEntity>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                presenter.onSendFail();
            }

            @Override
            public void onNext(SMSEntity entity) {
                presenter.onSendSuccess();
            }
        }, phone);
    }
}
