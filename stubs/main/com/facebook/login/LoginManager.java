package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

import standin.SignInActivity;

/** Stand-in for the Facebook SDK's LoginManager (not the real library): logs in through the stand-in screen. */
public class LoginManager {
    /** Request code of the login screen; the stand-in CallbackManager handles only this one. */
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(SignInActivity.intent(activity, "facebook"), REQUEST_CODE);
    }

    public void logOut() {
        // The stand-in keeps no logged-in session, so there is nothing to clear.
    }

    /** Stand-in plumbing: called by the stand-in CallbackManager with the login screen's result. */
    public void deliver(CallbackManager callbackManager, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback;
        synchronized (this) {
            callback = callbacks.get(callbackManager);
        }
        if (callback == null) {
            return;
        }
        String user = data == null ? null : data.getStringExtra("user");
        if (resultCode == Activity.RESULT_OK && user != null && !user.isEmpty()) {
            callback.onSuccess(new LoginResult(new AccessToken("standin-facebook-" + user, user)));
        } else {
            callback.onCancel();
        }
    }
}
