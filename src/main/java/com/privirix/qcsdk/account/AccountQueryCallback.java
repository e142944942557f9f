/*
 * Turns the account-info query response into fields on the shared LoginManager.account and reports
 * every kind of failure to the user. onError splits on timeouts: a timeout arriving with code 200
 * or 408 is deferred to QueryFailureTask on the UI thread, and anything else is reported at once.
 * onSuccess treats four cases as failures: a null body, a false status, a missing data object and
 * any JSONException. Otherwise it copies the data fields into the account under a lock, then runs
 * onSuccessCallback. Every typed-error branch maps the account's current login type to a string
 * resource in the same way.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.account.AccountInfo.LoginType;
import com.privirix.qcsdk.util.ActivityUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the account-info query response. Every failure clears SdkConfig.loggingIn, then shows
 * either a dialog chosen by login type (isLogin and showTypedError) or a message box. onLoginFail
 * fires only on the message-box path, when isLogin and notifyLoginFail are both set. The success
 * path leaves loggingIn unchanged.
 */
public class AccountQueryCallback implements HttpClient.HttpCallback {
    /**
     * Its account supplies the login type for typed error dialogs and receives the parsed fields
     * on success.
     */
    public final LoginManager loginManager;
    /**
     * When false, a failure always uses the plain message box, useNewMsgBox is ignored and
     * onLoginFail is never sent.
     */
    public final boolean isLogin;
    /**
     * Takes effect only together with isLogin. A failure then opens the login dialog instead of a
     * message box, and onLoginFail is not sent on that path.
     */
    public final boolean showTypedError;
    public final Activity activity;
    /**
     * Checked only on the message-box path, so it has no effect when isLogin and showTypedError
     * are both set.
     */
    public final boolean notifyLoginFail;
    /**
     * May be null. It runs on the thread that delivered onSuccess, only after all account fields
     * have been written.
     */
    public final Runnable onSuccessCallback;

    public AccountQueryCallback(LoginManager loginManager, boolean isLogin, boolean showTypedError, Activity activity, boolean notifyLoginFail, Runnable onSuccessCallback) {
        this.loginManager = loginManager;
        this.isLogin = isLogin;
        this.showTypedError = showTypedError;
        this.activity = activity;
        this.notifyLoginFail = notifyLoginFail;
        this.onSuccessCallback = onSuccessCallback;
    }

