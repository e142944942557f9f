/*
 * Listens for the end of an unbind and queues HideUnbindProgressTask, which clears the loading
 * state in the activity captured here.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;

import com.privirix.qcsdk.util.ActivityUtil;

public class UnbindCallback implements AccountManager.BindListener
{
    public final LoginManager loginManager;
    public final Activity activity;
    public final AccountInfo.LoginType loginType;

    public UnbindCallback(LoginManager loginManager, Activity activity, AccountInfo.LoginType loginType)
    {
        this.loginManager = loginManager;
        this.activity = activity;
        this.loginType = loginType;
    }

    /**
     * No success or failure value is passed in, so the only reaction is hiding the progress views
     * on the UI thread.
     */
    public void onUnbindFinished()
    {
        ActivityUtil.runOnUIThread(new HideUnbindProgressTask(this));
    }
}
