/*
 * Opens a service chat for the negative button of ChartServiceDialog. It takes the first channel
 * enabled in SdkConfig, in this order: useAiHelp, then useQiyu, then a chart URL opened in a VIEW
 * intent. When none applies it only logs.
 */
package com.privirix.qcsdk.account;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.abroad.QCPlatform;

public class OpenServiceChatTask implements Runnable {
    public final DelayedReloginTask task;

    public OpenServiceChatTask(DelayedReloginTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (SdkConfig.useAiHelp) {
            QCPlatform.getInstance().openServiceChat("aihelp");
        } else if (SdkConfig.useQiyu) {
            QCPlatform.getInstance().openServiceChat("qiyu");
        } else if (SdkConfig.chartUrlEnabled && !TextUtils.isEmpty(SdkConfig.chartUrl)) {
            final String chartUrl = SdkConfig.chartUrl;

            Intent i = new Intent("android.intent.action.VIEW");
            Uri content_url = Uri.parse(chartUrl);
            i.setData(content_url);
            task.logoutAndRelogin.dialog.tokenCallback.activity.startActivity(i);
        } else {
            Log.e(" 423 err code：", "no chart service");
        }
    }
}
