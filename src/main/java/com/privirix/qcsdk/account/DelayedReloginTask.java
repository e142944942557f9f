/*
 * Fires 250 ms after LogoutAndRelogin and posts OpenServiceChatTask through the token callback's
 * activity, which was captured before finishAll.
 */
package com.privirix.qcsdk.account;

public class DelayedReloginTask implements Runnable {
    public final LogoutAndRelogin logoutAndRelogin;

    public DelayedReloginTask(LogoutAndRelogin logoutAndRelogin) {
        this.logoutAndRelogin = logoutAndRelogin;
    }

    @Override
    public void run() {
        logoutAndRelogin.dialog.tokenCallback.activity.runOnUiThread(new OpenServiceChatTask(this));
    }
}
