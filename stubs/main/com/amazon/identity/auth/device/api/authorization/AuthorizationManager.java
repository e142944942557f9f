package com.amazon.identity.auth.device.api.authorization;

import android.app.Activity;

import standin.SignInActivity;

/**
 * Stand-in for Login with Amazon's AuthorizationManager (not the real library): decides the outcome
 * from the system property {@code signin.user}, leaves it on the request's context, and shows the
 * stand-in sign-in screen.
 */
public final class AuthorizationManager {
    private AuthorizationManager() {
    }

    public static void authorize(AuthorizeRequest request) {
        String user = System.getProperty("signin.user");
        if (user != null && !user.isEmpty()) {
            request.context.setPending(new AuthorizeResult("standin-amazon-" + user));
        } else {
            request.context.setPending(new AuthCancellation("sign-in cancelled"));
        }
        Activity activity = request.context.getActivity();
        activity.startActivity(SignInActivity.intent(activity, "amazon"));
    }
}