    @Override
    public void onError(int code, String msg, Exception e) {
        // Cleared first, before any branch.
        SdkConfig.loggingIn = false;

        // The immediate path is taken unless both tests hold: the code is 200 or 408, and e is a
        // timeout. For example, 408 with SocketTimeoutException is deferred, 408 with any other
        // exception is shown now, and 500 with TimeoutException is also shown now.
        if ((code != 200 && code != 408) || !(e instanceof TimeoutException || e instanceof SocketTimeoutException)) {
            if (isLogin && showTypedError) {
                // The type read here is whatever the account holds now, which is the type from
                // before this query because nothing has been parsed yet.
                LoginType lt = loginManager.account.loginType;
                int errorRes;
                // Normal, Google and PhoneSMS share the generic login-failed text. Each social
                // type gets its own retry text. Any type not listed, including null, falls to the
                // guest error.
                if (lt == LoginType.Normal || lt == LoginType.Google) {
                    errorRes = R.string.qc_err_account_login_failed;
                } else if (lt == LoginType.GoogleGame) {
                    errorRes = R.string.qc_google_game_login_failed;
                } else if (lt == LoginType.Facebook) {
                    errorRes = R.string.qc_msg_fb_login_retry;
                } else if (lt == LoginType.Twitter) {
                    errorRes = R.string.qc_msg_twitter_login_retry;
                } else if (lt == LoginType.Amazon) {
                    errorRes = R.string.qc_msg_amazon_login_retry;
                } else if (lt == LoginType.PhoneSMS) {
                    errorRes = R.string.qc_err_account_login_failed;
                } else {
                    errorRes = R.string.qc_guest_Login_error;
                }
                String loginError = ActivityUtil.getLocalizedString(errorRes);
                AccountManager.instance.showLoginDialogAsync(activity, loginError, true);
            } else {
                // The HTTP code is appended in parentheses, so a code of 500 gives the
                // query-failed text followed by "(500)".
                String error = ActivityUtil.getLocalizedString(R.string.qc_err_query_user_info_failed) + "(" + code + ")";
                // For codes 0 and -1 with a message, the code is replaced by a reason found by
                // case-sensitive substring tests. "SSL" is checked first, so a message holding
                // both "SSL" and "host" gets the SSL text. Anything else gets the network-down
                // text.
                if ((code == 0 || code == -1) && !TextUtils.isEmpty(msg)) {
                    if (msg.contains("SSL")) {
                        error = ActivityUtil.getLocalizedString(R.string.qc_err_query_user_info_failed)
                                + "(" + ActivityUtil.getLocalizedString(R.string.qc_err_fb_share_ssl_fail) + ")";
                    } else if (msg.contains("host") || msg.contains("hostname")) {
                        error = ActivityUtil.getLocalizedString(R.string.qc_err_query_user_info_failed)
                                + "(" + ActivityUtil.getLocalizedString(R.string.qc_err_fb_share_host_lookup) + ")";
                    } else {
                        error = ActivityUtil.getLocalizedString(R.string.qc_err_query_user_info_failed)
                                + "(" + ActivityUtil.getLocalizedString(R.string.qc_err_giab_network_down) + ")";
                    }
                }

                // The useNewMsgBox switch applies to login queries only.
                if (isLogin && SdkConfig.useNewMsgBox) {
                    ActivityUtil.openMsgBox(error, 1, activity);
                } else {
                    ActivityUtil.openMsgBox(error, activity);
                }
                // This is the only place on this path that reports the failure to the game
                // callback.
                if (isLogin && notifyLoginFail) {
                    CallbackHolder.getCallback().onLoginFail();
                }
            }
            return;
        }

        // codes 200 and 408 with a timeout exception: shown from the UI thread
        ActivityUtil.runOnUIThread(new QueryFailureTask(this));
    }

