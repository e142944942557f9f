/*
 * Fires after RelogAction's 250 ms delay and posts OpenUrlRunnable through the token callback's
 * activity, which was captured before finishAll.
 */
package com.privirix.qcsdk.account;

public class DelayedOpenUrlTask implements Runnable {
    public final RelogAction relogAction;

    public DelayedOpenUrlTask(RelogAction relogAction) {
        this.relogAction = relogAction;
    }

    @Override
    public void run() {
        relogAction.dialog.tokenCallback.activity.runOnUiThread(new OpenUrlRunnable(this));
    }
}
