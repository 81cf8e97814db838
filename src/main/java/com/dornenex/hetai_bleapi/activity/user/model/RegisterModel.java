/*
 * Handles the registration screen's network work for its presenter: sending the verification
 * message, creating the account, and then signing in. Sign-in is two steps chained inside
 * callbacks. After the SDK login succeeds, the relatives list is fetched and stored in
 * RelativeMemberManager before the presenter hears of success, so a failure in either step reports
 * onLoginFail. Each call reports back only through the presenter's matching success or failure
 * method.
 */
package com.dornenex.hetai_bleapi.activity.user.model;

import com.dornenex.hetai_bleapi.activity.user.presenter.IRegisterPresenter;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.UserCenterService;
import com.zennotec.usercenter.sdk.network.bean.entity.RegisterEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.SMSEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.UserEntity;

import java.util.List;

public class RegisterModel implements IRegisterModel, ISendMessageModel {

    IRegisterPresenter presenter;

    public RegisterModel(IRegisterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void login(String phone, String password) {
        UserCenterSDK.login(new BaseSubscriber<UserEntity>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                presenter.onLoginFail();
            }

            @Override
            public void onNext(UserEntity entity) {
                // Runs only after login succeeded; the presenter's success callback is delayed
                // until the relatives are cached.
                HeathMethods.getInstance().getRelatives(new BaseSubscriber<List<RelativeMemberEntity>>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed relatives fetch is reported to the presenter as a login
                        // failure, the same as a rejected sign-in.
                        presenter.onLoginFail();
                    }

                    @Override
                    public void onNext(List<RelativeMemberEntity> list) {
                        // The list is stored before success is signalled, so it is in place when
                        // the presenter moves the view on.
                        RelativeMemberManager.getInstance().setRelatives(list);
                        presenter.onLoginSuccess();
                    }
                });
            }
        }, phone, password);
    }

    @Override
    public void register(String phone, String code, String password) {
        // The service takes phone, password, code in that order, not this method's phone, code,
        // password.
        UserCenterService.getInstance().register(new BaseSubscriber<RegisterEntity>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                presenter.onRegisterFail();
            }

            @Override
            public void onNext(RegisterEntity entity) {
                presenter.onRegisterSuccess();
            }
        }, phone, password, code);
    }

    @Override
    public void send(String phone) {
        // The SMS entity is ignored; only success or failure reaches the presenter, which then
        // starts the resend countdown.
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
