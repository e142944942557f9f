package com.privirix.qcsdk.account;

import com.privirix.qcsdk.abroad.QCSDKCallback;

import org.json.JSONObject;

/**
 * The game's callback given at init, and the account info last reported to the game.
 */
public final class CallbackHolder {
    private static QCSDKCallback callback;
    private static JSONObject account;

    public static QCSDKCallback getCallback() {
        return callback;
    }

    public static void setCallback(QCSDKCallback cb) {
        callback = cb;
    }

    public static JSONObject getAccount() {
        return account;
    }

    public static void setAccount(JSONObject info) {
        account = info;
    }
}
