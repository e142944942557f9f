/*
 * Handles the server's answer to a social-account bind request and reports it to the caller's
 * listener and to the user. onError always cancels the listener first and then shows one dialog,
 * either a timeout text or a bind-failed text. onSuccess parses the JSON body. When status is true
 * it caches any access_token and expires_in under the login cache and reports success with the
 * loginInfo given at construction. A false status, a null body or unparsable JSON shows a dialog
 * and then cancels the listener.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountResponseHandler implements HttpClient.HttpCallback {

    public final Activity activity;
    public final AccountManager.AccountListener callback;
    /**
     * Passed unchanged to onLoginSuccess; this handler never reads or changes its fields.
     */
    public final AccountInfo loginInfo;

    public BindAccountResponseHandler(LoginManager authManager, Activity activity, AccountManager.AccountListener callback, AccountInfo loginInfo) {
        this.activity = activity;
        this.callback = callback;
        this.loginInfo = loginInfo;
    }

    /**
     * The listener is cancelled before any dialog, so on every error the caller learns of the
     * failure first.
     */
    public void onError(int code, final String msg, Exception err) {
        Log.e("bindSocialiteAccount", "onError: " + msg);
        if (null != this.callback) {
            this.callback.onCancel();
        }

        // Same rule as login: 200 or 408 shows a timeout message only for timeout exceptions, and
        // any other error takes the bind-failed path.
        if ((code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
                && (err instanceof TimeoutException || err instanceof SocketTimeoutException)) {
            ActivityUtil.runOnUIThread(new Runnable() {
                public void run() {
                    String text = ActivityUtil.getLocalizedString(R.string.qc_err_connection_timeout);
                    AccountManager.instance.showDialogOnUi(activity, text, false, false);
                }
            });
        } else {
            // Default text puts the HTTP code in parentheses; for example, code 500 gives the
            // bind-failed text followed by "(500)". The timeout dialog above passes false as its
            // last flag, while this one passes true.
            String msgContent = ActivityUtil.getLocalizedString(R.string.qc_err_bind_account_failed) + "(" + code + ")";

            // Codes 0 and -1 replace the number with a cause taken from msg. "SSL" is checked
            // before "host", so a message containing both shows the SSL text. Any other non-empty
            // message shows the network-down text. A null or empty msg keeps the "(0)" or "(-1)"
            // form.
            if (code == 0 || code == -1) {

                if (!TextUtils.isEmpty(msg)) {
                    if (msg.contains("SSL")) {
                        msgContent = ActivityUtil.getLocalizedString(R.string.qc_err_bind_account_failed)
                                + "(" + ActivityUtil.getLocalizedString(R.string.qc_err_fb_share_ssl_fail) + ")";
                    } else if (msg.contains("host") || msg.contains("hostname")) {
                        msgContent = ActivityUtil.getLocalizedString(R.string.qc_err_bind_account_failed)
                                + "(" + ActivityUtil.getLocalizedString(R.string.qc_err_fb_share_host_lookup) + ")";
                    } else {
                        msgContent = ActivityUtil.getLocalizedString(R.string.qc_err_bind_account_failed)
                                + "(" + ActivityUtil.getLocalizedString(R.string.qc_err_giab_network_down)
                                + ")";
                    }
                }
            }

            AccountManager.instance.showDialogOnUi(activity, msgContent, false, true);
        }
    }


    @Override
    public void onSuccess(String msg) {
        // The response may carry the access token, so its body is not logged
        Log.d("bindSocialiteAccount", "onSuccess: " + (null == msg ? "null" : "received"));
        if (null == msg) {
            String text = ActivityUtil.getLocalizedString(R.string.qc_err_bind_account_failed);
            AccountManager.instance.showDialogOnUi(activity, text, false, true);

            if (null != this.callback) {
                this.callback.onCancel();
            }
            return;
        }

        try {
            JSONObject response = new JSONObject(msg);
            // getBoolean throws if status is missing or not a boolean, which leads to the catch
            // block below.
            boolean status = response.getBoolean("status");
            if (status) {
                // data is optional, so a true status without data still reports success and leaves
                // the cache as it was.
                final JSONObject data = response.optJSONObject("data");
                if (null != data) {
                    final long expiresIn = data.optLong("expires_in");
                    final String accessToken = data.optString("access_token");
                    // optLong returns 0 for a missing or non-numeric value, so only a positive
                    // expiry overwrites the cached one. Likewise, only a non-empty token replaces
                    // the cached token.
                    if (expiresIn > 0) {
                        CacheStore.put("com.privirix.qcabroadsdk.LoginCache", "expires_in", "" + expiresIn);
                    }
                    if (!TextUtils.isEmpty(accessToken)) {
                        CacheStore.put("com.privirix.qcabroadsdk.LoginCache", "access_token", accessToken);
                    }
                }

                if (null != this.callback) {
                    this.callback.onLoginSuccess(loginInfo);
                }
            } else {
                // If message is missing, getString throws and the catch block shows the parser's
                // error text instead.
                AccountManager.instance.showDialogOnUi(activity, response.getString("message"), false, true);

                if (null != this.callback) {
                    this.callback.onCancel();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The user sees the JSON parser's own message, and then the listener is cancelled.
            AccountManager.instance.showDialogOnUi(activity, e.getLocalizedMessage(), false, true);

            if (null != this.callback) {
                this.callback.onCancel();
            }
        }
    }
}
