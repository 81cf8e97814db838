// Stand-in for Twitter Kit's com.twitter.sdk.android.core.models.User: no registry serves Twitter Kit.
package com.twitter.sdk.android.core.models;

public class User {

    public final long id;
    public final String idStr;
    public final String name;
    public final String profileImageUrl;

    public User(long id, String name, String profileImageUrl) {
        this.id = id;
        this.idStr = String.valueOf(id);
        this.name = name;
        this.profileImageUrl = profileImageUrl;
    }
}
