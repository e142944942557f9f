/*
 * Runs on the UI thread after a successful bind. It marks the new account as no longer pending and
 * installs it in LoginManager, then shows a success box and fetches a token.
 */
package com.privirix.qcsdk.account;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

public class BindSuccessTask implements Runnable {
    public final AccountLoginCallback callback;
    public final AccountInfo account;

    public BindSuccessTask(AccountLoginCallback callback, AccountInfo account) {
        this.callback = callback;
        this.account = account;
    }

    @Override
    public void run() {
        account.bindPending = false;

        LoginManager loginManager = callback.loginManager;
        synchronized (loginManager) {
            // Locks on the manager, so other code that synchronizes on loginManager sees either
            // the old account or the new one as a whole.
            loginManager.account = account;
        }

        // bind type 3 is the e-mail binding
        ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(
                callback.bindType == 3 ?
                        R.string.qc_msg_bind_email_success :
                        R.string.qc_msg_bind_user_info_success
        ), 2, true, callback.activity);

        // BindSuccessNotifier goes to fetchToken and later posts NotifyBindSuccess, which
        // publishes this account to CallbackHolder.
        callback.loginManager.fetchToken(callback.activity, new BindSuccessNotifier(this), false, false, false);
    }
}
