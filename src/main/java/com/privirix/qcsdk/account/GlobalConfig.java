/*
 * Holds the login page's provider switches and order as static state. apply merges a JSON object
 * into that state, keeping current values for missing keys. This lets init's loginParams be
 * applied first and the remote config override only the keys it sends. fetchConfig GETs the
 * config, applies it, copies a few support settings into SdkConfig, and always ends by calling the
 * callback once: with the data object, or null.
 */
package com.privirix.qcsdk.account;

import com.privirix.qcsdk.util.AppLanguageUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login page's providers and their order: first from init's loginParams, then from the remote
 * config. Each login_* flag has an _index; login_guest is the number of guest slots.
 */
public final class GlobalConfig {
    /**
     * Provider switches, set from the login_* keys.
     */
    public static boolean pwdEnabled, googleEnabled, googleGameEnabled, amazonEnabled,
            facebookEnabled, twitterEnabled, phoneEnabled, guestEnabled;
    /**
     * Each provider's position on the login page, from its *_index key.
     */
    public static int pwdOrder, googleOrder, googleGameOrder, amazonOrder, facebookOrder,
            twitterOrder, phoneOrder, guestOrder;
    /**
     * Count of guest slots; also decides guestEnabled.
     */
    public static int guestSlots;
    /**
     * Set from hide_back_button.
     */
    public static boolean hideBackButton;
    public static int vietnamLoginStyle;

    /** Keys the object lacks keep their current values. */
    public static void apply(JSONObject params) {
        // Using the current value as the fallback is what makes the merge work. For example,
        // remote data with only login_google leaves every other field as init's loginParams left
        // it.
        pwdEnabled = params.optBoolean("login_privirix", pwdEnabled);
        pwdOrder = params.optInt("login_privirix_index", pwdOrder);
        googleEnabled = params.optBoolean("login_google", googleEnabled);
        googleOrder = params.optInt("login_google_index", googleOrder);
        googleGameEnabled = params.optBoolean("login_google_game", googleGameEnabled);
        googleGameOrder = params.optInt("login_google_game_index", googleGameOrder);
        amazonEnabled = params.optBoolean("login_amazon", amazonEnabled);
        amazonOrder = params.optInt("login_amazon_index", amazonOrder);
        facebookEnabled = params.optBoolean("login_facebook", facebookEnabled);
        facebookOrder = params.optInt("login_facebook_index", facebookOrder);
        twitterEnabled = params.optBoolean("login_twitter", twitterEnabled);
        twitterOrder = params.optInt("login_twitter_index", twitterOrder);
        phoneEnabled = params.optBoolean("login_phone", phoneEnabled);
        phoneOrder = params.optInt("login_phone_index", phoneOrder);
        // guestEnabled is derived, not read. login_guest 2 turns guest on, 0 turns it off, and a
        // missing key keeps the old slot count and recomputes the switch from it.
        guestSlots = params.optInt("login_guest", guestSlots);
        guestEnabled = guestSlots > 0;
        guestOrder = params.optInt("login_guest_index", guestOrder);
        hideBackButton = params.optBoolean("hide_back_button", hideBackButton);
    }

    /** Asks the server for the remote config and applies it before the callback runs. */
    public static void fetchConfig(final ConfigCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        // Sends the SDK's current language so the server can answer for it.
        headers.put("Accept-Language", AppLanguageUtils.getCurAppLanguage());
        // One URL, no params, run async, so the callback below runs on HttpRequest's pool thread,
        // not the UI thread.
        new HttpRequest().send(new String[]{CacheStore.get("https://%s.sdkhost.example/config")}, headers, null,
                HttpClient.HttpMethod.GET, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        JSONObject data = null;
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A false status leaves data null, so the callback gets null, just as
                            // it does on a network error.
                            if (obj.getBoolean("status")) {
                                // A missing data object throws here; the catch leaves data null
                                // and nothing is applied.
                                data = obj.getJSONObject("data");
                                apply(data);
                                SdkConfig.chartUrl = data.optString("chart_url", SdkConfig.chartUrl);
                                // Derived from chart_url. An empty string turns the chart link
                                // off; a missing key keeps the current URL and recomputes the
                                // switch from it.
                                SdkConfig.chartUrlEnabled = !SdkConfig.chartUrl.isEmpty();
                                SdkConfig.useAiHelp = data.optBoolean("use_aihelp", SdkConfig.useAiHelp);
                                SdkConfig.useQiyu = data.optBoolean("use_qiyu", SdkConfig.useQiyu);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached on every onSuccess path, including after a parse error, so the
                        // caller is always called back once.
                        callback.onConfigReady(data);
                    }

                    @Override
                    public void onError(int code, String msg, Exception e) {
                        // Errors also give null, so the caller cannot tell a failed request from a
                        // false status.
                        callback.onConfigReady(null);
                    }
                }, true);
    }
}
