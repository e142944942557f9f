package com.privirix.qcsdk.account;

import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Passed to fetchToken after a bind, and moves the final notification onto the UI thread.
 */
public class BindSuccessNotifier implements Runnable {
    public final BindSuccessTask task;

    public BindSuccessNotifier(BindSuccessTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ActivityUtil.runOnUIThread(new NotifyBindSuccess(this));
    }
}
