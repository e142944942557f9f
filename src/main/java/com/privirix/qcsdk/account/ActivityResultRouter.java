/*
 * Runs Twitter sign-in through one TwitterAuthClient shared by the process. signIn authorizes with
 * a callback that passes the session's token, user id and user name to LoginManager, or reports
 * the failure. The callback runs only after the host activity forwards its onActivityResult to
 * route. route passes on only results whose request code is the client's own.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Twitter sign-in: starts it, and hands its activity result to the Twitter client.
 */
public final class ActivityResultRouter {
    private static final ActivityResultRouter instance = new ActivityResultRouter();
    /**
     * signIn and route must use this same client, because the client keeps the pending
     * authorization it was given.
     */
    private final TwitterAuthClient client = new TwitterAuthClient();

    public static ActivityResultRouter getInstance() {
        return instance;
    }

    public void signIn(final Activity activity) {
        client.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                // The numeric user id is turned into text to match the other providers' string
                // ids.
                LoginManager.instance.onSignedIn(activity, AccountInfo.LoginType.Twitter, session.getAuthToken().token,
                        String.valueOf(session.getUserId()), session.getUserName());
            }

            @Override
            public void failure(TwitterException e) {
                LoginManager.instance.onSignInFailed(activity, AccountInfo.LoginType.Twitter);
            }
        });
    }

    /**
     * Results with another request code are ignored, so it is safe to call this for every result.
     */
    public void route(int requestCode, int resultCode, Intent data) {
        if (requestCode == client.getRequestCode()) {
            client.onActivityResult(requestCode, resultCode, data);
        }
    }
}
