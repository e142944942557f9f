/*
 * Refreshes the activity that started a bind, which it reaches through the ShowBindSuccessTask's
 * BindCallback. ShowBindSuccessTask queues it only for activities that are not a PhoneActivity.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;

import com.privirix.qcsdk.abroad.activity.QCBaseActivity;

public class ActivityRefreshTask implements Runnable {
    public final ShowBindSuccessTask showTask;

    public ActivityRefreshTask(ShowBindSuccessTask showTask) {
        this.showTask = showTask;
    }

    @Override
    public void run()
    {
        final Activity activity = showTask.callback.activity;
        // Any other activity type, or a null activity, is left untouched because instanceof is
        // false for both.
        if (activity instanceof QCBaseActivity) {
            ((QCBaseActivity) activity).refresh();
        }
    }
}
