/*
 * Receives the outcome of an account bind or login flow and hands each one to a task posted to the
 * UI thread. Cancelling posts ShowLoginActivityTask, which only dismisses loading. Success posts
 * BindSuccessTask with the new account, and that task reads bindType to pick its message.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;

import com.privirix.qcsdk.util.ActivityUtil;

public class AccountLoginCallback implements AccountManager.AccountListener {
    public final LoginManager loginManager;
    public final int bindType;
    public final Activity activity;

    public AccountLoginCallback(LoginManager loginManager, int bindType, Activity activity) {
        this.loginManager = loginManager;
        this.bindType = bindType;
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        ActivityUtil.runOnUIThread(new ShowLoginActivityTask(this));
    }

    @Override
    public void onLoginSuccess(AccountInfo account) {
        ActivityUtil.runOnUIThread(new BindSuccessTask(this, account));
    }
}
