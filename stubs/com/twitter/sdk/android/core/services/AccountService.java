// Stand-in for Twitter Kit's com.twitter.sdk.android.core.services.AccountService: no registry
// serves Twitter Kit. verifyCredentials answers, on the main thread, with the account set by
// TwitterCore.setTestAccount when the session is that account's, else with a failure.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, final Callback<User> callback) {
        final User account = TwitterCore.getTestAccount();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session == null || account == null || session.getUserId() != account.id) {
                    callback.failure(new TwitterException("Invalid or expired token"));
                } else {
                    callback.success(new Result<User>(account));
                }
            }
        });
    }
}
