package com.zennotec.usercenter.sdk.network.bean.body;

/**
 * POST user-auths/token body: the platform ("weixin", "qq", "weibo", "facebook", "twitter"),
 * the user's id there, and the nickname and avatar it gave.
 */
public class ThirdLoginBody {
    private String source;
    private String source_id;
    private String nickname;
    private String avatar;

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }
}
