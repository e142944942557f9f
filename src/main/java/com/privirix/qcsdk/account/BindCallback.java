/*
 * Receives the outcome of an account bind and moves all UI work onto the UI thread. A cancel hides
 * the progress views through HideBindProgressTask, and a success shows the result through
 * ShowBindSuccessTask.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;

import com.privirix.qcsdk.util.ActivityUtil;

public class BindCallback implements AccountManager.AccountListener
{
    public final LoginManager loginManager;
    public final Activity activity;
    public final AccountInfo accountInfo;

    public BindCallback(LoginManager loginManager, Activity activity, AccountInfo accountInfo)
    {
        this.loginManager = loginManager;
        this.activity = activity;
        this.accountInfo = accountInfo;
    }

    @Override
    public void onCancel()
    {
        ActivityUtil.runOnUIThread(new HideBindProgressTask(this));
    }

    @Override
    public void onLoginSuccess(AccountInfo accountInfo)
    {
        // The success task reads the AccountInfo given to the constructor, not the one passed to
        // this method.
        ActivityUtil.runOnUIThread(new ShowBindSuccessTask(this));
    }
}
