/*
 * Finishes a successful unbind on the activity that started it. BindOhtersActivity is told
 * directly, while UnBindPhoneActivity gets its code countdown reset; then loading is hidden, a
 * cancelable success dialog is shown and a token is fetched through the callback's LoginManager.
 * When that fetch reports back, an UnBindPhoneActivity still open is closed with RESULT_OK.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;
import android.view.View;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.BindOhtersActivity;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.abroad.activity.UnBindPhoneActivity;
import com.privirix.qcsdk.util.ActivityUtil;

public class UnbindSuccessTask implements Runnable {

    public final UnbindCallback callback;

    public UnbindSuccessTask(UnbindCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.activity instanceof BindOhtersActivity) {
            ((BindOhtersActivity) callback.activity).onUnbindSuccess();
        } else if (callback.activity instanceof UnBindPhoneActivity) {
            QCBaseActivity unbindActivity = (UnBindPhoneActivity) callback.activity;
            // Reset the verification code countdown and hide it
            QCBaseActivity.countdownStartTime = 0L;
            unbindActivity.countdownView.setVisibility(View.GONE);
        }
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback.activity instanceof QCBaseActivity) {
                    ((QCBaseActivity) callback.activity).dismissLoading();
                }
            }
        });
        String msg = ActivityUtil.getLocalizedString(R.string.qc_err_unbind_account_success);
        // false shows the dialog on the current thread instead of posting it.
        AccountManager.instance.showDialogOnUi(callback.activity, msg, true, false);

        // When the re-login completes, UnBindPhoneActivity is closed with RESULT_OK.
        callback.loginManager.fetchToken(callback.activity, new Runnable() {
            @Override
            public void run() {
                ActivityUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Activities already finishing are left alone, and other activity types
                        // are never closed here.
                        if ((callback.activity instanceof UnBindPhoneActivity) && !callback.activity.isFinishing()) {
                            callback.activity.setResult(Activity.RESULT_OK);
                            ActivityUtil.finish(callback.activity);
                        }
                    }
                });
            }
        }, false, false, false);
    }

}