    @Override
    public void onSuccess(String msg) {
        Log.i("queryAccountInfo", "onSuccess");
        // A null body counts as a failure, and no code or reason is appended to its message.
        if (msg == null) {
            SdkConfig.loggingIn = false;
            if (isLogin && showTypedError) {
                LoginType lt = loginManager.account.loginType;
                int errorRes;
                if (lt == LoginType.Normal || lt == LoginType.Google) {
                    errorRes = R.string.qc_err_account_login_failed;
                } else if (lt == LoginType.GoogleGame) {
                    errorRes = R.string.qc_google_game_login_failed;
                } else if (lt == LoginType.Facebook) {
                    errorRes = R.string.qc_msg_fb_login_retry;
                } else if (lt == LoginType.Twitter) {
                    errorRes = R.string.qc_msg_twitter_login_retry;
                } else if (lt == LoginType.Amazon) {
                    errorRes = R.string.qc_msg_amazon_login_retry;
                } else if (lt == LoginType.PhoneSMS) {
                    errorRes = R.string.qc_err_account_login_failed;
                } else {
                    errorRes = R.string.qc_guest_Login_error;
                }
                String loginError = ActivityUtil.getLocalizedString(errorRes);
                AccountManager.instance.showLoginDialogAsync(activity, loginError, true);
            } else {
                String error = ActivityUtil.getLocalizedString(R.string.qc_err_query_user_info_failed);
                if (isLogin && SdkConfig.useNewMsgBox) {
                    ActivityUtil.openMsgBox(error, 1, activity);
                } else {
                    ActivityUtil.openMsgBox(error, activity);
                }
                if (isLogin && notifyLoginFail) {
                    CallbackHolder.getCallback().onLoginFail();
                }
            }
            return;
        }

        try {
            // A body that is not a JSON object throws, and control goes to the catch block below.
            JSONObject resObj = new JSONObject(msg);

            // A missing or non-boolean "status" throws into the catch block before any flag is
            // tested.
            if (!resObj.getBoolean("status")) {
                SdkConfig.loggingIn = false;
                if (isLogin && showTypedError) {
                    LoginType lt = loginManager.account.loginType;
                    int errorRes;
                    if (lt == LoginType.Normal || lt == LoginType.Google) {
                        errorRes = R.string.qc_err_account_login_failed;
                    } else if (lt == LoginType.GoogleGame) {
                        errorRes = R.string.qc_google_game_login_failed;
                    } else if (lt == LoginType.Facebook) {
                        errorRes = R.string.qc_msg_fb_login_retry;
                    } else if (lt == LoginType.Twitter) {
                        errorRes = R.string.qc_msg_twitter_login_retry;
                    } else if (lt == LoginType.Amazon) {
                        errorRes = R.string.qc_msg_amazon_login_retry;
                    } else if (lt == LoginType.PhoneSMS) {
                        errorRes = R.string.qc_err_account_login_failed;
                    } else {
                        errorRes = R.string.qc_guest_Login_error;
                    }
                    String loginError = ActivityUtil.getLocalizedString(errorRes);
                    AccountManager.instance.showLoginDialogAsync(activity, loginError, true);
                } else {
                    if (isLogin && SdkConfig.useNewMsgBox) {
                        // If "message" is absent, getString throws into the catch block. That
                        // block shows the exception text instead, and loggingIn is already false.
                        ActivityUtil.openMsgBox(resObj.getString("message"), 1, activity);
                    } else {
                        ActivityUtil.openMsgBox(resObj.getString("message"), activity);
                    }
                    if (isLogin && notifyLoginFail) {
                        CallbackHolder.getCallback().onLoginFail();
                    }
                }
                return;
            }

            // optJSONObject returns null both when "data" is absent and when it is not an object.
            JSONObject data = resObj.optJSONObject("data");

            if (data == null) {
                SdkConfig.loggingIn = false;
                if (isLogin && showTypedError) {
                    LoginType lt = loginManager.account.loginType;
                    int errorRes;
                    if (lt == LoginType.Normal || lt == LoginType.Google) {
                        errorRes = R.string.qc_err_account_login_failed;
                    } else if (lt == LoginType.GoogleGame) {
                        errorRes = R.string.qc_google_game_login_failed;
                    } else if (lt == LoginType.Facebook) {
                        errorRes = R.string.qc_msg_fb_login_retry;
                    } else if (lt == LoginType.Twitter) {
                        errorRes = R.string.qc_msg_twitter_login_retry;
                    } else if (lt == LoginType.Amazon) {
                        errorRes = R.string.qc_msg_amazon_login_retry;
                    } else if (lt == LoginType.PhoneSMS) {
                        errorRes = R.string.qc_err_account_login_failed;
                    } else {
                        errorRes = R.string.qc_guest_Login_error;
                    }
                    String loginError = ActivityUtil.getLocalizedString(errorRes);
                    AccountManager.instance.showLoginDialogAsync(activity, loginError, true);
                } else {
                    if (isLogin && SdkConfig.useNewMsgBox) {
                        ActivityUtil.openMsgBox("Account data is null", 1, activity);
                    } else {
                        ActivityUtil.openMsgBox("Account data is null", activity);
                    }
                    if (isLogin && notifyLoginFail) {
                        CallbackHolder.getCallback().onLoginFail();
                    }
                }
                return;
            }

            // Optional fields fall back to an empty string or false, so a sparse data object still
            // succeeds.
            String email = data.optString("email", "");
            String phone = data.optString("phone", "");
            // "type" is the one required field: if it is missing, the catch block runs and nothing
            // is written to the account.
            String accountTypeName = data.getString("type");
            // With no default given, a missing login_type yields an empty string rather than
            // throwing.
            String loginTypeName = data.optString("login_type");
            String uid = data.optString("user_id", "");
            String googleName = data.optString("google_name", "");
            String amazonName = data.optString("amazon_name", "");
            String facebookName = data.optString("facebook_name", "");
            String twitterName = data.optString("twitter_name", "");
            boolean privirix = data.optBoolean("privirix", false);
            boolean google = data.optBoolean("google", false);
            boolean amazon = data.optBoolean("amazon", false);
            boolean facebook = data.optBoolean("facebook", false);
            boolean twitter = data.optBoolean("twitter", false);
            // Written to global config before the account fields, so it holds the server's value,
            // or an empty string, even for a query that is not a login.
            SdkConfig.disableUrl = data.optString("disable_url", "");

            LoginType accountType = AccountInfo.parseType(accountTypeName);
            LoginType loginType = AccountInfo.parseType(loginTypeName);

            // Locks this callback object, while BindSuccessTask locks loginManager when it
            // replaces the account. acc is read once, so every write below goes to the same
            // AccountInfo.
            synchronized (this) {
                AccountInfo acc = loginManager.account;
                acc.accountTypeName = accountTypeName;
                acc.loginTypeName = loginTypeName;
                acc.userId = uid;
                acc.accountType = accountType;
                // A login type that parses to None keeps the type the account already had, while
                // accountType is always overwritten.
                if (loginType != LoginType.None) {
                    acc.loginType = loginType;
                }
                acc.email = email;
                acc.phone = phone;
                acc.privirixEnabled = privirix;
                acc.googleEnabled = google;
                acc.amazonEnabled = amazon;
                acc.facebookEnabled = facebook;
                acc.twitterEnabled = twitter;
                acc.googleName = googleName;
                acc.amazonName = amazonName;
                acc.facebookName = facebookName;
                acc.twitterName = twitterName;
            }

            // Runs only after every account field is written, so the callback sees the complete
            // update.
            if (onSuccessCallback != null) {
                onSuccessCallback.run();
            }
        } catch (JSONException e) {
            // Any JSON failure above lands here, including a missing "type", and the exception's
            // own text is shown on the message-box path.
            e.printStackTrace();
            SdkConfig.loggingIn = false;
            if (isLogin && showTypedError) {
                LoginType lt = loginManager.account.loginType;
                int errorRes;
                if (lt == LoginType.Normal || lt == LoginType.Google) {
                    errorRes = R.string.qc_err_account_login_failed;
                } else if (lt == LoginType.GoogleGame) {
                    errorRes = R.string.qc_google_game_login_failed;
                } else if (lt == LoginType.Facebook) {
                    errorRes = R.string.qc_msg_fb_login_retry;
                } else if (lt == LoginType.Twitter) {
                    errorRes = R.string.qc_msg_twitter_login_retry;
                } else if (lt == LoginType.Amazon) {
                    errorRes = R.string.qc_msg_amazon_login_retry;
                } else if (lt == LoginType.PhoneSMS) {
                    errorRes = R.string.qc_err_account_login_failed;
                } else {
                    errorRes = R.string.qc_guest_Login_error;
                }
                String loginError = ActivityUtil.getLocalizedString(errorRes);
                AccountManager.instance.showLoginDialogAsync(activity, loginError, true);
            } else {
                if (isLogin && SdkConfig.useNewMsgBox) {
                    // Shows the parser's own message, for example the text naming a missing key.
                    ActivityUtil.openMsgBox(e.getLocalizedMessage(), 1, activity);
                } else {
                    ActivityUtil.openMsgBox(e.getLocalizedMessage(), activity);
                }
                if (isLogin && notifyLoginFail) {
                    CallbackHolder.getCallback().onLoginFail();
                }
            }
        }
    }
}
