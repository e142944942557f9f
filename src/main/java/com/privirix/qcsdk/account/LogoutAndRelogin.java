package com.privirix.qcsdk.account;

import android.os.Handler;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.util.ActivityUtil;

public class LogoutAndRelogin implements Runnable {
    public final ChartServiceDialog dialog;

    public LogoutAndRelogin(ChartServiceDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Order: clear the login-pending flag, finish all activities, start a fresh login, then open the
     * service chat after a delay. The Handler uses the current thread's Looper, so this must run
     * on a thread that has one.
     */
    @Override
    public void run() {
        LoginManager.instance.setLoginPending(false);
        ActivityUtil.finishAll();
        QCPlatform.getInstance().login(null);
        new Handler().postDelayed(new DelayedReloginTask(this), 250L);
    }
}
