package com.privirix.qcsdk.account;

import android.app.Activity;
import android.text.TextUtils;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.account.AccountInfo.LoginType;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login chain and the account calls. A login ends in the server's access token; login() then
 * asks for the game token (TokenFetchCallback) and fetchToken() for the account info
 * (AccountQueryCallback), which runs the Runnable it was given.
 */
public final class LoginManager {

    public static LoginManager instance = new LoginManager();

    /** The logged-in account, or the one being logged in. */
    public AccountInfo account;

    private volatile boolean loginPending;
    /** Whether the third-party sign-in under way binds (account screen) or logs in. */
    private boolean bindMode;

    public LoginType getCurrentType() {
        AccountInfo current = account;
        return current == null || !current.isLoggedIn ? LoginType.None : current.loginType;
    }

    /** Set when the SDK screens were closed on a failure: the login page opens again on resume. */
    public void setLoginPending(boolean pending) {
        loginPending = pending;
    }

    public boolean isLoginPending() {
        return loginPending;
    }

    /** Logs in again with the cached access token, without a screen. */
    public void refreshLogin(Activity activity, String accessToken) {
        AccountInfo info = new AccountInfo();
        info.accessToken = accessToken;
        info.loginTypeName = String.valueOf(CacheStore.getString("com.privirix.qcabroadsdk.LoginCache", "last_login_type"));
        info.loginType = AccountInfo.parseType(info.loginTypeName);
        post("/token/refresh", accessToken, null, new RefreshResponseHandler(this, false, info, activity));
    }

    /** Starts a login from the login page with a provider that has no screen of its own. */
    public void startLogin(Activity activity, LoginType type, boolean fromUser) {
        if (SdkConfig.loggingIn) {
            return;
        }
        bindMode = false;
        if (type == LoginType.Guest) {
            SdkConfig.loggingIn = true;
            AccountManager.instance.loginGuest(activity, false, false);
        } else {
            signIn(activity, type, fromUser);
        }
    }

    /** Starts a third-party sign-in whose account is then bound to the logged-in one. */
    public void startBind(Activity activity, LoginType type) {
        bindMode = true;
        signIn(activity, type, true);
    }

    private void signIn(Activity activity, LoginType type, boolean fromUser) {
        switch (type) {
            case Google:
                ActivityResultDispatcher.getInstance().signIn(activity);
                break;
            case GoogleGame:
                GooglePlayGamesManager.instance.signIn(activity, fromUser);
                break;
            case Facebook:
                SignInResultRouter.getInstance().signIn(activity);
                break;
            case Twitter:
                ActivityResultRouter.getInstance().signIn(activity);
                break;
            case Amazon:
                SessionManager.getInstance().signIn(activity);
                break;
            default:
                onSignInFailed(activity, type);
        }
    }

    /** A provider signed the player in: its token logs in, or is bound, on the server. */
    public void onSignedIn(Activity activity, LoginType type, String token, String userName, String displayName) {
        AccountInfo info = new AccountInfo();
        info.loginType = type;
        info.accountType = type;
        info.thirdToken = token;
        info.userName = userName;
        info.displayName = displayName;
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", AccountInfo.typeName(type));
        param.put("token", token);
        if (bindMode) {
            post("/bind", account.accessToken, param,
                    new BindAccountResponseHandler(this, activity, new BindCallback(this, activity, info), info));
        } else {
            SdkConfig.loggingIn = true;
            post("/login/third", null, param,
                    new LoginResponseHandler(AccountManager.instance, false, info, activity, false));
        }
    }

