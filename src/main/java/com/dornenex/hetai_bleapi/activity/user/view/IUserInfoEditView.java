/*
 * User-info editing screen contract: display the loaded user, then refresh the profile fields or
 * the avatar URL after a successful change.
 */
package com.dornenex.hetai_bleapi.activity.user.view;

import com.zennotec.usercenter.sdk.network.bean.entity.UserEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.UserInfoEntity;

public interface IUserInfoEditView extends IBaseView {
    void showUserInfo(UserEntity entity);
    void reloadUserInfo(UserInfoEntity entity);
    void reloadAvatar(String url);
}
