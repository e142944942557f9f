/*
 * Reports a timed-out login for a LoginResponseHandler, reading the activity, account and flags
 * from it.
 */
package com.privirix.qcsdk.account;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

public class LoginTimeoutTask implements Runnable {

    public final LoginResponseHandler handler;

    public LoginTimeoutTask(LoginResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (handler.showDialog) {
            // With showDialog set, a login dialog is shown on the current thread: Normal logins
            // get the account-failure text and any other login type the guest error. Otherwise a
            // timeout box appears and, if notifyFailure is set, onLoginFail fires.
            String str = ActivityUtil.getLocalizedString(
                    handler.account.loginType == AccountInfo.LoginType.Normal ? R.string.qc_err_account_login_failed : R.string.qc_guest_Login_error);
            handler.accountManager.showLoginDialogAsync(handler.activity, str, false);
        } else {
            ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_err_connection_timeout), handler.activity);
            if (handler.notifyFailure) {
                CallbackHolder.getCallback().onLoginFail();
            }
        }
    }
}
