/*
 * Reacts on the UI thread to a token fetch that timed out. TokenFetchCallback.onError queues it
 * for status 200 or 408 when the exception is a timeout. Login flows reopen the login dialog with
 * a message chosen by login type. Other flows show a connection-timeout box and may report
 * onLoginFail.
 */
package com.privirix.qcsdk.account;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

public class FetchTokenTimeoutTask implements Runnable
{
    public final TokenFetchCallback callback;

    public FetchTokenTimeoutTask(TokenFetchCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        // fromLogin was fixed when the TokenFetchCallback was built, and it chooses between
        // reopening the login dialog and showing a message box.
        if (callback.fromLogin)
        {
            //切换显示登录窗口
            String str = null;
            AccountInfo.LoginType loginType = callback.accountInfo.loginType;
            // Normal, Google and PhoneSMS share the generic login-failed text, and each other
            // listed social type gets its own retry text. Any type not listed, None included,
            // falls to the guest error text.
            if (loginType == AccountInfo.LoginType.Normal || loginType == AccountInfo.LoginType.Google)
            {
                str = ActivityUtil.getLocalizedString(R.string.qc_err_account_login_failed);
            } else if (loginType == AccountInfo.LoginType.GoogleGame)
            {
                str = ActivityUtil.getLocalizedString(R.string.qc_google_game_login_failed);
            } else if (loginType == AccountInfo.LoginType.Facebook)
            {
                str = ActivityUtil.getLocalizedString(R.string.qc_msg_fb_login_retry);
            } else if (loginType == AccountInfo.LoginType.Twitter)
            {
                str = ActivityUtil.getLocalizedString(R.string.qc_msg_twitter_login_retry);
            } else if (loginType == AccountInfo.LoginType.Amazon)
            {
                str = ActivityUtil.getLocalizedString(R.string.qc_msg_amazon_login_retry);
            } else if (loginType == AccountInfo.LoginType.PhoneSMS)
            {
                str = ActivityUtil.getLocalizedString(R.string.qc_err_account_login_failed);
            } else
            {
                str = ActivityUtil.getLocalizedString(R.string.qc_guest_Login_error);
            }
            // The last argument here is false, while the failure paths in TokenFetchCallback pass
            // true for the same dialog call.
            AccountManager.instance.showLoginDialogAsync(callback.activity, str, false);
        } else
        {
            // useNewMsgBox only selects the openMsgBox overload that takes an extra numeric
            // argument; the timeout text is the same either way.
            if (SdkConfig.useNewMsgBox)
            {
                ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_err_connection_timeout), 1, callback.activity);
            } else
            {
                ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_err_connection_timeout), callback.activity);
            }
            // The game hears of the timeout only when notifyOnFail was requested. The login branch
            // above never calls onLoginFail.
            if (callback.notifyOnFail)
            {
                CallbackHolder.getCallback().onLoginFail();
            }
        }
    }
}
