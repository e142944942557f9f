/*
 * Reports a timed-out account query on the UI thread, using the flags of the owning callback. With
 * isLogin and showTypedError set, it opens the login dialog with a message chosen by login type.
 * Otherwise it shows a connection-timeout message box, and also sends onLoginFail when isLogin and
 * notifyLoginFail are set.
 */
package com.privirix.qcsdk.account;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.account.AccountInfo.LoginType;
import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Posted from AccountQueryCallback.onError on timeouts; loggingIn has already been cleared
 * there.
 */
public class QueryFailureTask implements Runnable {
    public final AccountQueryCallback callback;

    public QueryFailureTask(AccountQueryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.isLogin && callback.showTypedError) {
            LoginType lt = callback.loginManager.account.loginType;
            int errorRes;
            // Same mapping as AccountQueryCallback: for example, Facebook gets the Facebook retry
            // text, and a type not listed here, or null, gets the guest error.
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
            String msg = ActivityUtil.getLocalizedString(errorRes);
            // Passes false as the last argument, whereas every immediate failure path in
            // AccountQueryCallback passes true.
            AccountManager.instance.showLoginDialogAsync(callback.activity, msg, false);
        } else {
            if (callback.isLogin && SdkConfig.useNewMsgBox) {
                // The fixed timeout text replaces the code-based message built in onError's
                // immediate path, so no HTTP code is shown.
                ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_err_connection_timeout), 1, callback.activity);
            } else {
                ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_err_connection_timeout), callback.activity);
            }
            if (callback.isLogin && callback.notifyLoginFail) {
                CallbackHolder.getCallback().onLoginFail();
            }
        }
    }
}
