/*
 * Keeps a ready flag and a main-looper handler, and posts every listener callback, so callbacks
 * run only when the main looper is idled. Purchases live in StandInStore, and products are reread
 * from the resource on each query.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play Billing's BillingClient (not the real library): sells the products in
 * /billing/products.json from the process-wide StandInStore. Listener calls are posted to the main looper.
 */
public final class BillingClient {
    private static final SecureRandom random = new SecureRandom();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored in this stub, unlike the real library, which uses it to reach the
     * Play Billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Connects to nothing: ready turns true at once, setup always reports OK, and
        // onBillingServiceDisconnected is never called.
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(
                    result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : loadProducts()) {
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params.getSkuDetails();
        BillingResult outcome;
        List<Purchase> purchases = null;
        // No purchase screen is shown, unlike the real library: StandInStore alone decides between
        // already owned, an instant purchase and a cancel.
        if (StandInStore.isOwned(details.getSku())) {
            outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED);
        } else if (StandInStore.isPaying()) {
            Purchase purchase = new Purchase(StandInStore.nextOrderId(), details.getSku(), details.getType(),
                    newToken(), System.currentTimeMillis(), Purchase.PurchaseState.PURCHASED,
                    SkuType.SUBS.equals(details.getType()));
            StandInStore.add(purchase);
            purchases = new ArrayList<>();
            purchases.add(purchase);
            outcome = result(BillingResponseCode.OK);
        } else {
            outcome = result(BillingResponseCode.USER_CANCELED);
        }
        if (purchasesUpdatedListener != null) {
            List<Purchase> delivered = purchases;
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, delivered));
        }
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned = StandInStore.ownedOfType(skuType);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        int code = StandInStore.remove(token) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onConsumeResponse(result(code), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = StandInStore.find(params.getPurchaseToken());
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (purchase != null) {
            purchase.setAcknowledged();
            code = BillingResponseCode.OK;
        }
        int finalCode = code;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(finalCode)));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in response " + code);
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static List<SkuDetails> loadProducts() {
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing/products.json")) {
            if (in == null) {
                throw new IllegalStateException("missing /billing/products.json");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            List<SkuDetails> products = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject product = array.getJSONObject(i);
                products.add(new SkuDetails(product.toString()));
            }
            return products;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read /billing/products.json", e);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op in this stub, which never leaves a purchase pending.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }
}
