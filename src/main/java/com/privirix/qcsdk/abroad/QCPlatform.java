/*
 * Bridges the game to the SDK through one shared instance. init reads the game's config into
 * SdkConfig and GlobalConfig and, when asked, waits for privacy consent. finishInit then starts
 * Facebook, Play Games and the billing client, which every purchase call needs afterwards. A
 * purchase goes through a sku lookup and the billing flow, then a report with state 1 (or 7 for an
 * owned purchase) while it waits in the purchases map. iabVerify's server check follows, and a
 * consume or acknowledge reports state 0 and drops it from the map. The Facebook event calls share
 * the logger made in finishInit.
 */
package com.privirix.qcsdk.abroad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.games.PlayGamesSdk;
import com.privirix.qcsdk.abroad.activity.BindOhtersActivity;
import com.privirix.qcsdk.abroad.activity.Login2Activity;
import com.privirix.qcsdk.abroad.activity.QCBaseActivity;
import com.privirix.qcsdk.account.AccountInfo;
import com.privirix.qcsdk.account.ActivityResultDispatcher;
import com.privirix.qcsdk.account.ActivityResultRouter;
import com.privirix.qcsdk.account.CacheStore;
import com.privirix.qcsdk.account.CallbackHolder;
import com.privirix.qcsdk.account.ConfirmDialog;
import com.privirix.qcsdk.account.GlobalConfig;
import com.privirix.qcsdk.account.GooglePlayGamesManager;
import com.privirix.qcsdk.account.HttpClient;
import com.privirix.qcsdk.account.HttpRequest;
import com.privirix.qcsdk.account.LoginManager;
import com.privirix.qcsdk.account.LogsReporter;
import com.privirix.qcsdk.account.SdkConfig;
import com.privirix.qcsdk.account.SignInResultRouter;
import com.privirix.qcsdk.util.ActivityUtil;
import com.privirix.qcsdk.util.AppLanguageUtils;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

import net.aihelp.init.AIHelpSupport;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point for the game: init, login and account screens, Google Play purchases and
 * the Facebook event reports. Results reach the game through the QCSDKCallback given at init.
 */
public final class QCPlatform {

    /**
     * Created with the class, so getInstance never returns null and every caller shares these
     * fields.
     */
    private static final QCPlatform instance = new QCPlatform();
    /**
     * Cache group that holds both the privacy consent flag and the access token that login reads.
     */
    private static final String LOGIN_CACHE = "com.privirix.qcabroadsdk.LoginCache";

    /**
     * The activity given to init; the login screens, the billing flow and the chat fallback start
     * from it.
     */
    private Activity activity;
    /**
     * Null until finishInit runs, so the event methods below need a finished init.
     */
    private AppEventsLogger fbEventLogger;
    /**
     * Built only in finishInit; onExit checks for null, while the purchase methods use it
     * directly.
     */
    private BillingClient billingClient;
    /**
     * Sku of the latest iabPurchase, used to label billing updates; it is set before each launch
     * and never cleared.
     */
    private String purchasingSku;
    /** Purchases reported to the game and not yet verified, by purchase token. */
    private final Map<String, Purchase> purchases = Collections.synchronizedMap(new HashMap<String, Purchase>());

    public static QCPlatform getInstance() {
        return instance;
    }

