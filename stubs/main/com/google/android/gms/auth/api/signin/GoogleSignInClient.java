package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import standin.SignInActivity;

/** Stand-in for Google Sign-In's GoogleSignInClient (not the real library): starts and ends a sign-in. */
public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        // Stores these options in a static field for GoogleSignIn to read; the real intent carries
        // them itself.
        GoogleSignIn.requested = options;
        return SignInActivity.intent(activity, "google");
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return Task.forResult(null);
    }
}
