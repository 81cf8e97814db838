/*
 * Gives the password-change presenter the signed-in phone number and submits the change through
 * the user-center service. getLoggedPhone also acts as the login check. When nobody is signed in
 * it shows a not-logged-in toast and returns null, and the presenter then skips the request.
 * modify reports only success or failure back to the presenter.
 */
package com.dornenex.hetai_bleapi.activity.user.model;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.user.presenter.IModifyPasswordPresenter;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.UserCenterService;
import com.zennotec.usercenter.sdk.network.bean.body.ModPwdBody;
import com.zennotec.usercenter.sdk.tools.AppToast;

public class ModifyPasswordModel implements IModifyPasswordModel {

    private IModifyPasswordPresenter presenter;

    public ModifyPasswordModel(IModifyPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public String getLoggedPhone() {
        if (!UserCenterSDK.isLogin()) {
            AppToast.showToast(R.string.msg_no_login);
            return null;
        } else {
            return UserCenterSDK.getUserInfo().getPhone();
        }
    }

    @Override
    public void modify(String phone, String newPassword, String oldPassword) {
        // The service receives phone, old, new in that order, which differs from this method's own
        // parameter order (new, old), so keep them matched when editing either side.
        UserCenterService.getInstance().modPassword(new BaseSubscriber<ModPwdBody>() {
            @Override
            public void onError(Throwable e) {
                presenter.onModifyFail();
                super.onError(e);
            }

            @Override
            public void onNext(ModPwdBody body) {
                presenter.onModifySuccess();
            }
        }, phone, oldPassword, newPassword);
    }
}
