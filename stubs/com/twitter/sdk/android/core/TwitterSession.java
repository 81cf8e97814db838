// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterSession: no registry serves
// Twitter Kit.
package com.twitter.sdk.android.core;

public class TwitterSession {

    private final long userId;

    public TwitterSession(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
