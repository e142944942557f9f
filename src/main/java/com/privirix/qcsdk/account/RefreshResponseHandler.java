/*
 * Handles the server's answer to the token refresh request that LoginManager.refreshLogin posts
 * when it logs in again with a cached access token. An answer with status true and a data object
 * caches the new access token and expiry in LoginCache and passes the account to
 * LoginManager.login, which goes on to the game token request. Every other outcome clears
 * SdkConfig.loggingIn. Most failures reach the player in one of two ways, chosen by interactive: a
 * login dialog through AccountManager, with text picked by login type, or a message box followed
 * by the game's onLoginFail. A 423 code in the body instead shows a two-button dialog that
 * restarts login and then opens a URL or a service chat.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对登录请求进行结果响应并处理
 */
public class RefreshResponseHandler implements HttpClient.HttpCallback {

    /**
     * Receives the refreshed account through login() and, when an answer has status true but no
     * data, drops it through handleLoginFailure. The other calls in this class go to the static
     * LoginManager.instance and AccountManager.instance instead.
     */
    public final LoginManager authManager;
    /**
     * Hosts the dialogs and message boxes, and in the 423 dialog it also starts the browser or
     * chat screens; it is the activity that was given to refreshLogin.
     */
    public final Activity activity;
    /**
     * True shows failures through AccountManager's login dialog and leaves the game callback
     * alone; false shows a message box and calls onLoginFail. It is also passed to login() as its
     * showDialog flag. refreshLogin constructs this handler with false.
     */
    public final boolean interactive;
    /**
     * Carries the login type used to pick the failure text; on success its accessToken and
     * expiresIn are overwritten before it is passed to login().
     */
    public final AccountInfo loginInfo;

    public RefreshResponseHandler(LoginManager authManager, boolean interactive, AccountInfo loginInfo, Activity activity) {
        this.authManager = authManager;
        this.interactive = interactive;
        this.loginInfo = loginInfo;
        this.activity = activity;
    }

