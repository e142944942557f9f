/*
 * One shared instance runs Amazon authorization. signIn creates a request context for the
 * activity, registers a listener on it and then asks for the profile scope. refresh, called when
 * that page resumes, forwards the resume to the context. On success only the access token goes to
 * LoginManager.onSignedIn; the last two values are null.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Login with Amazon: its outcome arrives when the page that started it resumes (refresh). A failed
 * or cancelled sign-in redraws that page in the SDK's language and toasts the retry text.
 */
public final class SessionManager {
    private static final SessionManager instance = new SessionManager();
    private RequestContext requestContext;

    public static SessionManager getInstance() {
        return instance;
    }

    public void signIn(final Activity activity) {
        // Each signIn replaces the context, so refresh only reaches the latest one.
        requestContext = RequestContext.create(activity);
        // The listener is registered before authorize is called, so it is in place when the
        // context delivers the result.
        requestContext.registerListener(new AuthorizeListener() {
            @Override
            public void onSuccess(AuthorizeResult result) {
                LoginManager.instance.onSignedIn(activity, AccountInfo.LoginType.Amazon, result.getAccessToken(), null, null);
            }

            @Override
            public void onError(AuthError error) {
                // Error and cancel take the same path, posted to the UI thread with the activity
                // that started the sign-in.
                ActivityUtil.runOnUIThread(new LanguageChangeTask(new PendingActivity(activity)));
            }

            @Override
            public void onCancel(AuthCancellation cancellation) {
                ActivityUtil.runOnUIThread(new LanguageChangeTask(new PendingActivity(activity)));
            }
        });
        AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext).addScopes(ProfileScope.profile()).build());
    }

    public void refresh() {
        // Null until the first signIn, so refresh does nothing before then.
        if (requestContext != null) {
            requestContext.onResume();
        }
    }
}
