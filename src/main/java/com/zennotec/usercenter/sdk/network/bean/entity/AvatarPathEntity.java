package com.zennotec.usercenter.sdk.network.bean.entity;

/**
 * Answer of POST users/avatar: the URL of the stored avatar.
 */
public class AvatarPathEntity {
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
