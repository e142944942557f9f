/*
 * Turns a token-fetch HTTP reply into login state. onSuccess parses the JSON body. A null body, a
 * false status, a missing data object or malformed JSON each end the attempt. A valid data object
 * fills the shared AccountInfo and chains the next fetch. onError handles transport failures and
 * hands timeouts to FetchTokenTimeoutTask. Both methods read the same flags: fromLogin picks the
 * login-dialog path, and notifyOnFail decides whether the game is told.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.util.ActivityUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the server reply to a token fetch. Every failure path clears SdkConfig.loggingIn
 * first so a new fetch can start. Then login flows reopen the login dialog, and other flows show a
 * message box and, if asked, call onLoginFail. On success the token is stored and a second
 * fetchToken runs with a TokenLoginCallback.
 */
public class TokenFetchCallback implements HttpClient.HttpCallback
{
    /**
     * When true, most failures reopen the login dialog with a login-type-specific message instead
     * of showing a message box.
     */
    public final boolean fromLogin;
    /**
     * In non-login flows this adds an onLoginFail call to every failure except the 401 and 423
     * replies, which never call it.
     */
    public final boolean notifyOnFail;
    /**
     * This is the account being logged in. onSuccess writes the token fields into this same
     * object, and its loginType picks the failure text.
     */
    public final AccountInfo accountInfo;
    public final LoginManager loginManager;
    /**
     * Used for every dialog and for the chained fetch. The refresh on a missing data object uses
     * ActivityUtil.getCurrentActivity instead.
     */
    public final Activity activity;

    public TokenFetchCallback(LoginManager loginManager, boolean fromLogin, AccountInfo accountInfo, Activity activity, boolean notifyOnFail)
    {
        this.loginManager = loginManager;
        this.fromLogin = fromLogin;
        this.accountInfo = accountInfo;
        this.activity = activity;
        this.notifyOnFail = notifyOnFail;
    }