    /**
     * Reads the game's config (loginParams, language, permissions, store settings). With
     * isShowPrivacy the first init asks for privacy consent before it goes on.
     */
    public void init(final Activity activity, JSONObject config, final QCSDKCallback callback) {
        this.activity = activity;
        ActivityUtil.init(activity);
        CallbackHolder.setCallback(callback);
        LogsReporter.logDir = activity.getFilesDir() + File.separator + "qc_logs";
        try {
            // loginParams is required: getJSONObject throws when it is missing, which ends init
            // with initFail before any service is started.
            GlobalConfig.apply(config.getJSONObject("loginParams"));
            SdkConfig.showPrivacy = config.optBoolean("isShowPrivacy", false);
            SdkConfig.amazonIap = config.optBoolean("isAmazonIap", false);
            SdkConfig.publishPlatform = config.optString("publish_platform", "googleplay");
            // A comma-separated list such as "inapp,subs" gives two types, each trimmed where it
            // is used, so "inapp, subs" works too. Without the key, only in-app products are
            // queried.
            SdkConfig.skuTypes = config.optString("google_sku_type", BillingClient.SkuType.INAPP).split(",");
            // The SDK's own screens default to zh_CN when the config names no language.
            AppLanguageUtils.changeAppLanguage(activity.getApplicationContext(), config.optString("language", "zh_CN"));
            // Runs inside the try, so a non-string entry in permissions also ends in initFail.
            requestPermissions(activity, config.optJSONArray("permissions"));
        } catch (JSONException e) {
            e.printStackTrace();
            callback.initFail();
            return;
        }
        // Consent is asked only once: an accepted answer is cached as "1" and later inits skip the
        // dialog. A refusal is not cached, so the next init asks again.
        if (!SdkConfig.showPrivacy) {
            finishInit(callback);
        } else if ("1".equals(CacheStore.getString(LOGIN_CACHE, "privacy_accepted"))) {
            callback.checkPrivacySuccess();
            finishInit(callback);
        } else {
            ConfirmDialog.create(activity, ActivityUtil.getLocalizedString(R.string.qc_privacy_title),
                            ActivityUtil.getLocalizedString(R.string.qc_privacy_msg))
                    .setPositiveButton(ActivityUtil.getLocalizedString(R.string.qc_btn_agree), new Runnable() {
                        @Override
                        public void run() {
                            CacheStore.put(LOGIN_CACHE, "privacy_accepted", "1");
                            callback.checkPrivacySuccess();
                            finishInit(callback);
                        }
                    })
                    .setNegativeButton(ActivityUtil.getLocalizedString(R.string.qc_btn_disagree), new Runnable() {
                        @Override
                        public void run() {
                            // A refusal ends init here; finishInit never runs, so billing and the
                            // Facebook logger stay unset.
                            callback.checkPrivacyFail();
                            callback.initFail();
                        }
                    })
                    .show();
        }
    }

