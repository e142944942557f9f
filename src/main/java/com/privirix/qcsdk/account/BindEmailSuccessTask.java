/*
 * Finishes an email bind. It stores the new account on the LoginManager, shows a success message
 * box, then records the converted account in CallbackHolder and reports it to the game callback.
 */
package com.privirix.qcsdk.account;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

public class BindEmailSuccessTask implements Runnable
{

    public final LoginManager manager;
    public final AccountInfo account;

    public BindEmailSuccessTask(LoginManager manager, AccountInfo account)
    {
        this.manager = manager;
        this.account = account;
    }

    @Override
    public void run()
    {
        // The account write is locked on the manager, the same lock TokenFetchCallback takes for
        // this field.
        synchronized (manager)
        {
            manager.account = account;
        }
        ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_msg_bind_email_success),2,true);
        // Both later calls read manager.account after the lock is released, so each converts
        // whatever account is stored at that moment.
        CallbackHolder.setAccount(manager.toSdkAccount(manager.account));
        CallbackHolder.getCallback().onBindAccountSuccess(manager.toSdkAccount(manager.account));
    }
}
