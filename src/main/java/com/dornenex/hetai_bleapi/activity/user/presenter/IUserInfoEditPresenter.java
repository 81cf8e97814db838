/*
 * Profile-editing actions paired with model callbacks: each request method has a fail callback and
 * a success callback carrying the loaded user, the saved info, or the uploaded avatar path.
 */
package com.dornenex.hetai_bleapi.activity.user.presenter;

import android.net.Uri;

import com.zennotec.usercenter.sdk.network.bean.body.ModifyUserInfoBody;
import com.zennotec.usercenter.sdk.network.bean.entity.UserEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.UserInfoEntity;

public interface IUserInfoEditPresenter extends IBasePresenter {
    void getUserInfo();

    void onGetUserInfoFail();

    void onGetUserInfoSuccess(UserEntity entity);

    void modifyUserInfo(ModifyUserInfoBody body);

    void onModifyUserInfoFail();

    void onModifyUserInfoSuccess(UserInfoEntity entity);

    void uploadAvatar(Uri uri);

    void onUploadAvatarFail();

    /**
     * Receives only the path string from the upload response, not the whole entity.
     */
    void onUploadAvatarSuccess(String avatar);
}
