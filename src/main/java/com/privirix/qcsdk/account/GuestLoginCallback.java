/*
 * Handles the reply to a guest-account request. On success it caches the new guest's account and
 * password, then logs in with them through AccountManager using the same flags. Every failure goes
 * through fail. fail clears SdkConfig.loggingIn, hides an SDK screen's overlay on the UI thread,
 * and then shows either the login dialog or a message box. In the message-box case it can also
 * tell the game the login failed.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the /guest reply: caches the new guest's account and password, then logs in with them.
 */
public class GuestLoginCallback implements HttpClient.HttpCallback {
    /**
     * The three flags and the activity are passed unchanged into the follow-up login.
     */
    public final AccountManager accountManager;
    public final boolean showLoginError;
    public final Activity activity;
    /**
     * Used only when showLoginError is false: tells the game callback about the failure.
     */
    public final boolean notifyFailure;

    public GuestLoginCallback(AccountManager accountManager, boolean showLoginError, Activity activity, boolean notifyFailure) {
        this.accountManager = accountManager;
        this.showLoginError = showLoginError;
        this.activity = activity;
        this.notifyFailure = notifyFailure;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            if (!obj.getBoolean("status")) {
                // The server's message is used when present; otherwise the localized guest-login
                // error is shown.
                fail(obj.optString("message", ActivityUtil.getLocalizedString(R.string.qc_guest_Login_error)));
                return;
            }
            JSONObject data = obj.getJSONObject("data");
            AccountInfo account = new AccountInfo();
            account.loginType = AccountInfo.LoginType.Guest;
            account.accountType = account.loginType;
            // A missing account or password throws here and ends in the generic error, before
            // anything is cached.
            account.accountName = data.getString("account");
            account.password = data.getString("password");
            // Cached before the login call, so the credentials are kept even if that login fails.
            CacheStore.put("com.privirix.qcabroadsdk.LoginCache", "guest_acct", account.accountName);
            CacheStore.put("com.privirix.qcabroadsdk.LoginCache", "guest_password", account.password);
            accountManager.loginWithAccount(activity, account, showLoginError, notifyFailure);
        } catch (JSONException e) {
            e.printStackTrace();
            fail(ActivityUtil.getLocalizedString(R.string.qc_guest_Login_error));
        }
    }

    @Override
    public void onError(int code, String msg, Exception e) {
        // 408 is HttpRequest's code for a timeout, so a timeout gets its own message and every
        // other failure gets the generic one.
        fail(ActivityUtil.getLocalizedString(code == 408 ? R.string.qc_err_connection_timeout : R.string.qc_guest_Login_error));
    }

    private void fail(final String msg) {
        // Cleared so the login screens accept another attempt.
        SdkConfig.loggingIn = false;
        // The HTTP callback may run on a pool thread, and view changes must run on the UI thread.
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Only SDK screens have the loading overlay; any other activity is left alone.
                if (activity instanceof QCBaseActivity) {
                    ((QCBaseActivity) activity).dismissLoading();
                }
            }
        });
        // With showLoginError, the error is shown inside the login dialog; otherwise a plain
        // message box is used.
        if (showLoginError) {
            accountManager.showLoginDialogAsync(activity, msg, true);
        } else {
            ActivityUtil.openMsgBox(msg, activity);
            if (notifyFailure) {
                CallbackHolder.getCallback().onLoginFail();
            }
        }
    }
}