    @Override
    public void onSuccess(String msg) {
        // The response carries the access token, so its body is not logged
        Log.d("sdk.example/refresh ", " onSuccess msg:" + (null == msg ? "null" : "received"));
        // A null body counts as a failed refresh: nothing is parsed, and the handler returns once
        // the failure is reported.
        if (null == msg) {

            // Cleared on every failure path so that a new login can start. Only the success path
            // below leaves it set, because the login chain is still running there.
            SdkConfig.loggingIn = false;
            if (interactive) {
                // Failure text by login type: Normal, Google and PhoneSMS share the account login
                // message; GoogleGame, Facebook, Twitter and Amazon each have their own; every
                // other type, such as Guest, None or Others, gets the guest message. Each failure
                // branch below repeats this same mapping.
                int id;
                final AccountInfo.LoginType type = loginInfo.loginType;
                if (type == AccountInfo.LoginType.Normal || type == AccountInfo.LoginType.Google) {
                    id = R.string.qc_err_account_login_failed;
                } else if (type == AccountInfo.LoginType.GoogleGame) {
                    id = R.string.qc_google_game_login_failed;
                } else if (type == AccountInfo.LoginType.Facebook) {
                    id = R.string.qc_msg_fb_login_retry;
                } else if (type == AccountInfo.LoginType.Twitter) {
                    id = R.string.qc_msg_twitter_login_retry;
                } else if (type == AccountInfo.LoginType.Amazon) {
                    id = R.string.qc_msg_amazon_login_retry;
                } else if (type == AccountInfo.LoginType.PhoneSMS) {
                    id = R.string.qc_err_account_login_failed;
                } else {
                    id = R.string.qc_guest_Login_error;
                }

                final String text = ActivityUtil.getLocalizedString(id);
                // The last argument is true here, as in every dialog call in this class except the
                // timeout branch of onError.
                AccountManager.instance.showLoginDialogAsync(activity, text, true);
            } else {
                String label = ActivityUtil.getLocalizedString(R.string.qc_err_fetch_token_failed);
                // With useNewMsgBox the box opens with type 1; the 401 branch below uses type 3.
                if (SdkConfig.useNewMsgBox) {
                    ActivityUtil.openMsgBox(label, 1, activity);
                } else {
                    ActivityUtil.openMsgBox(label, activity);
                }

                // Unlike the branch for status true without data, this path neither drops the
                // account nor closes the SDK screens.
                CallbackHolder.getCallback().onLoginFail();
            }

            return;
        }

        try {
            // The body must be a JSON object with a boolean status. A missing status or a non-JSON
            // body throws JSONException and lands in the catch block. optInt returns 0 when code
            // is absent, and code is only looked at when status is false.
            JSONObject response = new JSONObject(msg);
            boolean status = response.getBoolean("status");
            int code = response.optInt("code");
            if (status) {
                JSONObject data = response.optJSONObject("data");
                if (null != data) {
                    // A data object that lacks either key also throws JSONException, so the token
                    // is cached only when both values are present.
                    loginInfo.accessToken = data.getString("access_token");
                    loginInfo.expiresIn = data.getLong("expires_in");
                    // Both values are cached as strings under LoginCache before login
                    // runs. For example, an expires_in of 7200 is stored as "7200".
                    CacheStore.put("com.privirix.qcabroadsdk.LoginCache", "access_token", loginInfo.accessToken);
                    CacheStore.put("com.privirix.qcabroadsdk.LoginCache", "expires_in", loginInfo.expiresIn + "");
                    // Passes on to the game token request with notifyOnFail set to true; loggingIn
                    // stays set because the login is still under way.
                    authManager.login(activity, loginInfo, interactive, true);
                } else {
                    SdkConfig.loggingIn = false;

                    if (interactive) {
                        int id;
                        final AccountInfo.LoginType type = loginInfo.loginType;
                        if (type == AccountInfo.LoginType.Normal || type == AccountInfo.LoginType.Google) {
                            id = R.string.qc_err_account_login_failed;
                        } else if (type == AccountInfo.LoginType.GoogleGame) {
                            id = R.string.qc_google_game_login_failed;
                        } else if (type == AccountInfo.LoginType.Facebook) {
                            id = R.string.qc_msg_fb_login_retry;
                        } else if (type == AccountInfo.LoginType.Twitter) {
                            id = R.string.qc_msg_twitter_login_retry;
                        } else if (type == AccountInfo.LoginType.Amazon) {
                            id = R.string.qc_msg_amazon_login_retry;
                        } else if (type == AccountInfo.LoginType.PhoneSMS) {
                            id = R.string.qc_err_account_login_failed;
                        } else {
                            id = R.string.qc_guest_Login_error;
                        }

                        final String text = ActivityUtil.getLocalizedString(id);
                        AccountManager.instance.showLoginDialogAsync(activity, text, true);
                    } else {
                        // On the UI thread, dismissLoading() is called on the current activity only if it is a
                        // QCBaseActivity.
                        ActivityUtil.runOnUIThread(new Runnable() {
                            public void run() {
                                Activity target = ActivityUtil.getCurrentActivity();
                                if (target instanceof QCBaseActivity) {
                                    ((QCBaseActivity) target).dismissLoading();
                                }
                            }
                        });


                        // The game is told of the failure here, which is why handleLoginFailure
                        // below gets notify false and onLoginFail is not called a second time.
                        CallbackHolder.getCallback().onLoginFail();
                        if (SdkConfig.useNewMsgBox) {
                            // With the new message box style, every SDK screen is closed and the
                            // pending flag is set, so the login page comes back when the game
                            // resumes.
                            LoginManager.instance.setLoginPending(true);
                            ActivityUtil.finishAll();
                        }
                    }

                    // Runs after both the interactive and the non-interactive branch. It clears
                    // LoginManager.account if that still points at loginInfo, and it marks
                    // loginInfo as not logged in.
                    LoginManager.handleLoginFailure(authManager, loginInfo, false);
                }
            } else {
                SdkConfig.loggingIn = false;

                // A 401 shows the server's message in a type 3 box and calls no game callback,
                // unlike the other failure branches.
                if (401 == code) {
                    ActivityUtil.openMsgBox(response.getString("message"), 3, activity);
                } else if (423 == code) {
                    // The title falls back to the localized repay title when absent, but message
                    // and data are required. If either is missing, JSONException sends the answer
                    // to the catch block before any dialog is built.
                    final String title = response.optString("title", ActivityUtil.getLocalizedString(R.string.qc_btn_repay_title));
                    final String message = response.getString("message");
                    final JSONObject data = response.getJSONObject("data");

                    // Unlike other failures, this branch shows neither the login dialog nor
                    // onLoginFail; the player picks the next step in the dialog instead.
                    ActivityUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {

                            // In non-interactive mode dismissLoading() is called on the current activity if it
                            // is a QCBaseActivity, otherwise on the constructor's activity if that
                            // one is.
                            if (!interactive) {
                                Activity target = ActivityUtil.getCurrentActivity();
                                if (target instanceof QCBaseActivity) {
                                    ((QCBaseActivity) target).dismissLoading();
                                }else if(activity instanceof QCBaseActivity){
                                    ((QCBaseActivity) activity).dismissLoading();
                                }
                            }


                            // The dialog is shown on the constructor's activity; the current
                            // activity is used only to dismiss the loading overlay.
                            ConfirmDialog.create(activity, title, message)
                                    .setPositiveButton(ActivityUtil.getLocalizedString(R.string.qc_btn_repay),
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Both buttons follow the same order: clear the
                                                    // pending flag, finish all activities, restart login
                                                    // with a null callback, then act after 250 ms.
                                                    LoginManager.instance.setLoginPending(false);
                                                    // finishAll closes the open screens and login(null)
                                                    // starts a new login with no callback object. The
                                                    // URL is opened 250 ms later through
                                                    // activity.runOnUiThread.
                                                    ActivityUtil.finishAll();
                                                    QCPlatform.getInstance().login(null);
                                                    // A Handler built without a Looper binds to the
                                                    // looper of the thread this button Runnable runs on.
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (data != null) {
                                                                        try {
                                                                            // Reads the url key from the 423 answer's data
                                                                            // object; if the key is missing, the JSONException
                                                                            // is only printed and nothing opens.
                                                                            String url = data.getString("url");
                                                                            Intent target = new Intent(Intent.ACTION_VIEW);
                                                                            target.setData(Uri.parse(url));
                                                                            activity.startActivity(target);
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } else {
                                                                        Log.e(" 423 err code：", "data null");
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }, 250L);
                                                }
                                            }
                                    )
                                    .setNegativeButton(ActivityUtil.getLocalizedString(R.string.qc_btn_chart_service),
                                            new Runnable() {
                                                public void run() {
                                                    // The same restart steps as the repay button; only
                                                    // the delayed action differs.
                                                    LoginManager.instance.setLoginPending(false);
                                                    ActivityUtil.finishAll();
                                                    QCPlatform.getInstance().login(null);
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The first enabled support channel wins, checked in
                                                                    // the order useAiHelp, useQiyu, then a chart URL
                                                                    // that is both enabled and non-empty. When none
                                                                    // applies, only a log line is written.
                                                                    if (SdkConfig.useAiHelp) {
                                                                        QCPlatform.getInstance().openServiceChat("aihelp");
                                                                    } else if (SdkConfig.useQiyu) {
                                                                        QCPlatform.getInstance().openServiceChat("qiyu");
                                                                    } else if (SdkConfig.chartUrlEnabled && !TextUtils.isEmpty(SdkConfig.chartUrl)) {
                                                                        final String url = SdkConfig.chartUrl;
                                                                        Intent target = new Intent(Intent.ACTION_VIEW);
                                                                        target.setData(Uri.parse(url));
                                                                        activity.startActivity(target);
                                                                    } else {
                                                                        Log.e(" 423 err code：", "no chart service");
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }, 250L);
                                                }
                                            }
                                    )
                                    .show();
                        }
                    });
                } else {
                    // Any other code with status false. The interactive path uses the type mapping
                    // above; the non-interactive path shows the server's message.
                    if (interactive) {
                        int id;
                        final AccountInfo.LoginType type = loginInfo.loginType;
                        if (type == AccountInfo.LoginType.Normal || type == AccountInfo.LoginType.Google) {
                            id = R.string.qc_err_account_login_failed;
                        } else if (type == AccountInfo.LoginType.GoogleGame) {
                            id = R.string.qc_google_game_login_failed;
                        } else if (type == AccountInfo.LoginType.Facebook) {
                            id = R.string.qc_msg_fb_login_retry;
                        } else if (type == AccountInfo.LoginType.Twitter) {
                            id = R.string.qc_msg_twitter_login_retry;
                        } else if (type == AccountInfo.LoginType.Amazon) {
                            id = R.string.qc_msg_amazon_login_retry;
                        } else if (type == AccountInfo.LoginType.PhoneSMS) {
                            id = R.string.qc_err_account_login_failed;
                        } else {
                            id = R.string.qc_guest_Login_error;
                        }

                        final String text = ActivityUtil.getLocalizedString(id);
                        AccountManager.instance.showLoginDialogAsync(activity, text, true);
                    } else {
                        // If message is missing, getString throws before onLoginFail, so the catch
                        // block shows its own box and calls onLoginFail exactly once.
                        if (SdkConfig.useNewMsgBox) {
                            ActivityUtil.openMsgBox(response.getString("message"), 1, activity);
                        } else {
                            ActivityUtil.openMsgBox(response.getString("message"), activity);
                        }
                        CallbackHolder.getCallback().onLoginFail();
                    }
                }
            }
        } catch (JSONException e) {
            // Reached for any malformed answer, including missing keys in the branches above.
            // loggingIn is cleared here as well because the success path, whose data keys may be
            // missing, had not cleared it.
            e.printStackTrace();

            SdkConfig.loggingIn = false;

            if (interactive) {
                int id;
                final AccountInfo.LoginType type = loginInfo.loginType;
                if (type == AccountInfo.LoginType.Normal || type == AccountInfo.LoginType.Google) {
                    id = R.string.qc_err_account_login_failed;
                } else if (type == AccountInfo.LoginType.GoogleGame) {
                    id = R.string.qc_google_game_login_failed;
                } else if (type == AccountInfo.LoginType.Facebook) {
                    id = R.string.qc_msg_fb_login_retry;
                } else if (type == AccountInfo.LoginType.Twitter) {
                    id = R.string.qc_msg_twitter_login_retry;
                } else if (type == AccountInfo.LoginType.Amazon) {
                    id = R.string.qc_msg_amazon_login_retry;
                } else if (type == AccountInfo.LoginType.PhoneSMS) {
                    id = R.string.qc_err_account_login_failed;
                } else {
                    id = R.string.qc_guest_Login_error;
                }

                final String text = ActivityUtil.getLocalizedString(id);
                AccountManager.instance.showLoginDialogAsync(activity, text, true);
            } else {
                if (SdkConfig.useNewMsgBox) {
                    // The exception's message is added after a fixed English prefix rather than a
                    // localized string. For example, a body that is not JSON shows that prefix
                    // followed by the parser's message.
                    ActivityUtil.openMsgBox("verify login account err: " + e.getMessage(), 1, activity);
                } else {
                    ActivityUtil.openMsgBox("verify login account err: " + e.getMessage(), activity);
                }

                CallbackHolder.getCallback().onLoginFail();
            }
        }
    }

    @Override
    public void onError(int code, String errorMsg, Exception err) {
        // Cleared first for every error.
        SdkConfig.loggingIn = false;
        // HTTP 200 or 408 produces a timeout message only when err is a TimeoutException or
        // SocketTimeoutException. Any other error, a 408 answer from the server included, takes the
        // failure path below.
        if ((code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
                && (err instanceof TimeoutException || err instanceof SocketTimeoutException)) {
            // Only this branch is wrapped in runOnUIThread; the general failure branch below runs
            // on whichever thread delivers onError.
            ActivityUtil.runOnUIThread(new Runnable() {
                public void run() {
                    if (interactive) {
                        int id;
                        final AccountInfo.LoginType type = loginInfo.loginType;
                        if (type == AccountInfo.LoginType.Normal || type == AccountInfo.LoginType.Google) {
                            id = R.string.qc_err_account_login_failed;
                        } else if (type == AccountInfo.LoginType.GoogleGame) {
                            id = R.string.qc_google_game_login_failed;
                        } else if (type == AccountInfo.LoginType.Facebook) {
                            id = R.string.qc_msg_fb_login_retry;
                        } else if (type == AccountInfo.LoginType.Twitter) {
                            id = R.string.qc_msg_twitter_login_retry;
                        } else if (type == AccountInfo.LoginType.Amazon) {
                            id = R.string.qc_msg_amazon_login_retry;
                        } else if (type == AccountInfo.LoginType.PhoneSMS) {
                            id = R.string.qc_err_account_login_failed;
                        } else {
                            id = R.string.qc_guest_Login_error;
                        }

                        final String text = ActivityUtil.getLocalizedString(id);
                        // Passes false as the dialog's last argument, the only call in this class
                        // that does.
                        AccountManager.instance.showLoginDialogAsync(activity, text, false);
                    } else {
                        if (SdkConfig.useNewMsgBox) {
                            ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_err_connection_timeout), 1, activity);
                        } else {
                            ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_err_connection_timeout), activity);
                        }

                        CallbackHolder.getCallback().onLoginFail();
                    }
                }
            });
        } else {
            // Any other error: the interactive path uses the same type mapping, with true as the
            // dialog's last argument.
            if (interactive) {
                int id;
                final AccountInfo.LoginType type = loginInfo.loginType;
                if (type == AccountInfo.LoginType.Normal || type == AccountInfo.LoginType.Google) {
                    id = R.string.qc_err_account_login_failed;
                } else if (type == AccountInfo.LoginType.GoogleGame) {
                    id = R.string.qc_google_game_login_failed;
                } else if (type == AccountInfo.LoginType.Facebook) {
                    id = R.string.qc_msg_fb_login_retry;
                } else if (type == AccountInfo.LoginType.Twitter) {
                    id = R.string.qc_msg_twitter_login_retry;
                } else if (type == AccountInfo.LoginType.Amazon) {
                    id = R.string.qc_msg_amazon_login_retry;
                } else if (type == AccountInfo.LoginType.PhoneSMS) {
                    id = R.string.qc_err_account_login_failed;
                } else {
                    id = R.string.qc_guest_Login_error;
                }

                final String text = ActivityUtil.getLocalizedString(id);
                AccountManager.instance.showLoginDialogAsync(activity, text, true);
            } else {

                // Starts as the fetch-token failure text with the status in brackets; for a 500
                // answer the box shows that text followed by (500).
                String label = ActivityUtil.getLocalizedString(R.string.qc_err_fetch_token_failed) + "(" + code + ")";

                // Per HttpCallback, -1 carries the exception's message for failures that are not
                // HTTP answers. For 0 or -1 with a non-empty message, the brackets hold a
                // localized reason instead of the number. SSL is checked first, so a message that
                // names both SSL and a host gets the SSL text. For example, "Unable to resolve
                // host" gets the host lookup text and "Connection refused" the network-down text;
                // with an empty message the label keeps (-1) or (0).
                if (code == 0 || code == -1) {
                    if (!TextUtils.isEmpty(errorMsg)) {
                        if (errorMsg.contains("SSL")) {
                            label = ActivityUtil.getLocalizedString(R.string.qc_err_fetch_token_failed)
                                    + "(" + ActivityUtil.getLocalizedString(R.string.qc_err_fb_share_ssl_fail) + ")";
                        } else if (errorMsg.contains("host") || errorMsg.contains("hostname")) {
                            label = ActivityUtil.getLocalizedString(R.string.qc_err_fetch_token_failed)
                                    + "(" + ActivityUtil.getLocalizedString(R.string.qc_err_fb_share_host_lookup)
                                    + ")";
                        } else {
                            label = ActivityUtil.getLocalizedString(R.string.qc_err_fetch_token_failed)
                                    + "(" + ActivityUtil.getLocalizedString(R.string.qc_err_giab_network_down)
                                    + ")";
                        }
                    }
                }

                if (SdkConfig.useNewMsgBox) {
                    ActivityUtil.openMsgBox(label, 1, activity);
                } else {
                    ActivityUtil.openMsgBox(label, activity);
                }
                // Every non-interactive failure here ends with onLoginFail after the box, while
                // the interactive path leaves the game callback alone.
                CallbackHolder.getCallback().onLoginFail();
            }
        }
    }
}
