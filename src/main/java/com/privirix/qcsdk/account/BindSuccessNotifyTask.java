/*
 * ShowBindSuccessTask passes this task to fetchToken. When it runs, it queues a
 * BindSuccessCallbackTask, which reads the manager's account only at that later point.
 */
package com.privirix.qcsdk.account;

import com.privirix.qcsdk.util.ActivityUtil;

public class BindSuccessNotifyTask implements Runnable
{
    public final ShowBindSuccessTask showTask;

    public BindSuccessNotifyTask(ShowBindSuccessTask showTask)
    {
        this.showTask = showTask;
    }

    @Override
    public void run()
    {
        ActivityUtil.runOnUIThread(new BindSuccessCallbackTask(this));
    }
}
