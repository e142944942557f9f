/*
 * Sends account requests to the SDK server and shows the dialogs around them. Each request method
 * builds headers carrying the current app language, takes its URL from CacheStore and posts
 * through a new HttpRequest. The bind update handles its answer inline, updating the AccountInfo
 * and posting BindEmailSuccessTask on success, while credential and guest logins hand their
 * answers to LoginResponseHandler and GuestLoginCallback. The dialog helpers come in pairs: one
 * shows a ConfirmDialog at once, the other can first post that call to the UI thread.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.Login2Activity;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountManager {

    /**
     * Shared instance reached as AccountManager.instance, for example by UnbindSuccessTask to show
     * dialogs.
     */
    public static AccountManager instance = new AccountManager();

    /**
     * Binds an email or phone to the account: key names the field and is also the body key, so key
     * "email" with "a@b" and code "1234" posts {email: a@b, code: 1234}. userInfo.accessToken is
     * read for the Bearer header before any request, so userInfo must not be null.
     */
    public void updateUserInfo(final AccountInfo userInfo, final String phoneOrMail, final String key, final String verifyCode) {
        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        requestHeaders.put("Authorization", "Bearer " + userInfo.accessToken);
        HashMap<String, Object> param = new HashMap<>();
        param.put(key, phoneOrMail);
        param.put("code", verifyCode);
        // The template string goes through CacheStore.get and its result is the only URL tried.
        final String bindUrl = CacheStore.get("https://%s.sdkhost.example/user/update");
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.send(new String[]{bindUrl}, requestHeaders, param, HttpClient.HttpMethod.POST,
                new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // A null body counts as a failed bind and shows the generic message.
                        if (response == null) {
                            ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_err_bind_account_failed), false);
                            return;
                        }
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A missing status or data field throws JSONException, which the catch
                            // below turns into the generic failure; a false status shows the
                            // server's own message instead.
                            if (!obj.getBoolean("status")) {
                                ActivityUtil.openMsgBox(obj.getString("message"), false);
                                return;
                            }
                            JSONObject data = obj.getJSONObject("data");
                            if (data == null) {
                                ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_err_bind_account_failed), false);
                                return;
                            }
                            // The local copy changes only after the server confirms the bind. With
                            // any other key a warning is logged and BindEmailSuccessTask still runs.
                            if (key.equals("email")) userInfo.email = phoneOrMail;
                            else if (key.equals("phone")) userInfo.phone = phoneOrMail;
                            else {
                                Log.w("SdkAcct", "Unknown user info type binding");
                            }
                            // Posted through ActivityUtil.runOnUIThread with the shared
                            // LoginManager and the already updated userInfo.
                            ActivityUtil.runOnUIThread(new BindEmailSuccessTask(LoginManager.instance, userInfo));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_err_bind_account_failed), false);
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Exception e) {
                        // Codes 200 and 408 with a timeout exception show the timeout box. Any
                        // other error, a 408 answer from the server included, shows bind failed.
                        if ((code == 200 || code == 408) && (e instanceof TimeoutException || e instanceof SocketTimeoutException)) {
                            ActivityUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(R.string.qc_err_connection_timeout), false);
                                }
                            });
                        } else {
                            // Default text appends the raw code, so a 500 answer shows the
                            // bind-failed text followed by (500).
                            String errmsg = ActivityUtil.getLocalizedString(R.string.qc_err_bind_account_failed) + "(" + code + ")";

                            // Codes 0 and -1 with a message are read as transport errors and the
                            // code is replaced by a reason: a message containing SSL gives the SSL
                            // text, one containing host the host-lookup text, anything else the
                            // network-down text. SSL is checked first, so a message holding both
                            // words gets the SSL text.
                            if ((code == 0 || code == -1) && !TextUtils.isEmpty(msg)) {
                                if (msg.contains("SSL")) {
                                    errmsg = ActivityUtil.getLocalizedString(R.string.qc_err_bind_account_failed) + "(" + ActivityUtil.getLocalizedString(R.string.qc_err_fb_share_ssl_fail) + ")";
                                } else if (msg.contains("host") || msg.contains("hostname")) {
                                    errmsg = ActivityUtil.getLocalizedString(R.string.qc_err_bind_account_failed) + "(" + ActivityUtil.getLocalizedString(R.string.qc_err_fb_share_host_lookup) + ")";
                                } else {
                                    errmsg = ActivityUtil.getLocalizedString(R.string.qc_err_bind_account_failed) + "(" + ActivityUtil.getLocalizedString(R.string.qc_err_giab_network_down) + ")";
                                }
                            }
                            // Unlike the timeout branch, this box is opened directly on the thread
                            // running onError.
                            ActivityUtil.openMsgBox(errmsg, false);
                        }
                    }
                }, true);
    }

    /**
     * Cached guest credentials are reused when guest_acct is present; otherwise a new guest
     * account is requested. Both flags pass unchanged to whichever response handler is used.
     */
    public void loginGuest(Activity activity, boolean showLoginError, boolean notifyFailure) {
        String guestAcct = CacheStore.getString("com.privirix.qcabroadsdk.LoginCache", "guest_acct");
        if (guestAcct != null) {
            String guestPass = CacheStore.getString("com.privirix.qcabroadsdk.LoginCache", "guest_password");
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.loginType = AccountInfo.LoginType.Guest;
            // Guest accounts carry Guest as both login type and account type.
            accountInfo.accountType = accountInfo.loginType;
            accountInfo.accountName = guestAcct;
            accountInfo.password = guestPass;
            loginWithAccount(activity, accountInfo, showLoginError, notifyFailure);
        } else {
            // Send request.
            HashMap<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());

            HttpRequest httpRequest = new HttpRequest();
            final String guestLoginUrl = CacheStore.get("https://%s.sdkhost.example/guest");
            // No body is sent; GuestLoginCallback handles the answer with this manager, the
            // activity and both flags.
            httpRequest.send(new String[]{guestLoginUrl}, requestHeaders, null, HttpClient.HttpMethod.POST,
                    new GuestLoginCallback(this, showLoginError, activity, notifyFailure), true);
        }
    }

    /**
     * Posts account name and password; all result handling, dialogs and failure callbacks
     * included, happens in LoginResponseHandler.
     */
    public void loginWithAccount(final Activity activity, final AccountInfo account, final boolean showLoginError, final boolean notifyFailure) {
        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        HashMap<String, Object> param = new HashMap<>();
        param.put("account", account.accountName);
        param.put("password", account.password);
        final String loginUrl = CacheStore.get("https://%s.sdkhost.example/login");
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.send(new String[]{loginUrl}, requestHeaders, param, HttpClient.HttpMethod.POST,
                new LoginResponseHandler(this, showLoginError, account, activity, notifyFailure), true);
    }

    /**
     * The dialog is not cancelable, and its close button starts Login2Activity.
     */
    public final void showLoginDialog(final Activity activity, final String msg) {
        String close = ActivityUtil.getLocalizedString(R.string.qc_btn_close);
        ConfirmDialog.create(activity, msg, false)
                .setButton(close, () -> ActivityUtil.start(activity, Login2Activity.class))
                .show();
    }

    /**
     * With async true the dialog is posted to the UI thread; with false it is built on the calling
     * thread, which then has to be the UI thread, as in LoginTimeoutTask.
     */
    public void showLoginDialogAsync(final Activity activity, final String msg, boolean async) {
        if (async) {
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    showLoginDialog(activity, msg);
                }
            });
        } else {
            showLoginDialog(activity, msg);
        }
    }

    /**
     * cancelable decides whether the dialog may be dismissed without its button; action is
     * attached to the close button and is null when called through showDialogOnUi.
     */
    public final void showDialogWithAction(final Activity activity, String msg, boolean cancelable, Runnable action) {
        String close = ActivityUtil.getLocalizedString(R.string.qc_btn_close);
        ConfirmDialog.create(activity, msg, cancelable).setButton(close, action).show();
    }

    /**
     * Same thread choice as showLoginDialogAsync, for a dialog whose button carries no action.
     */
    public void showDialogOnUi(final Activity activity, final String msg, boolean cancelable, boolean onUI) {
        if (onUI) {
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    showDialogWithAction(activity, msg, cancelable, null);
                }
            });
        } else {
            showDialogWithAction(activity, msg, cancelable, null);
        }
    }

    public interface LogoutListener {
    }

    public interface BindListener {
    }

    public interface AccountListener {
        void onCancel();

        void onLoginSuccess(AccountInfo info);
    }
}
