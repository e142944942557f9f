/*
 * Clears the loading state after a bind is cancelled. For a BindOhtersActivity it also redraws the
 * bind views. For a PhoneActivity it only hides progress, and any other activity is left as it is.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;
import android.view.View;

import com.privirix.qcsdk.abroad.activity.BindOhtersActivity;
import com.privirix.qcsdk.abroad.activity.PhoneActivity;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;

public class HideBindProgressTask implements Runnable
{
    public final BindCallback callback;

    public HideBindProgressTask(BindCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        Activity activity = callback.activity;
        if(activity instanceof BindOhtersActivity)
        {
            BindOhtersActivity bindOhtersActivity = (BindOhtersActivity)activity;
            // The bind views are redrawn before the progress layout is hidden, so they show the
            // unchanged bind state once loading ends.
            bindOhtersActivity.updateBindViews();
            // loadingStartTime is static and shared by every QCBaseActivity.
            QCBaseActivity.loadingStartTime = 0;
            bindOhtersActivity.progressLayout.setVisibility(View.GONE);
        }
        else if(activity instanceof PhoneActivity)
        {
            PhoneActivity phoneActivity = (PhoneActivity)activity;
            // This is the same shared-timer reset as in the first branch; it is cleared whichever
            // of the two activity types ends the loading.
            QCBaseActivity.loadingStartTime = 0;
            phoneActivity.progressLayout.setVisibility(View.GONE);
        }
    }
}
