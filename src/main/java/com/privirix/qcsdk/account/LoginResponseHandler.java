/*
 * Processes the server's reply to a login request. Every failure clears SdkConfig.loggingIn and
 * then takes one of two paths chosen by showDialog. One path reopens the login dialog through
 * accountManager. The other shows a message box or dismisses loading, and calls onLoginFail when
 * notifyFailure is set. On success it maps user_info's type and login_type onto the AccountInfo
 * and stores the token and expiry on it and in the login cache. It then passes the account on to
 * LoginManager.instance.login with the same showDialog flag.
 */
package com.privirix.qcsdk.account;

import android.app.Activity;
import android.text.TextUtils;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponseHandler implements HttpClient.HttpCallback {

    /**
     * When true, each failure reopens the login dialog with a localized error text. The flag is
     * also passed on to LoginManager.login on success.
     */
    public final boolean showDialog;
    /**
     * Read only on the branches where showDialog is false, and gates CallbackHolder's onLoginFail.
     */
    public final boolean notifyFailure;
    public final Activity activity;
    /**
     * Changed in place: type names, both mapped types, token and expiry are written onto it.
     */
    public final AccountInfo account;
    public final AccountManager accountManager;

    public LoginResponseHandler(AccountManager accountManager, boolean showDialog, AccountInfo account,
                                Activity activity, boolean notifyFailure) {
        this.accountManager = accountManager;
        this.showDialog = showDialog;
        this.account = account;
        this.activity = activity;
        this.notifyFailure = notifyFailure;
    }

    @Override
    public void onSuccess(String response) {
        // The error text depends on the account's current loginType: Normal gives the
        // account-login-failed text, and any other type gives the guest-login error.
        if (response == null) {
            SdkConfig.loggingIn = false;
            if (showDialog) {
                String str = ActivityUtil.getLocalizedString(
                        account.loginType == AccountInfo.LoginType.Normal ? R.string.qc_err_account_login_failed : R.string.qc_guest_Login_error);
                accountManager.showLoginDialogAsync(activity, str, true);
            } else {
                // Without the dialog, the generic account-login-failed text is shown whatever the
                // login type.
                String str = ActivityUtil.getLocalizedString(R.string.qc_err_account_login_failed);
                ActivityUtil.openMsgBox(str, activity);
                if (notifyFailure) {
                    CallbackHolder.getCallback().onLoginFail();
                }
            }
            return;
        }
        try {
            JSONObject obj = new JSONObject(response);
            // getBoolean throws on a missing or non-boolean status, which leads to the catch
            // block.
            if (!obj.getBoolean("status")) {
                SdkConfig.loggingIn = false;
                if (showDialog) {
                    String str = ActivityUtil.getLocalizedString(
                            account.loginType == AccountInfo.LoginType.Normal ? R.string.qc_err_account_login_failed : R.string.qc_guest_Login_error);
                    accountManager.showLoginDialogAsync(activity, str, true);
                } else {
                    // The server's own message is shown. If it is missing, getString throws and
                    // the catch block shows "Login err:" instead.
                    ActivityUtil.openMsgBox(obj.getString("message"), activity);
                    if (notifyFailure) {
                        CallbackHolder.getCallback().onLoginFail();
                    }
                }
                return;
            }
            JSONObject data = obj.optJSONObject("data");
            if (data == null) {
                SdkConfig.loggingIn = false;
                if (showDialog) {
                    String str = ActivityUtil.getLocalizedString(
                            account.loginType == AccountInfo.LoginType.Normal ? R.string.qc_err_account_login_failed : R.string.qc_guest_Login_error);
                    accountManager.showLoginDialogAsync(activity, str, true);
                } else {
                    // Unlike the other non-dialog failures, no message box appears here; loading
                    // is only dismissed.
                    ActivityUtil.runOnUIThread(new DismissLoadingTask(this));
                    if (notifyFailure) {
                        CallbackHolder.getCallback().onLoginFail();
                    }
                }
                // Only this failure resets last_acct_type to "none", and it does so on both
                // branches.
                CacheStore.put("com.privirix.qcabroadsdk.LoginCache", "last_acct_type", "none");
                return;
            }
            // These reads, and the type read below, throw when a field is missing or has the wrong
            // type, so each such case ends in the catch block. Because they come before any field
            // of account is written, the account is left unchanged.
            final String accessToken = data.getString("access_token");
            long expiresIn = data.getLong("expires_in");

            JSONObject userInfo = data.getJSONObject("user_info");
            String accountType = userInfo.getString("type");
            // login_type is optional and defaults to "", which maps to None and fails below. A
            // missing type, by contrast, throws.
            String loginTypeStr = userInfo.optString("login_type", "");

            // type describes the account and login_type the method used this time, so each is
            // mapped separately. "account" and "PriviRix" both map to Normal, and an unknown
            // non-empty value maps to Others.
            account.accountTypeName = accountType;
            account.loginTypeName = loginTypeStr;
            // Matching is exact and case-sensitive: "Google" maps to Others. For example, type
            // "google" with login_type "guest" gives accountType Google and loginType Guest.
            if (accountType.equals("account") || accountType.equals("PriviRix"))
                account.accountType = AccountInfo.LoginType.Normal;
            else if (accountType.equals("guest"))
                account.accountType = AccountInfo.LoginType.Guest;
            else if (accountType.equals("google"))
                account.accountType = AccountInfo.LoginType.Google;
            else if (accountType.equals("google_game"))
                account.accountType = AccountInfo.LoginType.GoogleGame;
            else if (accountType.equals("amazon"))
                account.accountType = AccountInfo.LoginType.Amazon;
            else if (accountType.equals("facebook"))
                account.accountType = AccountInfo.LoginType.Facebook;
            else if (accountType.equals("twitter"))
                account.accountType = AccountInfo.LoginType.Twitter;
            else if (accountType.equals("sms"))
                account.accountType = AccountInfo.LoginType.PhoneSMS;
            else if (TextUtils.isEmpty(accountType) || "None".equals(accountType) || "none".equals(accountType))
                account.accountType = AccountInfo.LoginType.None;
            else
                account.accountType = AccountInfo.LoginType.Others;

            if (loginTypeStr.equals("account") || loginTypeStr.equals("PriviRix"))
                account.loginType = AccountInfo.LoginType.Normal;
            else if (loginTypeStr.equals("guest"))
                account.loginType = AccountInfo.LoginType.Guest;
            else if (loginTypeStr.equals("google"))
                account.loginType = AccountInfo.LoginType.Google;
            else if (loginTypeStr.equals("google_game"))
                account.loginType = AccountInfo.LoginType.GoogleGame;
            else if (loginTypeStr.equals("amazon"))
                account.loginType = AccountInfo.LoginType.Amazon;
            else if (loginTypeStr.equals("facebook"))
                account.loginType = AccountInfo.LoginType.Facebook;
            else if (loginTypeStr.equals("twitter"))
                account.loginType = AccountInfo.LoginType.Twitter;
            else if (loginTypeStr.equals("sms"))
                account.loginType = AccountInfo.LoginType.PhoneSMS;
            else if (TextUtils.isEmpty(loginTypeStr) || "None".equals(loginTypeStr) || "none".equals(loginTypeStr)) {
                // loginType is None here, so the error text follows the account's own type.
                account.loginType = AccountInfo.LoginType.None;
                // By this point the type names and accountType have already been written onto
                // account, but the token and expiry have not.
                SdkConfig.loggingIn = false;
                if (showDialog) {
                    String str = ActivityUtil.getLocalizedString(
                            account.accountType == AccountInfo.LoginType.Normal ? R.string.qc_err_account_login_failed : R.string.qc_guest_Login_error);
                    accountManager.showLoginDialogAsync(activity, str, true);
                } else {
                    ActivityUtil.runOnUIThread(new DismissLoadingRetryTask(this));
                    if (notifyFailure) {
                        CallbackHolder.getCallback().onLoginFail();
                    }
                }
                return;
            } else
                account.loginType = AccountInfo.LoginType.Others;

            // Written only after both mappings have succeeded.
            account.accessToken = accessToken;
            account.expiresIn = expiresIn;

            // Expiry is cached as a decimal string; for example, 7200 is stored as "7200".
            CacheStore.put("com.privirix.qcabroadsdk.LoginCache", "access_token", accessToken);
            CacheStore.put("com.privirix.qcabroadsdk.LoginCache", "expires_in", expiresIn + "");

            // SdkConfig.loggingIn is not cleared on this path, unlike every failure path above.
            LoginManager.instance.login(activity, account, showDialog, false);
        } catch (JSONException e) {
            // Every throwing read comes before the mapping, so account.loginType here still holds
            // its value from before the call.
            e.printStackTrace();
            SdkConfig.loggingIn = false;
            if (showDialog) {
                String str = ActivityUtil.getLocalizedString(
                        account.loginType == AccountInfo.LoginType.Normal ? R.string.qc_err_account_login_failed : R.string.qc_guest_Login_error);
                accountManager.showLoginDialogAsync(activity, str, true);
            } else {
                ActivityUtil.openMsgBox("Login err: " + e.getMessage(), activity);
                if (notifyFailure) {
                    CallbackHolder.getCallback().onLoginFail();
                }
            }
        }
    }

    /**
     * 200 counts as a timeout only together with a timeout exception, so a plain 200 error takes
     * the failed path and shows its code.
     */
    @Override
    public void onError(int code, String msg, Exception e) {
        // Cleared before any branch.
        SdkConfig.loggingIn = false;

        // Codes 200 and 408 with a timeout exception report a timeout. Any other error, a 408
        // answer from the server included, takes the login-failed path.
        if ((code == 200 || code == 408) && (e instanceof TimeoutException || e instanceof SocketTimeoutException)) {
            // request time out ...
            ActivityUtil.runOnUIThread(new LoginTimeoutTask(this));
        } else {
            if (showDialog) {
                String str = ActivityUtil.getLocalizedString(
                        account.loginType == AccountInfo.LoginType.Normal ? R.string.qc_err_account_login_failed : R.string.qc_guest_Login_error);
                accountManager.showLoginDialogAsync(activity, str, true);
            } else {
                // The code is appended with no separator; for example, 500 gives the login-failed
                // text directly followed by "500", unlike the bind handler's parentheses.
                String errmsg = ActivityUtil.getLocalizedString(R.string.qc_login_failed) + code;

                // For codes 0 and -1 with a non-empty msg, the cause is chosen in this order: SSL,
                // then host lookup, then network down. An empty msg keeps the numeric form, such
                // as the failed text followed by "-1".
                if ((code == 0 || code == -1) && !TextUtils.isEmpty(msg)) {
                    if (msg.contains("SSL")) {
                        errmsg = ActivityUtil.getLocalizedString(R.string.qc_login_failed) + ActivityUtil.getLocalizedString(R.string.qc_err_fb_share_ssl_fail);
                    } else if (msg.contains("host") || msg.contains("hostname")) {
                        errmsg = ActivityUtil.getLocalizedString(R.string.qc_login_failed) + ActivityUtil.getLocalizedString(R.string.qc_err_fb_share_host_lookup);
                    } else {
                        errmsg = ActivityUtil.getLocalizedString(R.string.qc_login_failed) + ActivityUtil.getLocalizedString(R.string.qc_err_giab_network_down);
                    }
                }
                ActivityUtil.openMsgBox(errmsg, activity);
                if (notifyFailure) {
                    CallbackHolder.getCallback().onLoginFail();
                }
            }
        }
    }

}
