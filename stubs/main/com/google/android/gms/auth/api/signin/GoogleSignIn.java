package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

/** Stand-in for Google Sign-In's GoogleSignIn (not the real library): reads the stand-in screen's result. */
public final class GoogleSignIn {
    /** Options of the sign-in most recently started; their scopes are granted on success. */
    static volatile GoogleSignInOptions requested = GoogleSignInOptions.DEFAULT_SIGN_IN;
    static volatile GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String user = data == null ? null : data.getStringExtra("user");
        // A missing or empty user fails with a plain Exception naming the code; the real call
        // fails with an ApiException carrying status code 12501.
        if (user == null || user.isEmpty()) {
            return Task.forException(new Exception("12501: sign in cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(user, "standin-google-" + user, user,
                user + "@example.com", requested.scopes);
        lastAccount = account;
        return Task.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }
}
