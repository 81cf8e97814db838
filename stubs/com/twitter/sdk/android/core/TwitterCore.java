// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterCore: no registry serves Twitter
// Kit, and there is no Twitter app or server to sign in with. The Twitter account is the one a run
// sets with TwitterCore.setTestAccount(id, name, profileImageUrl):
// TwitterAuthClient.authorize signs it in (failure when none is set) and verifyCredentials answers
// with it for the signed-in session. Callbacks run on the main thread. No network calls.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {

    private static User testAccount;

    private final TwitterAuthConfig authConfig;
    private TwitterSession activeSession;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    /** Sets (or with null name clears) the Twitter account that sign-ins complete for. */
    public static void setTestAccount(long id, String name, String profileImageUrl) {
        testAccount = name == null ? null : new User(id, name, profileImageUrl);
    }

    /** The account set by setTestAccount, or null. */
    public static User getTestAccount() {
        return testAccount;
    }

    public static TwitterCore getInstance() {
        TwitterCore core = Fabric.getKit(TwitterCore.class);
        if (core == null) {
            throw new IllegalStateException("Must start Twitter Kit with Fabric.with() first");
        }
        return core;
    }

    public void setActiveSession(TwitterSession session) {
        activeSession = session;
    }

    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(activeSession);
    }
}
