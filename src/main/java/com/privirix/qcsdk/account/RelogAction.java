/*
 * Positive-button action of ChartServiceDialog. It resets the pending login, finishes all
 * activities and restarts login, then opens the response URL after 250 ms.
 */
package com.privirix.qcsdk.account;

import android.os.Handler;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.util.ActivityUtil;

public class RelogAction implements Runnable {
    public final ChartServiceDialog dialog;

    public RelogAction(ChartServiceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        LoginManager.instance.setLoginPending(false);
        ActivityUtil.finishAll();
        QCPlatform.getInstance().login(null);
        new Handler().postDelayed(new DelayedOpenUrlTask(this), 250L);
    }
}
