package com.privirix.qcsdk.account;

import android.app.Activity;

import com.privirix.qcsdk.abroad.activity.QCBaseActivity;

/**
 * Ends a Play Games sign-in that cannot start: hides the activity's loading indicator.
 */
public class SignInRunnable implements Runnable {
    public final GooglePlayGamesManager manager;
    public final Activity activity;

    public SignInRunnable(GooglePlayGamesManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity instanceof QCBaseActivity) {
            ((QCBaseActivity) activity).dismissLoading();
        }
    }
}
