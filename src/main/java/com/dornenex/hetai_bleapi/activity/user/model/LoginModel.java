/*
 * Connects the login screen's presenter to the user-center SDK. Each method starts an asynchronous
 * SDK call and reports the outcome through the presenter's onLoginSuccess or onLoginFail. The
 * returned user entity is not forwarded, so the presenter only learns whether sign-in succeeded.
 */
package com.dornenex.hetai_bleapi.activity.user.model;

import com.dornenex.hetai_bleapi.activity.user.presenter.ILoginPresenter;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.network.bean.entity.UserEntity;

public class LoginModel implements ILoginModel {

    /**
     * Set once in the constructor; it receives every result callback from both sign-in paths.
     */
    ILoginPresenter presenter;

    public LoginModel(ILoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void login(String phone, String password) {
        UserCenterSDK.login(new BaseSubscriber<UserEntity>() {
            @Override
            public void onError(Throwable e) {
                // Base-class error handling runs first, then the presenter is told so it can hide
                // its waiting indicator.
                super.onError(e);
                presenter.onLoginFail();
            }

            @Override
            public void onNext(UserEntity entity) {
                presenter.onLoginSuccess();
            }
        }, phone, password);
    }

    @Override
    public void thirdLogin() {
        UserCenterSDK.thirdLogin(new BaseSubscriber<UserEntity>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                presenter.onLoginFail();
            }

            @Override
            public void onNext(UserEntity entity) {
                presenter.onLoginSuccess();
            }
        });
    }
}