    /**
     * Requests only permissions not yet granted, all at once with request code 1; a null or empty
     * array, or all granted, requests nothing.
     */
    private static void requestPermissions(Activity activity, JSONArray permissions) throws JSONException {
        List<String> missing = new ArrayList<>();
        for (int i = 0; permissions != null && i < permissions.length(); i++) {
            if (activity.checkSelfPermission(permissions.getString(i)) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permissions.getString(i));
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), 1);
        }
    }

    /**
     * Starts the services the rest of the class depends on; it runs only after a successful config
     * read and, when required, consent.
     */
    private void finishInit(QCSDKCallback callback) {
        Context context = activity.getApplicationContext();
        FacebookSdk.sdkInitialize(context);
        fbEventLogger = AppEventsLogger.newLogger(context);
        PlayGamesSdk.initialize(context);
        GooglePlayGamesManager.instance.gamesReady = true;
        billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        // The setup outcome is not awaited: initSuccess below is sent at once, and this listener
        // ignores both setup and disconnection.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        callback.initSuccess();
    }

    /** Applies the SDK's saved language to the game activity's base context. */
    public Context attachBaseContext(Context base) {
        return AppLanguageUtils.localized(base);
    }

    /** Reopens the login page when a failure closed the SDK screens while logging in. */
    public void onResume(Activity activity) {
        // The pending flag is cleared before the page opens, so one failed login reopens the login
        // page once.
        if (LoginManager.instance.isLoginPending()) {
            LoginManager.instance.setLoginPending(false);
            ActivityUtil.start(activity, Login2Activity.class);
        }
    }

    public void onPause(Activity activity) {
        // Nothing is held while the game is in the background.
    }

    public void onExit() {
        // billingClient is null when init never reached finishInit.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /** Sign-in results that come back to the game's activity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(activity, requestCode, resultCode, data);
    }

    /** Sign-in results that come back to the given activity, the one that started the sign-in. */
    public void onActivityResult(Activity receiver, int requestCode, int resultCode, Intent data) {
        // Every result goes to all three, in this order; only the dispatcher is given the
        // receiving activity.
        ActivityResultDispatcher.getInstance().dispatch(receiver, requestCode, resultCode, data);
        SignInResultRouter.getInstance().route(requestCode, resultCode, data);
        ActivityResultRouter.getInstance().route(requestCode, resultCode, data);
    }

    /** Switches the SDK's language; an open SDK screen is redrawn in it. */
    public void changeAppLanguage(String language) {
        AppLanguageUtils.changeAppLanguage(ActivityUtil.getAppContext(), language);
        final Activity current = ActivityUtil.getCurrentActivity();
        if (current instanceof QCBaseActivity) {
            // The redraw is posted to the UI thread so the view update happens there, whichever
            // thread calls this.
            ActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ((QCBaseActivity) current).refresh();
                }
            });
        }
    }

    /**
     * Logs in with the cached access token when there is one, else opens the login page. null
     * starts again from the login page.
     */
    public void login(JSONObject params) {
        // Repeat calls do nothing while a token login runs; the flag is set only on the token path
        // below.
        if (SdkConfig.loggingIn) {
            return;
        }
        String accessToken = CacheStore.getString(LOGIN_CACHE, "access_token");
        // null params, as showUserCenter passes, skip a cached token even when one exists, so
        // login(null) opens the login page.
        if (params != null && !TextUtils.isEmpty(accessToken)) {
            SdkConfig.loggingIn = true;
            LoginManager.instance.refreshLogin(activity, accessToken);
        } else {
            ActivityUtil.start(activity, Login2Activity.class);
        }
    }

    /** Forgets the cached token and the account; the cached guest stays. */
    public void logout() {
        // Read before the account is cleared, so onLogoutSuccess still receives the account that
        // was logged out.
        JSONObject info = CallbackHolder.getAccount();
        LoginManager.instance.logout();
        CallbackHolder.setAccount(null);
        CallbackHolder.getCallback().onLogoutSuccess(info);
    }

    public void bindAccount() {
        showUserCenter();
    }

    /** The account screen, or the login page for a player who is not logged in. */
    public void showUserCenter() {
        if (LoginManager.instance.getCurrentType() == AccountInfo.LoginType.None) {
            login(null);
        } else {
            ActivityUtil.start(activity, BindOhtersActivity.class);
        }
    }

    // ---------------------------------------------------------------- Google Play purchases

    /** Looks the skus in {"sku_list":[...]} up under every sku type named at init. */
    public void iabQuerySkuDetailsAsync(JSONObject obj) {
        final List<String> skus = new ArrayList<>();
        // A missing sku_list gives an empty sku list, which is still queried.
        JSONArray list = obj.optJSONArray("sku_list");
        for (int i = 0; list != null && i < list.length(); i++) {
            skus.add(list.optString(i));
        }
        querySkuDetails(skus, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> found) {
                // found is null when a query failed and empty when no sku matched; both report
                // failure with the skus asked for.
                if (found == null || found.isEmpty()) {
                    CallbackHolder.getCallback().onIabQuerySkuDetailsFail(skus);
                } else {
                    CallbackHolder.getCallback().onIabQuerySkuDetailsSuccess(found);
                }
            }
        });
    }

    /** Queries each sku type in turn; the listener gets all that were found, or null on a failure. */
    private void querySkuDetails(final List<String> skus, final SkuDetailsResponseListener listener) {
        // Collects the details from every type; shared by each step of the chain below.
        final List<SkuDetails> found = new ArrayList<>();
        final Iterator<String> types = Arrays.asList(SdkConfig.skuTypes).iterator();
        // Runs the queries one after another by reusing this listener. The first call, with a null
        // result, only starts the query for the first type, and each answer adds its details and
        // starts the next. With types {"inapp","subs"}: query inapp, add, query subs, add, then
        // the listener gets both lists together. A non-OK answer sends null at once and skips the
        // remaining types.
        new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                // The starting call passes null, which must not count as a failure.
                if (result != null && result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    listener.onSkuDetailsResponse(result, null);
                    return;
                }
                if (details != null) {
                    found.addAll(details);
                }
                if (!types.hasNext()) {
                    listener.onSkuDetailsResponse(result, found);
                    return;
                }
                billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus)
                        .setType(types.next().trim()).build(), this);
            }
        }.onSkuDetailsResponse(null, null);
    }

    /** Buys a sku: the result comes to iabPurchaseCallback (see purchasesUpdatedListener). */
    public void iabPurchase(final String sku) {
        querySkuDetails(Collections.singletonList(sku), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> found) {
                if (found == null || found.isEmpty()) {
                    // No sku in the info: the game is told the goods were not found.
                    CallbackHolder.getCallback().iabPurchaseCallback(purchaseInfo(-1, null, null));
                    return;
                }
                // Set before the launch so the update listener can label its reports with this
                // sku.
                purchasingSku = sku;
                // The query named only this sku, so the first details are the ones to buy.
                BillingResult launch = billingClient.launchBillingFlow(activity,
                        BillingFlowParams.newBuilder().setSkuDetails(found.get(0)).build());
                // A launch that fails at once may never reach the update listener, so the failure
                // is reported here.
                if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    CallbackHolder.getCallback().iabPurchaseCallback(purchaseInfo(-1, sku, null));
                }
            }
        });
    }

    /** 1 for each new purchase; 7 with the owned purchase when the sku is owned; -1 otherwise. */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
            final String sku = purchasingSku;
            // Each purchase is stored by token before it is reported, so the game can pass that
            // token to iabVerify.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    purchases.put(purchase.getPurchaseToken(), purchase);
                    CallbackHolder.getCallback().iabPurchaseCallback(purchaseInfo(1, sku, purchase));
                }
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Rather than failing, the owned purchase for this sku is looked up and reported
                // with state 7.
                queryOwned(sku);
            } else {
                CallbackHolder.getCallback().iabPurchaseCallback(purchaseInfo(-1, sku, null));
            }
        }
    };

    /**
     * Reports every owned purchase not yet verified (unconsumed, subscriptions unacknowledged)
     * with state 7, so the game can deliver it.
     */
    public void iabPurchaseUpdate() {
        queryOwned(null);
    }

    /**
     * Queries each configured sku type and reports each matching purchase with state 7, storing it
     * so iabVerify can find it. With onlySku null, a purchase matches when unacknowledged. With a
     * sku, it matches whenever its skus contain that sku, acknowledged or not. The reported sku is
     * the purchase's first sku.
     */
    private void queryOwned(final String onlySku) {
        for (String type : SdkConfig.skuTypes) {
            billingClient.queryPurchasesAsync(type.trim(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                    for (int i = 0; list != null && i < list.size(); i++) {
                        Purchase purchase = list.get(i);
                        if (onlySku == null ? !purchase.isAcknowledged() : purchase.getSkus().contains(onlySku)) {
                            purchases.put(purchase.getPurchaseToken(), purchase);
                            CallbackHolder.getCallback().iabPurchaseCallback(
                                    purchaseInfo(7, purchase.getSkus().get(0), purchase));
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends a reported purchase to the server; once approved it is consumed (or a subscription
     * acknowledged) and reported with state 0, a refusal with state -1.
     */
    public void iabVerify(JSONObject info) {
        // Only purchases this instance has stored can be verified. A token from an earlier run is
        // refused until iabPurchaseUpdate or the update listener reports it again.
        final Purchase purchase = purchases.get(info.optString("purchase_token"));
        // The reported sku comes from the game's info and may be null, while the server receives
        // the purchase's own sku.
        final String sku = info.optString("sku", null);
        // Verification needs a logged-in account, whose access token goes into the Authorization
        // header below.
        if (purchase == null || LoginManager.instance.getCurrentType() == AccountInfo.LoginType.None) {
            CallbackHolder.getCallback().iabPurchaseCallback(purchaseInfo(-1, sku, purchase));
            return;
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + LoginManager.instance.account.accessToken);
        HashMap<String, Object> param = new HashMap<>();
        param.put("sku", purchase.getSkus().get(0));
        param.put("order_id", purchase.getOrderId());
        param.put("purchase_token", purchase.getPurchaseToken());
        param.put("original_json", purchase.getOriginalJson());
        new HttpRequest().send(new String[]{CacheStore.get("https://%s.sdkhost.example/purchase/verify")}, headers, param,
                HttpClient.HttpMethod.POST, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Only a true "status" finishes the purchase; false, a missing key or
                            // unreadable JSON falls through to onError and a -1 report.
                            if (new JSONObject(response).getBoolean("status")) {
                                finishPurchase(purchase);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onError(200, response, null);
                    }

                    @Override
                    public void onError(int code, String msg, Exception e) {
                        // The purchase stays in purchases after a refusal, so iabVerify can be
                        // called again for it.
                        CallbackHolder.getCallback().iabPurchaseCallback(purchaseInfo(-1, sku, purchase));
                    }
                }, true);
    }

    /**
     * Auto-renewing purchases are treated as subscriptions and only acknowledged; all others are
     * consumed so they can be bought again.
     */
    private void finishPurchase(final Purchase purchase) {
        final String sku = purchase.getSkus().get(0);
        if (purchase.isAutoRenewing()) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult result) {
                    purchaseFinished(result, sku, purchase);
                }
            });
        } else {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult result, String token) {
                            purchaseFinished(result, sku, purchase);
                        }
                    });
        }
    }

    /**
     * Only a successful consume or acknowledge drops the purchase from purchases. On failure it
     * stays and the game gets -1, so verification can be repeated.
     */
    private void purchaseFinished(BillingResult result, String sku, Purchase purchase) {
        boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
        if (ok) {
            purchases.remove(purchase.getPurchaseToken());
        }
        CallbackHolder.getCallback().iabPurchaseCallback(purchaseInfo(ok ? 0 : -1, sku, purchase));
    }

    /**
     * Builds the JSON that every iabPurchaseCallback receives; this class uses state 1 for a new
     * purchase, 7 for an owned one, 0 when finished after verification and -1 for any failure.
     * Without a purchase only state, channel and sku are set, and a null sku leaves sku out, since
     * JSONObject.put with null removes the key.
     */
    private static JSONObject purchaseInfo(int state, String sku, Purchase purchase) {
        JSONObject info = new JSONObject();
        try {
            info.put("state", state);
            info.put("channel", "googleplay");
            info.put("sku", sku);
            if (purchase != null) {
                info.put("purchase_token", purchase.getPurchaseToken());
                info.put("order_id", purchase.getOrderId());
                info.put("purchase_is_auto_renewing", purchase.isAutoRenewing());
                info.put("original_json", purchase.getOriginalJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    // ---------------------------------------------------------------- Facebook event reports

    public AppEventsLogger getFbEventLogger() {
        return fbEventLogger;
    }

    /** {"price": 0.99, "currency": "USD", "sku": "..."} */
    public void purchaseEvent(JSONObject obj) throws JSONException {
        // getDouble and getString throw JSONException when price or currency is missing.
        double price = obj.getDouble("price");
        String currency = obj.getString("currency");
        Bundle params = toBundle(obj.optJSONObject("params"));
        // The sku becomes the content id; a missing sku gives an empty string.
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, obj.optString("sku"));
        try {
            // Currency.getInstance throws IllegalArgumentException for a code it does not know,
            // which is turned into a JSONException so callers handle a single exception type.
            fbEventLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency), params);
        } catch (IllegalArgumentException e) {
            throw new JSONException("Unknown currency: " + currency);
        }
    }

    /** {"event_name": "...", "params": {...}} */
    public void logEvent(JSONObject obj) throws JSONException {
        // event_name is required; a missing params object logs an empty bundle.
        fbEventLogger.logEvent(obj.getString("event_name"), toBundle(obj.optJSONObject("params")));
    }

    /** {"event_name": "...", "value": 1.0, "params": {...}} */
    public void customEvent(JSONObject obj) throws JSONException {
        fbEventLogger.logEvent(obj.getString("event_name"), obj.getDouble("value"), toBundle(obj.optJSONObject("params")));
    }

    /**
     * Every value is stored as a string, e.g. {"level":3,"vip":true} becomes level="3" and
     * vip="true". A null object gives an empty bundle.
     */
    private static Bundle toBundle(JSONObject obj) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = obj == null ? Collections.<String>emptyIterator() : obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString(key, obj.optString(key));
        }
        return bundle;
    }

    // ---------------------------------------------------------------- customer service

    /** "aihelp" or "qiyu" opens that chat; anything else the configured chat page, if any. */
    public void openServiceChat(String type) {
        // Falls back to the init activity when no current activity is tracked.
        Activity current = ActivityUtil.getCurrentActivity() != null ? ActivityUtil.getCurrentActivity() : activity;
        if ("aihelp".equals(type)) {
            AIHelpSupport.showConversation();
        } else if ("qiyu".equals(type)) {
            String title = ActivityUtil.getLocalizedString(R.string.qc_btn_chart_service);
            Unicorn.openServiceActivity(current, title, new ConsultSource(SdkConfig.chartUrl, title, null));
        } else if (SdkConfig.chartUrlEnabled && !TextUtils.isEmpty(SdkConfig.chartUrl)) {
            current.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SdkConfig.chartUrl)));
        }
    }
}
