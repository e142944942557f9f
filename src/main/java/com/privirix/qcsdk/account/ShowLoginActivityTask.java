/*
 * Runs on the UI thread when the login flow is cancelled, and only dismisses loading when the
 * callback's activity is a QCBaseActivity; otherwise it does nothing.
 */
package com.privirix.qcsdk.account;

import com.privirix.qcsdk.abroad.activity.QCBaseActivity;

public class ShowLoginActivityTask implements Runnable {
    public final AccountLoginCallback callback;

    public ShowLoginActivityTask(AccountLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.activity instanceof QCBaseActivity) {
            ((QCBaseActivity) callback.activity).dismissLoading();
        }
    }
}
