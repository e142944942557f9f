package com.android.billingclient.api;

import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Google Play Billing's Purchase (not the real library): one bought product held by the stand-in store. */
public final class Purchase {
    private final String orderId;
    private final String sku;
    private final String skuType;
    private final String purchaseToken;
    private final long purchaseTime;
    private final int purchaseState;
    private final boolean autoRenewing;
    private boolean acknowledged;

    Purchase(String orderId, String sku, String skuType, String purchaseToken, long purchaseTime,
            int purchaseState, boolean autoRenewing) {
        this.orderId = orderId;
        this.sku = sku;
        this.skuType = skuType;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.autoRenewing = autoRenewing;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(sku);
        return skus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public synchronized boolean isAcknowledged() {
        return acknowledged;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /**
     * Rebuilds this JSON from the fields on each call, with a fixed packageName; the real Purchase
     * returns the JSON string Google Play sent, unchanged.
     */
    public synchronized String getOriginalJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("packageName", "com.tencent.tmgp.Robot");
            json.put("productId", sku);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", purchaseState);
            json.put("purchaseToken", purchaseToken);
            json.put("autoRenewing", autoRenewing);
            json.put("acknowledged", acknowledged);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    String getSkuType() {
        return skuType;
    }

    synchronized void setAcknowledged() {
        acknowledged = true;
    }

    /**
     * Lacks UNSPECIFIED_STATE (0), which the real class defines beside PURCHASED and PENDING.
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
