/*
 * Runs Google sign-in and turns its activity result into a LoginManager call. signIn starts the
 * sign-in screen with RC_SIGN_IN. The host activity must forward its onActivityResult to dispatch,
 * which ignores other request codes. A successful result is sent to onSignedIn, and a failed one
 * to onSignInFailed. The singleton remembers whether the last handled result succeeded.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Google sign-in: starts it, and takes its activity result (request code RC_SIGN_IN).
 */
public final class ActivityResultDispatcher {
    /**
     * This request code links signIn's launch to dispatch's filter.
     */
    public static final int RC_SIGN_IN = 9001;
    private static final ActivityResultDispatcher instance = new ActivityResultDispatcher();
    /**
     * Changed only by a dispatch call carrying RC_SIGN_IN.
     */
    private boolean loggedIn;

    public static ActivityResultDispatcher getInstance() {
        return instance;
    }

    public void signIn(Activity activity) {
        // The ID token is requested for the client id in the manifest meta-data
        // GoogleClientServerID; getIdToken in dispatch returns that token.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(ActivityUtil.getAppMetaData("GoogleClientServerID"))
                .requestEmail()
                .build();
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Any other request code returns at once, leaving loggedIn as it was.
     */
    public void dispatch(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        loggedIn = task.isSuccessful();
        if (loggedIn) {
            GoogleSignInAccount account = task.getResult();
            // Passes the ID token requested in signIn, then the Google account id and display
            // name.
            LoginManager.instance.onSignedIn(activity, AccountInfo.LoginType.Google, account.getIdToken(),
                    account.getId(), account.getDisplayName());
        } else {
            LoginManager.instance.onSignInFailed(activity, AccountInfo.LoginType.Google);
        }
    }

    /** Whether the last Google sign-in succeeded. */
    public boolean isLoggedIn() {
        return loggedIn;
    }
}
