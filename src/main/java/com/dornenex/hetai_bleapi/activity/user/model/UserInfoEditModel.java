/*
 * Carries out the profile-editing screen's network calls: loading the current user, uploading an
 * avatar picture, and saving changed fields. Each call passes the SDK's stored user token, so it
 * depends on a signed-in session. Each hands its result to the presenter: the full user entity,
 * only the new avatar path, or the updated info entity. Failures reach the presenter through the
 * matching fail method.
 */
package com.dornenex.hetai_bleapi.activity.user.model;

import android.net.Uri;

import com.dornenex.hetai_bleapi.activity.user.presenter.IUserInfoEditPresenter;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.UserCenterService;
import com.zennotec.usercenter.sdk.network.bean.body.ModifyUserInfoBody;
import com.zennotec.usercenter.sdk.network.bean.entity.AvatarPathEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.UserEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.UserInfoEntity;

public class UserInfoEditModel implements IUserInfoEditModel {

    /**
     * Set once in the constructor and never cleared here; every callback below reports to it.
     */
    IUserInfoEditPresenter presenter;

    public UserInfoEditModel(IUserInfoEditPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void getUserInfo() {
        UserCenterService.getInstance().getUserInfo(new BaseSubscriber<UserEntity>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                presenter.onGetUserInfoFail();
            }

            @Override
            public void onNext(UserEntity entity) {
                presenter.onGetUserInfoSuccess(entity);
            }
        }, UserCenterSDK.getUserToken(), true, false, false);
    }

    @Override
    public void modifyAvatar(Uri uri) {
        UserCenterService.getInstance().uploadAvatar(new BaseSubscriber<AvatarPathEntity>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                presenter.onUploadAvatarFail();
            }

            @Override
            public void onNext(AvatarPathEntity entity) {
                // Only the avatar path from the upload response reaches the presenter; the rest of
                // the entity is dropped.
                String avatar = entity.getAvatar();
                presenter.onUploadAvatarSuccess(avatar);
            }
        }, UserCenterSDK.getUserToken(), uri);
    }

    @Override
    public void modifyUserInfo(ModifyUserInfoBody body) {
        UserCenterService.getInstance().modifyUserInfo(new BaseSubscriber<UserInfoEntity>() {
            @Override
            public void onError(Throwable e) {
                // Unlike the other two calls, the presenter is told before the base-class error
                // handling runs.
                presenter.onModifyUserInfoFail();
                super.onError(e);
            }

            @Override
            public void onNext(UserInfoEntity entity) {
                presenter.onModifyUserInfoSuccess(entity);
            }
        }, UserCenterSDK.getUserToken(), body);
    }
}
