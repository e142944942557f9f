package com.privirix.qcsdk.account;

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
        CallbackHolder.getCallback().onBindAccountSuccess(notifyTask.showTask.callback.loginManager.toSdkAccount(notifyTask.showTask.callback.loginManager.account));
    }
}
