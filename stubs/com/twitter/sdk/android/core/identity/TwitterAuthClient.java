// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient: no registry
// serves Twitter Kit. authorize signs in, on the main thread and at once, the account set by
// TwitterCore.setTestAccount (failure when none is set), so onActivityResult has nothing to deliver.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class TwitterAuthClient {

    private final TwitterCore core;

    public TwitterAuthClient() {
        core = TwitterCore.getInstance();
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final User account = TwitterCore.getTestAccount();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    callback.failure(new TwitterException("Authorize failed."));
                    return;
                }
                TwitterSession session = new TwitterSession(account.id);
                core.setActiveSession(session);
                callback.success(new Result<TwitterSession>(session));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
