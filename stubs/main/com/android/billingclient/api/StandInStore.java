package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in store state for Google Play Billing (not the real library): process-wide owned purchases and
 * whether purchases get paid. Tests call setPaying/reset; main code never does.
 */
public final class StandInStore {
    /**
     * Owned purchases live only in this process's memory, unlike Google Play, which keeps them on
     * its servers across app restarts.
     */
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean paying;
    private static int orderCount;

    private StandInStore() {
    }

    public static synchronized void setPaying(boolean paying) {
        StandInStore.paying = paying;
    }

    public static synchronized void reset() {
        owned.clear();
        paying = false;
    }

    static synchronized boolean isPaying() {
        return paying;
    }

    static synchronized String nextOrderId() {
        orderCount++;
        return "GPA.standin-" + orderCount;
    }

    static synchronized boolean isOwned(String sku) {
        for (Purchase purchase : owned) {
            if (purchase.getSkus().contains(sku)) {
                return true;
            }
        }
        return false;
    }

    static synchronized void add(Purchase purchase) {
        owned.add(purchase);
    }

    static synchronized Purchase find(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    static synchronized boolean remove(String purchaseToken) {
        return owned.remove(find(purchaseToken));
    }

    static synchronized List<Purchase> ownedOfType(String skuType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.getSkuType().equals(skuType)) {
                result.add(purchase);
            }
        }
        return result;
    }
}
