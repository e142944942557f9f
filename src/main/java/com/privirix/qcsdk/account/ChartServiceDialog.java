/*
 * Shows the two-button dialog for the title and message taken from a token response. Both buttons
 * clear the login-pending flag, finish all activities and start a new login. The positive button
 * (RelogAction) then opens data's url after 250 ms. The negative button (LogoutAndRelogin) opens a
 * service chat instead.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONObject;

public class ChartServiceDialog implements Runnable {
    public final TokenFetchCallback tokenCallback;
    public final String title;
    public final String message;
    /**
     * May be null; OpenUrlRunnable then only logs an error instead of opening anything.
     */
    public final JSONObject data;

    public ChartServiceDialog(TokenFetchCallback tokenCallback, String title, String message, JSONObject data) {
        this.tokenCallback = tokenCallback;
        this.title = title;
        this.message = message;
        this.data = data;
    }

    @Override
    public void run() {
        // The loading indicator is hidden on the current activity first, falling back to the token
        // callback's activity. Nothing is hidden when fromLogin is set.
        if (!tokenCallback.fromLogin) {
            Activity currentActivity = ActivityUtil.getCurrentActivity();
            // Only the first QCBaseActivity found is dismissed: the token callback's activity is
            // tried only when the current activity is not one.
            if (currentActivity instanceof QCBaseActivity) {
                ((QCBaseActivity) currentActivity).dismissLoading();
            } else if (tokenCallback.activity instanceof QCBaseActivity) {
                ((QCBaseActivity) tokenCallback.activity).dismissLoading();
            }
        }

        // The dialog is always attached to tokenCallback.activity, even when the loading indicator
        // was dismissed on a different current activity.
        ConfirmDialog.create(tokenCallback.activity, title, message)
                .setPositiveButton(ActivityUtil.getLocalizedString(R.string.qc_btn_repay), new RelogAction(this))
                .setNegativeButton(ActivityUtil.getLocalizedString(R.string.qc_btn_chart_service), new LogoutAndRelogin(this))
                .show();
    }
}
