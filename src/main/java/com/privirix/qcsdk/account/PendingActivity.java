package com.privirix.qcsdk.account;

import android.app.Activity;

/**
 * The SDK screen that started a Login with Amazon sign-in, for the task that redraws it when the
 * sign-in failed or was cancelled.
 */
public class PendingActivity {
    public final Activity activity;

    public PendingActivity(Activity activity) {
        this.activity = activity;
    }
}
