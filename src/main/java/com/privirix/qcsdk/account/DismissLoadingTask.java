/*
 * Hides the loading view of the LoginResponseHandler's activity when it is a QCBaseActivity; any
 * other activity is left untouched.
 */
package com.privirix.qcsdk.account;

import com.privirix.qcsdk.abroad.activity.QCBaseActivity;

public class DismissLoadingTask implements Runnable {

    public final LoginResponseHandler handler;

    public DismissLoadingTask(LoginResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (handler.activity instanceof QCBaseActivity) {
            ((QCBaseActivity) handler.activity).dismissLoading();
        }
    }
}
