/*
 * Ends the loading state once an unbind finishes; UnbindCallback.onUnbindFinished queues it. It
 * resets the shared loading timer and hides progressLayout for a BindOhtersActivity or an
 * UnBindPhoneActivity, and it does nothing for other activities.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;
import android.view.View;

import com.privirix.qcsdk.abroad.activity.BindOhtersActivity;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.abroad.activity.UnBindPhoneActivity;

public class HideUnbindProgressTask implements Runnable
{
    public final UnbindCallback callback;

    public HideUnbindProgressTask(UnbindCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        // The activity is the one UnbindCallback captured when the unbind started, not the one
        // currently in front.
        Activity activity = callback.activity;
        if(activity instanceof BindOhtersActivity)
        {
            // Unlike the bind paths, this branch makes no updateBindViews or setBindInfo call, so
            // the bind views keep what they showed before.
            BindOhtersActivity bindOhtersActivity = (BindOhtersActivity)activity;
            // The static loadingStartTime is reset for both matching activity types.
            QCBaseActivity.loadingStartTime = 0;
            bindOhtersActivity.progressLayout.setVisibility(View.GONE);
        }
        else if(activity instanceof UnBindPhoneActivity)
        {
            UnBindPhoneActivity unbindPhoneActivity = (UnBindPhoneActivity)activity;
            QCBaseActivity.loadingStartTime = 0;
            unbindPhoneActivity.progressLayout.setVisibility(View.GONE);
        }
    }
}
