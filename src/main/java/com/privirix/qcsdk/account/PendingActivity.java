package com.privirix.qcsdk.account;

import android.app.Activity;

/**
 * The SDK screen that was open when a change arrived, for the task that redraws it.
 */
public class PendingActivity {
    public final Activity activity;

    public PendingActivity(Activity activity) {
        this.activity = activity;
    }
}
