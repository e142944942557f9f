package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;

import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;

/**
 * Stand-in for Login with Amazon's RequestContext (not the real library): holds the listener and hands
 * it a pending authorization outcome when the activity resumes.
 */
public class RequestContext {
    private final Activity activity;
    private AuthorizeListener listener;
    private Object pending;

    private RequestContext(Activity activity) {
        this.activity = activity;
    }

    public static RequestContext create(Activity activity) {
        return new RequestContext(activity);
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        Object outcome = pending;
        if (outcome == null || listener == null) {
            return;
        }
        pending = null;
        if (outcome instanceof AuthorizeResult) {
            listener.onSuccess((AuthorizeResult) outcome);
        } else {
            listener.onCancel((AuthCancellation) outcome);
        }
    }

    /** Stand-in plumbing: the activity authorization starts from. */
    public Activity getActivity() {
        return activity;
    }

    /** Stand-in plumbing: an AuthorizeResult or AuthCancellation to deliver on the next onResume. */
    public void setPending(Object outcome) {
        pending = outcome;
    }
}
