/*
 * One shared instance registers its Facebook callback once, when it is built. signIn records the
 * activity the callback will report to and starts a login asking for public_profile. route must be
 * given the host activity's onActivityResult arguments, since only then does the callback manager
 * run the callback.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.Collections;

/**
 * Facebook sign-in: starts it, and hands its activity result to Facebook's callback manager.
 */
public final class SignInResultRouter {
    private static final SignInResultRouter instance = new SignInResultRouter();
    /**
     * The callback is registered on this manager, and route feeds it the activity results.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private Activity activity;

    private SignInResultRouter() {
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The user id is passed as both of the last two values.
                LoginManager.instance.onSignedIn(activity, AccountInfo.LoginType.Facebook,
                        result.getAccessToken().getToken(), result.getAccessToken().getUserId(), result.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                LoginManager.instance.onSignInFailed(activity, AccountInfo.LoginType.Facebook);
            }

            @Override
            public void onError(FacebookException error) {
                // Cancel and error report the same failure for Facebook.
                LoginManager.instance.onSignInFailed(activity, AccountInfo.LoginType.Facebook);
            }
        });
    }

    public static SignInResultRouter getInstance() {
        return instance;
    }

    public void signIn(Activity activity) {
        // The callbacks read this field, so a second signIn before the first finishes sends both
        // outcomes to the newer activity.
        this.activity = activity;
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public void route(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
