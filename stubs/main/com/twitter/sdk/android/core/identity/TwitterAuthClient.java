package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.security.SecureRandom;

import standin.SignInActivity;

/** Stand-in for Twitter Kit's TwitterAuthClient (not the real library): authorizes through the stand-in screen. */
public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // A second call replaces the pending callback; the real client fails the new call while
        // one is in progress.
        pending = callback;
        activity.startActivityForResult(SignInActivity.intent(activity, "twitter"), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        String user = data == null ? null : data.getStringExtra("user");
        if (resultCode == Activity.RESULT_OK && user != null && !user.isEmpty()) {
            TwitterAuthToken token = new TwitterAuthToken("standin-twitter-" + user, randomHex(16));
            // The real id comes from Twitter; here it is the name's hash masked non-negative plus
            // one, so 1 to 2147483648, the same for the same name.
            long userId = (user.hashCode() & 0x7fffffffL) + 1;
            callback.success(new Result<>(new TwitterSession(token, userId, user)));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }

    private static String randomHex(int bytes) {
        byte[] buf = new byte[bytes];
        new SecureRandom().nextBytes(buf);
        StringBuilder sb = new StringBuilder();
        for (byte b : buf) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
