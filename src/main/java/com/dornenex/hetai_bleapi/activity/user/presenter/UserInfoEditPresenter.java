/*
 * Connects the user-info editing screen to UserInfoEditModel. View requests go to the model, and
 * the model reports back through the success and fail callbacks, which update the view. Every
 * callback first checks that the view is still set, because onDestroy clears it, so a result that
 * arrives after the screen is gone is dropped. Saving profile fields and uploading an avatar show
 * a waiting indicator, and both outcomes hide it again. A failed initial load closes the screen.
 */
package com.dornenex.hetai_bleapi.activity.user.presenter;

import android.net.Uri;

import com.dornenex.hetai_bleapi.activity.user.model.IUserInfoEditModel;
import com.dornenex.hetai_bleapi.activity.user.model.UserInfoEditModel;
import com.dornenex.hetai_bleapi.activity.user.view.IUserInfoEditView;
import com.zennotec.usercenter.sdk.network.bean.body.ModifyUserInfoBody;
import com.zennotec.usercenter.sdk.network.bean.entity.UserEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.UserInfoEntity;

public class UserInfoEditPresenter implements IUserInfoEditPresenter {

    private IUserInfoEditView view;
    private IUserInfoEditModel model;

    public UserInfoEditPresenter(IUserInfoEditView view) {
        this.view = view;
        // The model is given this presenter so its results come back through the callback methods
        // below. This means the presenter and model reference each other.
        model = new UserInfoEditModel(this);
    }

    @Override
    public void getUserInfo() {
        model.getUserInfo();
    }

    @Override
    public void modifyUserInfo(ModifyUserInfoBody uiBody) {
        model.modifyUserInfo(uiBody);
        if (view != null) {
            view.showWaiting();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the view here is what makes the null checks in every callback meaningful once
        // the screen is destroyed.
        view = null;
    }

    @Override
    public void onGetUserInfoFail() {
        if (view != null) {
            view.finish();
        }
    }

    @Override
    public void onGetUserInfoSuccess(UserEntity entity) {
        if (view != null) {
            view.showUserInfo(entity);
        }
    }

    @Override
    public void onModifyUserInfoFail() {
        if (view != null) {
            view.hiddenWaiting();
        }
    }

    @Override
    public void onModifyUserInfoSuccess(UserInfoEntity userInfo) {
        if (view != null) {
            view.hiddenWaiting();
            view.reloadUserInfo(userInfo);
        }
    }

    @Override
    public void onUploadAvatarFail() {
        if (view != null) {
            view.hiddenWaiting();
        }
    }

    @Override
    public void onUploadAvatarSuccess(String url) {
        if (view != null) {
            view.hiddenWaiting();
            view.reloadAvatar(url);
        }
    }

    @Override
    public void uploadAvatar(Uri uri) {
        model.modifyAvatar(uri);
        if (view != null) {
            view.showWaiting();
        }
    }
}
