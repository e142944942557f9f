/*
 * Opens the url field of the dialog's data object with a VIEW intent started from the token
 * callback's activity.
 */
package com.privirix.qcsdk.account;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenUrlRunnable implements Runnable {
    public final DelayedOpenUrlTask task;

    public OpenUrlRunnable(DelayedOpenUrlTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        JSONObject data = task.relogAction.dialog.data;
        // A null data object only logs. A missing url raises JSONException, and any other
        // Exception, such as startActivity finding no handler, is caught and printed as well, so
        // none escapes this runnable.
        if (data != null) {
            try {
                String url = data.getString("url");
                Intent i = new Intent("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                i.setData(content_url);
                task.relogAction.dialog.tokenCallback.activity.startActivity(i);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(" 423 err code：", "data null");
        }
    }
}
