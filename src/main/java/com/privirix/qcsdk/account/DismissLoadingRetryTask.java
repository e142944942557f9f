/*
 * Runnable that hides the loading view of the handler's activity, doing nothing unless that
 * activity is a QCBaseActivity.
 */
package com.privirix.qcsdk.account;

import com.privirix.qcsdk.abroad.activity.QCBaseActivity;

public class DismissLoadingRetryTask implements Runnable {

    public final LoginResponseHandler handler;

    public DismissLoadingRetryTask(LoginResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (handler.activity instanceof QCBaseActivity) {
            ((QCBaseActivity) handler.activity).dismissLoading();
        }
    }
}
