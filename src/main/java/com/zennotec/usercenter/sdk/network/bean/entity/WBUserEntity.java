package com.zennotec.usercenter.sdk.network.bean.entity;

/**
 * The parts of Weibo's users/show.json answer that the login uses.
 */
public class WBUserEntity {
    private String name;
    private String profile_image_url;

    public String getName() {
        return name;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }
}
