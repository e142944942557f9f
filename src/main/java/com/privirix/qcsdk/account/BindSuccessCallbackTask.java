package com.privirix.qcsdk.account;

import com.privirix.qcsdk.abroad.QCSDKCallback;

/**
 * Reports the bind to the game using the manager's account as read when this runs, not when
 * the task was created.
 */
public class BindSuccessCallbackTask implements Runnable
{

    public final BindSuccessNotifyTask notifyTask;

    public BindSuccessCallbackTask(BindSuccessNotifyTask notifyTask)
    {
        this.notifyTask = notifyTask;
    }

    @Override
    public void run()
    {
        QCSDKCallback callback = CallbackHolder.getCallback();
        callback.onBindAccountSuccess(notifyTask.showTask.callback.loginManager.toSdkAccount(notifyTask.showTask.callback.loginManager.account));
    }
}