    @Override
    public void onSuccess(String msg)
    {
        Log.d("privirix.com/game-token", " onSuccess");
        // A null body is handled like a failed fetch: the flag is cleared and the user is told,
        // with no parsing attempted.
        if (msg == null)
        {
            SdkConfig.loggingIn = false;
            if (fromLogin)
            {
                //切换显示登录窗口
                String str = null;
                AccountInfo.LoginType loginType = accountInfo.loginType;
                // Normal, Google and PhoneSMS map to the generic login-failed text, each other
                // listed social type maps to its own retry text, and any other type, None
                // included, maps to the guest error. The other failure branches repeat this
                // mapping exactly.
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
                AccountManager.instance.showLoginDialogAsync(activity, str, true);
            } else
            {
                // Non-login flows get the fixed fetch-failed text, because no server message
                // exists to show.
                String str = ActivityUtil.getLocalizedString(R.string.qc_err_fetch_token_failed);
                if (SdkConfig.useNewMsgBox)
                {
                    ActivityUtil.openMsgBox(str, 1, activity);
                } else
                {
                    ActivityUtil.openMsgBox(str, activity);
                }
                if (notifyOnFail)
                {
                    CallbackHolder.getCallback().onLoginFail();
                }
            }
            // Returning here keeps the try block from running, so a null body never reaches the
            // JSON parser.
            return;
        }
        try
        {
            // The constructor throws JSONException for a body that is not a JSON object, which
            // sends the flow to the catch below.
            JSONObject root = new JSONObject(msg);
            // getBoolean throws when status is missing or is neither a boolean nor a true or false
            // string, so such a reply is handled as malformed. optInt yields 0 for a missing code,
            // which matches neither special code.
            boolean status = root.getBoolean("status");
            int code = root.optInt("code");
            // A false status ends the attempt, and none of these branches calls fetchToken again.
            if (!status)
            {
                // The flag is cleared for every false status, including the 401 and 423 branches
                // that skip the login dialog.
                SdkConfig.loggingIn= false;
                // For 401, the server's message is shown directly in both flows, with no login
                // dialog and no onLoginFail.
                if(401 == code){
                    ActivityUtil.openMsgBox(root.getString("message"),3,activity);
                }else if(423 == code){
                    // For 423, a ChartServiceDialog is opened on the UI thread with the reply's
                    // title, message and data. The title falls back to the qc_btn_repay_title
                    // string. A missing message or data throws and lands in the catch.
                    String title = root.optString("title", ActivityUtil.getLocalizedString(R.string.qc_btn_repay_title));
                    String message = root.getString("message");
                    JSONObject data = root.getJSONObject("data");
                    ActivityUtil.runOnUIThread(new ChartServiceDialog(this,title,message,data));
                }else
                {
                    // Any other code takes the usual split on fromLogin.
                    if(fromLogin)
                    {
                        //切换显示登录窗口
                        String str = null;
                        AccountInfo.LoginType loginType = accountInfo.loginType;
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
                        AccountManager.instance.showLoginDialogAsync(activity, str, true);
                    }
                    else
                    {
                        if(SdkConfig.useNewMsgBox)
                        {
                            // Unlike the null-body case, the server's own message is shown.
                            // getString throws if the message is missing, which routes to the
                            // catch.
                            ActivityUtil.openMsgBox(root.getString("message"), 1, activity);
                        }
                        else
                        {
                            ActivityUtil.openMsgBox(root.getString("message"), activity);
                        }
                        if(notifyOnFail)
                        {
                            CallbackHolder.getCallback().onLoginFail();
                        }
                    }
                }
                return;
            }
            // optJSONObject returns null both when data is absent and when it is not an object, so
            // both cases fail here without throwing.
            JSONObject data = root.optJSONObject("data");
            if (data == null)
            {
                SdkConfig.loggingIn = false;
                if (fromLogin)
                {
                    //切换显示登录窗口
                    String str = null;
                    AccountInfo.LoginType loginType = accountInfo.loginType;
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
                    AccountManager.instance.showLoginDialogAsync(activity, str, true);
                } else
                {
                    // Non-login flows refresh whichever activity is current when the runnable
                    // executes, not the stored activity.
                    ActivityUtil.runOnUIThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final Activity activity = ActivityUtil.getCurrentActivity();
                            if (activity instanceof QCBaseActivity)
                            {
                                ((QCBaseActivity)activity).refresh();
                            }
                        }
                    });
                    // The game callback is told before the new-message-box mode marks a login as
                    // pending and finishes every activity.
                    if (notifyOnFail)
                    {
                        CallbackHolder.getCallback().onLoginFail();
                    }
                    if (SdkConfig.useNewMsgBox)
                    {
                        // The pending flag is set before finishAll, and only in useNewMsgBox mode;
                        // the old mode leaves activities open.
                        LoginManager.instance.setLoginPending(true);
                        ActivityUtil.finishAll();
                    }
                }
                // This runs for both the login and the non-login flow. That makes this the only
                // failure branch that also passes the account to LoginManager.handleLoginFailure.
                LoginManager.handleLoginFailure(loginManager, accountInfo, false);
                return;
            }

            // getString throws when token is missing, so a data object without a token is handled
            // as malformed JSON. The other fields fall back to null or false.
            accountInfo.token = data.getString("token");
            accountInfo.createdAt = data.optString("created_at", null);
            accountInfo.isNew = data.optBoolean("is_new", false);
            accountInfo.authCode = data.optString("auth_code", null);
            String loginTypeName = data.optString("login_type", "");
            final AccountInfo.LoginType loginType = AccountInfo.parseType(loginTypeName);
            // When parseType yields None, the account keeps its previous type and type name.
            if (loginType != AccountInfo.LoginType.None)
            {
                accountInfo.loginType = loginType;
                accountInfo.loginTypeName = loginTypeName;
            }

            // isLoggedIn is set as soon as a token arrives, before the chained TokenLoginCallback
            // fetch has reported back.
            accountInfo.isLoggedIn = true;
            // This value is always true. It fills the isLogin position of fetchToken, where
            // ShowBindSuccessTask passes false.
            final boolean isLogin = true;
            // account is written under the manager's lock, as BindEmailSuccessTask also
            // does.
            synchronized (loginManager)
            {
                loginManager.account = accountInfo;
            }
            // The chained callback receives the same AccountInfo instance that was just stored on
            // the manager, plus the same activity.
            final TokenLoginCallback callback = new TokenLoginCallback(loginManager, accountInfo, activity);
            // loggingIn is left set on this path, because the chained fetch with
            // TokenLoginCallback is still running.
            loginManager.fetchToken(activity, callback, isLogin, fromLogin, notifyOnFail);
        } catch (JSONException e)
        {
            // Every JSON problem in the body ends here with the login flag cleared, including a
            // missing status, message, data or token.
            e.printStackTrace();
            SdkConfig.loggingIn = false;
            if (fromLogin)
            {
                //切换显示登录窗口
                String str = null;
                AccountInfo.LoginType loginType = accountInfo.loginType;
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
                AccountManager.instance.showLoginDialogAsync(activity, str, true);
            } else
            {
                if (SdkConfig.useNewMsgBox)
                {
                    // The non-login box shows the parser's exception message after a fixed prefix
                    // instead of a localized text.
                    ActivityUtil.openMsgBox("verify login account err: " + e.getMessage(), 1, activity);
                } else
                {
                    ActivityUtil.openMsgBox("verify login account err: " + e.getMessage(), activity);
                }
                // As in the other non-login failures, the game is told only when notifyOnFail was
                // set.
                if (notifyOnFail)
                {
                    CallbackHolder.getCallback().onLoginFail();
                }
            }
        }
    }

    @Override
    public void onError(int status, String reason, Exception e)
    {
        // The flag is cleared first on every error path, including timeouts handed off below.
        SdkConfig.loggingIn = false;
        // 200/408 只在超时异常时提示
        if (status == 200 || status == 408)
        {
            // Status 408 with a SocketTimeoutException goes to FetchTokenTimeoutTask and returns.
            // Status 408 with any other exception, or status 500 with a timeout, takes the normal
            // failure path.
            if (e instanceof TimeoutException || e instanceof SocketTimeoutException)
            {
                // The timeout task repeats the fromLogin split on the UI thread, using
                // connection-timeout text instead of fetch-failed text.
                ActivityUtil.runOnUIThread(new FetchTokenTimeoutTask(this));
                return;
            }
            // Other exceptions with these two statuses, or none, take the failure path below.
        }

        if(fromLogin)
        {
            //切换显示登录窗口
            String str = null;
            // This uses the same type-to-message mapping as the null-body branch of onSuccess.
            AccountInfo.LoginType loginType = accountInfo.loginType;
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
            AccountManager.instance.showLoginDialogAsync(activity, str, true);
        }
        else
        {
            // The default text appends the numeric status; for example, status 503 gives the
            // fetch-failed text followed by (503).
            String errorInfo = ActivityUtil.getLocalizedString(R.string.qc_err_fetch_token_failed) + "(" + status + ")";
            // Statuses 0 and -1 with a non-empty reason replace the number with a cause read from
            // the reason. With an empty reason, the text keeps the number, giving (0) or (-1).
            if ((status==0||status==-1) && !TextUtils.isEmpty(reason))
            {
                // The checks run in order and are case-sensitive. A reason containing SSL wins
                // even if it also mentions host. Any reason containing host, hostname included,
                // gets the host-lookup text, and a reason with neither gets the network-down text.
                if(reason.contains("SSL"))
                {
                    errorInfo = ActivityUtil.getLocalizedString(R.string.qc_err_fetch_token_failed) + "(" + ActivityUtil.getLocalizedString(R.string.qc_err_fb_share_ssl_fail) + ")";
                }
                else if(reason.contains("host") || reason.contains("hostname"))
                {
                    errorInfo = ActivityUtil.getLocalizedString(R.string.qc_err_fetch_token_failed) + "(" + ActivityUtil.getLocalizedString(R.string.qc_err_fb_share_host_lookup) + ")";
                }
                else
                {
                    errorInfo = ActivityUtil.getLocalizedString(R.string.qc_err_fetch_token_failed) + "(" + ActivityUtil.getLocalizedString(R.string.qc_err_giab_network_down) + ")";
                }
            }
            if (SdkConfig.useNewMsgBox)
            {
                ActivityUtil.openMsgBox(errorInfo, 1, activity);
            }
            else
            {
                ActivityUtil.openMsgBox(errorInfo, activity);
            }
            // In non-login flows the game is told only when notifyOnFail was set; the login branch
            // above never calls onLoginFail.
            if(notifyOnFail)
            {
                CallbackHolder.getCallback().onLoginFail();
            }
        }
    }
}
