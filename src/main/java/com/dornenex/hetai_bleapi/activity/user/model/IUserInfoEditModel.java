/*
 * Contract for fetching the user profile, uploading an avatar image from a Uri, and saving edited
 * profile fields.
 */
package com.dornenex.hetai_bleapi.activity.user.model;

import android.net.Uri;

import com.zennotec.usercenter.sdk.network.bean.body.ModifyUserInfoBody;

public interface IUserInfoEditModel {
    void getUserInfo();

    void modifyAvatar(Uri uri);

    void modifyUserInfo(ModifyUserInfoBody body);
}
