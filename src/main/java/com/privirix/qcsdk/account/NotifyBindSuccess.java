/*
 * Final step of the bind chain, run on the UI thread. It stores the converted account in
 * CallbackHolder, then reports it through onBindAccountSuccess, calling toSdkAccount once for
 * each.
 */
package com.privirix.qcsdk.account;

public class NotifyBindSuccess implements Runnable {
    public final BindSuccessNotifier notifier;

    public NotifyBindSuccess(BindSuccessNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {
        LoginManager loginManager = notifier.task.callback.loginManager;
        CallbackHolder.setAccount(loginManager.toSdkAccount(loginManager.account));

        CallbackHolder.getCallback().onBindAccountSuccess(loginManager.toSdkAccount(loginManager.account));
    }
}
