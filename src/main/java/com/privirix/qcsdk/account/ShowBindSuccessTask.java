/*
 * Shows a successful bind on the UI. It updates and unblocks the binding activity, shows a success
 * message, then starts a token fetch whose BindSuccessNotifyTask later reports the bind to the
 * game. BindCallback.onLoginSuccess queues it, and it queues ActivityRefreshTask for activities
 * that are not a PhoneActivity.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;
import android.view.View;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.BindOhtersActivity;
import com.privirix.qcsdk.abroad.activity.PhoneActivity;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

public class ShowBindSuccessTask implements Runnable
{
    public final BindCallback callback;

    public ShowBindSuccessTask(BindCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        final Activity activity = callback.activity;
        if(activity instanceof BindOhtersActivity)
        {
            BindOhtersActivity bindOhtersActivity = (BindOhtersActivity)activity;
            // The displayed bind info comes from the AccountInfo that BindCallback captured when
            // it was created.
            bindOhtersActivity.setBindInfo(true, callback.accountInfo.userName, callback.accountInfo.displayName);
            bindOhtersActivity.updateBindViews();
            // The static timer is reset before the view is hidden.
            QCBaseActivity.loadingStartTime = 0;
            bindOhtersActivity.progressLayout.setVisibility(View.GONE);
        }
        else if(activity instanceof PhoneActivity)
        {
            PhoneActivity phoneActivity = (PhoneActivity)activity;
            QCBaseActivity.loadingStartTime = 0;
            phoneActivity.progressLayout.setVisibility(View.GONE);
        }
        String successTitle = ActivityUtil.getLocalizedString(R.string.qc_msg_bind_user_info_success);
        // A PhoneActivity gets a message box. Every other activity is refreshed and shown a dialog
        // through AccountManager, even one that matched neither branch above.
        if (callback.activity instanceof PhoneActivity) {
            ActivityUtil.openMsgBox(successTitle,2,true,callback.activity);
        } else  {
            ActivityUtil.runOnUIThread(new ActivityRefreshTask(this));
            AccountManager.instance.showDialogOnUi(callback.activity, successTitle, true, false);
        }
        // fetchToken runs for every activity type. Its three false flags fill the isLogin,
        // fromLogin and notifyOnFail positions that TokenFetchCallback uses, so this fetch counts
        // neither as a login nor as a login-screen request.
        callback.loginManager.fetchToken(callback.activity, new BindSuccessNotifyTask(this), false, false, false);
    }
}