    /** A provider's sign-in was cancelled or failed: the page becomes usable again. */
    public void onSignInFailed(final Activity activity, LoginType type) {
        ActivityUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof QCBaseActivity) {
                    ((QCBaseActivity) activity).dismissLoading();
                }
            }
        });
        int text;
        if (type == LoginType.GoogleGame) {
            text = R.string.qc_google_game_login_failed;
        } else if (type == LoginType.Facebook) {
            text = R.string.qc_msg_fb_login_retry;
        } else if (type == LoginType.Twitter) {
            text = R.string.qc_msg_twitter_login_retry;
        } else {
            text = R.string.qc_err_account_login_failed;
        }
        ActivityUtil.showToast(ActivityUtil.getLocalizedString(text));
    }

    /** Logs in with a phone number and the code sent to it. */
    public void loginPhone(Activity activity, String phone, String code) {
        AccountInfo info = new AccountInfo();
        info.loginType = LoginType.PhoneSMS;
        info.accountType = LoginType.PhoneSMS;
        info.phone = phone;
        info.verifyCode = code;
        HashMap<String, Object> param = new HashMap<>();
        param.put("phone", phone);
        param.put("code", code);
        post("/login/sms", null, param, new LoginResponseHandler(AccountManager.instance, false, info, activity, false));
    }

    /** Asks for the game token of an account that holds an access token. */
    public void login(Activity activity, AccountInfo info, boolean showDialog, boolean notifyOnFail) {
        post("/game-token", info.accessToken, null, new TokenFetchCallback(this, showDialog, info, activity, notifyOnFail));
    }

    /** Reads the account info of the current account, then runs onSuccess. */
    public void fetchToken(Activity activity, Runnable onSuccess, boolean isLogin, boolean fromLogin, boolean notifyOnFail) {
        get("/user/info", account.accessToken,
                new AccountQueryCallback(this, isLogin, fromLogin, activity, notifyOnFail, onSuccess));
    }

    /** The account as the game receives it. */
    public JSONObject toSdkAccount(AccountInfo info) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("token", info.token);
            obj.put("userId", info.userId);
            obj.put("auth_code", info.authCode);
            obj.put("name", !TextUtils.isEmpty(info.accountName) ? info.accountName : info.displayName);
            obj.put("type", info.accountTypeName);
            obj.put("login_type", info.loginTypeName);
            obj.put("is_new", info.isNew);
            obj.put("email", info.email);
            obj.put("phone", info.phone);
            obj.put("created_at", info.createdAt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /** Drops an account whose login could not be completed. */
    public static void handleLoginFailure(LoginManager manager, AccountInfo info, boolean notify) {
        synchronized (manager) {
            if (manager.account == info) {
                manager.account = null;
            }
        }
        info.isLoggedIn = false;
        if (notify) {
            CallbackHolder.getCallback().onLoginFail();
        }
    }

    public void logout() {
        synchronized (this) {
            account = null;
        }
        CacheStore.put("com.privirix.qcabroadsdk.LoginCache", "access_token", "");
        CacheStore.put("com.privirix.qcabroadsdk.LoginCache", "expires_in", "");
    }

    /** Binds a phone number, with the code sent to it, to the logged-in account. */
    public void bindPhone(Activity activity, String phone, String code) {
        AccountInfo info = new AccountInfo();
        info.loginType = LoginType.PhoneSMS;
        info.userName = phone;
        info.displayName = phone;
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", "sms");
        param.put("phone", phone);
        param.put("code", code);
        post("/bind", account.accessToken, param,
                new BindAccountResponseHandler(this, activity, new BindCallback(this, activity, info), info));
    }

    /**
     * Gives the logged-in guest an account name and password; bind type 3 when it is an e-mail.
     * The account with the new name replaces the current one once the server agrees.
     */
    public void bindAccount(Activity activity, String name, String password) {
        AccountInfo current = account.copy();
        current.accountName = name;
        current.password = password;
        current.bindPending = true;
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", "account");
        param.put("account", name);
        param.put("password", password);
        int bindType = name.contains("@") ? 3 : 1;
        post("/bind", current.accessToken, param,
                new BindAccountResponseHandler(this, activity, new AccountLoginCallback(this, bindType, activity), current));
    }

    /** Unbinds a third party, or the phone (with the code sent to it). */
    public void unbind(final Activity activity, LoginType type, String code) {
        final UnbindCallback callback = new UnbindCallback(this, activity, type);
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", AccountInfo.typeName(type));
        if (code != null) {
            param.put("code", code);
        }
        post("/unbind", account.accessToken, param, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("status")) {
                        ActivityUtil.runOnUIThread(new UnbindSuccessTask(callback));
                        return;
                    }
                    onFailure(obj.getString("message"));
                } catch (JSONException e) {
                    onFailure(e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                onFailure(ActivityUtil.getLocalizedString(code == 408 ? R.string.qc_err_connection_timeout
                        : R.string.qc_err_unbind_account_failed) + "(" + code + ")");
            }

            private void onFailure(String msg) {
                AccountManager.instance.showDialogOnUi(activity, msg, false, true);
                callback.onUnbindFinished();
            }
        });
    }

    /** Sends a verification code to a phone ("phone") or an e-mail address ("email"). */
    public void sendCode(final Activity activity, String key, String target) {
        HashMap<String, Object> param = new HashMap<>();
        param.put(key, target);
        post("/code/send", null, param, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("status")) {
                        ActivityUtil.showToast(ActivityUtil.getLocalizedString(R.string.qc_msg_code_sent));
                    } else {
                        ActivityUtil.openMsgBox(obj.getString("message"), activity);
                    }
                } catch (JSONException e) {
                    ActivityUtil.openMsgBox(e.getLocalizedMessage(), activity);
                }
            }

            @Override
            public void onError(int code, String msg, Exception e) {
                ActivityUtil.openMsgBox(ActivityUtil.getLocalizedString(code == 408 ? R.string.qc_err_connection_timeout
                        : R.string.qc_err_giab_network_down), activity);
            }
        });
    }

    private static void post(String path, String accessToken, HashMap<String, Object> param,
                             HttpClient.HttpCallback callback) {
        new HttpRequest().send(new String[]{CacheStore.get("https://%s.sdkhost.example" + path)},
                headers(accessToken), param, HttpClient.HttpMethod.POST, callback, true);
    }

    private static void get(String path, String accessToken, HttpClient.HttpCallback callback) {
        new HttpRequest().send(new String[]{CacheStore.get("https://%s.sdkhost.example" + path)},
                headers(accessToken), null, HttpClient.HttpMethod.GET, callback, true);
    }

    private static HashMap<String, String> headers(String accessToken) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        if (accessToken != null) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        return headers;
    }
}
