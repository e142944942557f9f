/*
 * Applies a pending language switch to the activity held by a PendingActivity. It refreshes a
 * QCBaseActivity, reapplies the app language when the qc_language_change preference is non-empty,
 * then shows a toast.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

public class LanguageChangeTask implements Runnable {
    public final PendingActivity holder;

    public LanguageChangeTask(PendingActivity holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        Activity activity = holder.activity;
        // The refresh runs before the language is reapplied, and it is skipped for activities that
        // are not a QCBaseActivity.
        if (activity instanceof QCBaseActivity) {
            ((QCBaseActivity)activity).refresh();
        }
        // A missing key reads as the empty default, and any empty value skips the language change
        // entirely.
        String languageCode = PreferenceManager.getDefaultSharedPreferences(ActivityUtil.getAppContext()).getString("qc_language_change", "");
        if (!TextUtils.isEmpty(languageCode)) {
            // The language applied comes from AppLanguageUtils.getAppLanguage, not from the stored
            // preference text, which serves only as an on or off signal.
            AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), AppLanguageUtils.getAppLanguage(ActivityUtil.getAppContext()));
        }

        ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_msg_amazon_login_retry));
    }
}
