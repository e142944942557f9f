/*
 * Lists the results the SDK sends to the game, passed to QCPlatform.init and kept in
 * CallbackHolder. QCPlatform uses it for init and privacy results, logout, sku queries and Google
 * Play purchase reports.
 */
package com.privirix.qcsdk.abroad;

import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import org.json.JSONObject;

/**
 * What the SDK reports to the game. The game passes its implementation to QCPlatform.init.
 */
public interface QCSDKCallback {
    void checkPrivacySuccess();

    void checkPrivacyFail();

    void initSuccess();

    void initFail();

    void onServiceMsgUnreadCountChanged(int count);

    void onLoginSuccess(JSONObject info);

    void onLoginFail();

    void onLoginCancel();

    void onLogoutSuccess(JSONObject info);

    void onReviewFlowResult(boolean success);

    void onBindAccountSuccess(JSONObject info);

    void fbShareLinkCallback(JSONObject info);

    void fbSharePhotoCallback(JSONObject info);

    void fbShareVideoCallback(JSONObject info);

    void fbShareMediaCallback(JSONObject info);

    void instagramShareCallback(JSONObject info);

    void twShareLinkCallback(JSONObject info);

    void tiktokShareCallback(JSONObject info);

    void lineShareCallback(JSONObject info);

    void sendShareCallback(JSONObject info);

    /**
     * Google Play purchase reports; QCPlatform sets "state" to 1 for new, 7 for owned, 0 for
     * verified and finished, and -1 for failed.
     */
    void iabPurchaseCallback(JSONObject info);

    void onIabQuerySkuDetailsSuccess(List<SkuDetails> skuDetailsList);

    void onIabQuerySkuDetailsFail(List<String> skuIdList);

    void iapPurchaseCallback(JSONObject info);

    void onIapQuerySkuDetailsSuccess(List<Product> skuDetailsList);

    void onIapQuerySkuDetailsUnavailable(List<String> skuList);

    void onIapQuerySkuDetailsFail();
}
