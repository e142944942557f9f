package com.privirix.qcsdk.account;

import android.app.Activity;

import com.privirix.qcsdk.util.ActivityUtil;

import org.json.JSONObject;

/**
 * Ends a login once the game token and the account info are in: remembers the login type, hands
 * the account to the game and closes the SDK screens.
 */
public class TokenLoginCallback implements Runnable {
    public final LoginManager loginManager;
    public final AccountInfo account;
    public final Activity activity;

    public TokenLoginCallback(LoginManager loginManager, AccountInfo account, Activity activity) {
        this.loginManager = loginManager;
        this.account = account;
        this.activity = activity;
    }

    @Override
    public void run() {
        SdkConfig.loggingIn = false;
        CacheStore.put("com.privirix.qcabroadsdk.LoginCache", "last_login_type", account.loginTypeName);
        final JSONObject info = loginManager.toSdkAccount(account);
        CallbackHolder.setAccount(info);
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ActivityUtil.finishAll();
                CallbackHolder.getCallback().onLoginSuccess(info);
            }
        });
    }
}
