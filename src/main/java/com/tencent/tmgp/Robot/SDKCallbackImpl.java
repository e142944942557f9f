/*
 * Receives asynchronous results from the QC platform SDK and turns them into messages for Unity.
 * MainActivity hands the one shared instance to QCPlatform.init. Each callback either sends a
 * plain text notice through CallUnity_Msg or reports an operation code with a result number
 * through OnToUnityMsg_Opt. Result 1 is sent on success and 2 on init, login or SKU-query failure;
 * 3 marks a login cancel, and -1 marks purchase errors and missing products. Some callbacks, such
 * as the review-flow and the line and send share callbacks, send nothing.
 */
package com.tencent.tmgp.Robot;

import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.privirix.qcsdk.abroad.QCPlatform;
import com.privirix.qcsdk.abroad.QCSDKCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SDKCallbackImpl implements QCSDKCallback {

    /**
     * A single instance handed to QCPlatform.init. The class keeps no fields of its own, so one
     * instance serves every callback.
     */
    static final SDKCallbackImpl sharedInstance = new SDKCallbackImpl();

    /**检查隐私协议回调**/
    /**隐私协议检查通过**/
    @Override
    public void checkPrivacySuccess() {
        UnityMessageTool.CallUnity_Msg("隐私协议已同意");
    }

    /**检查隐私协议失败**/
    @Override
    public void checkPrivacyFail() {
        UnityMessageTool.CallUnity_Msg("Error: 隐私协议检查失败");
    }



    /**初始化回调**/
    @Override
    public void initSuccess() {
        // The activation event is also logged here on init success, besides
        // MainActivity.FacebookEventLog, whenever a Facebook logger exists.
        AppEventsLogger logger = QCPlatform.getInstance().getFbEventLogger();
        if (logger != null) {
            logger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
        }
        UnityMessageTool.CallUnity_Msg("SDK初始化成功");
        // Result 1 with an empty Extra tells Unity that init succeeded, and initFail sends 2 for
        // the same code.
        OnToUnityMsg_Opt(QCSDKFuncOpt.InitSDK, 1, null);
    }

    @Override
    public void initFail() {
        UnityMessageTool.CallUnity_Msg("Error: SDK初始化失败");
        OnToUnityMsg_Opt(QCSDKFuncOpt.InitSDK, 2, null);
    }

    @Override
    public void onServiceMsgUnreadCountChanged(int count) {}

    /**登录回调**/
    @Override
    public void onLoginSuccess(JSONObject info) {
        try {
            String name = info.optString("name", "no name");
            String type = info.optString("type", "unknown type");
            String loginType = info.optString("login_type", "unknown type");
            // getString throws if token, userId or auth_code is missing, and the catch then
            // swallows the exception, so Unity gets no Login message for that payload. The
            // optional fields fall back to their defaults.
            String token = info.getString("token");
            boolean isNew = info.optBoolean("is_new", false);
            boolean isPrivirixEmail = info.optBoolean("is_privirix_email", false);
            String userId = info.getString("userId");
            String authCode = info.getString("auth_code");
            // The whole SDK info object is forwarded to Unity as a string inside Extra.
            OnToUnityMsg_Opt(QCSDKFuncOpt.Login, 1, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginFail() {
        OnToUnityMsg_Opt(QCSDKFuncOpt.Login, 2, null);
    }

    @Override
    public void onLoginCancel() {
        // A cancel is reported as result 3, kept apart from a failure, which is 2.
        OnToUnityMsg_Opt(QCSDKFuncOpt.Login, 3, null);
    }

    @Override
    public void onLogoutSuccess(JSONObject info) {
        OnToUnityMsg_Opt(QCSDKFuncOpt.Logout, 1, null);
    }

    @Override
    public void onReviewFlowResult(boolean success) {}

    /**绑定账号回调**/
    @Override
    public void onBindAccountSuccess(JSONObject info) {
        // A null info returns without telling Unity anything.
        if (info == null) {
            return;
        }
        String mode = info.optString("mode", "default");
        // In legacyBind mode, type and token are read, and a missing one only prints a stack
        // trace. The success message below is still sent for any non-null info.
        if (mode.equals("legacyBind")) {
            try {
                String name = info.optString("name", "no name");
                String type = info.getString("type");
                String qcToken = info.getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        OnToUnityMsg_Opt(QCSDKFuncOpt.BindAccount, 1, info);
    }

    /**分享回调**/
    @Override
    public void fbShareLinkCallback(JSONObject info) {
        UnityMessageTool.CallUnity_Msg("Facebook链接分享成功");
    }

    @Override
    public void fbSharePhotoCallback(JSONObject info) {
        UnityMessageTool.CallUnity_Msg("Facebook图片分享成功");
    }

    @Override
    public void fbShareVideoCallback(JSONObject info) {
        UnityMessageTool.CallUnity_Msg("Facebook音频分享成功");
    }

    @Override
    public void fbShareMediaCallback(JSONObject info) {
        UnityMessageTool.CallUnity_Msg("Facebook自媒体分享成功");
    }

    @Override
    public void instagramShareCallback(JSONObject info) {
        UnityMessageTool.CallUnity_Msg("Ins分享成功");
    }

    @Override
    public void twShareLinkCallback(JSONObject info) {
        UnityMessageTool.CallUnity_Msg("Tweet链接分享成功");
    }

    @Override
    public void tiktokShareCallback(JSONObject info) {
        UnityMessageTool.CallUnity_Msg("Tiktok分享成功");
    }

    /*分享回调*/
    @Override
    public void lineShareCallback(JSONObject info) {

    }

    @Override
    public void sendShareCallback(JSONObject info) {

    }
    /**谷歌支付回调**/
    @Override
    public void iabPurchaseCallback(JSONObject info) {
        try {
            // state and channel are required: if either is missing, getInt or getString throws and
            // Unity hears nothing. sku is optional and is checked next.
            int state = info.getInt("state");
            String channel = info.getString("channel");
            String productId = info.optString("sku", null);
            // When sku is absent, the purchase is reported as UnFindGoods with -1 and processing
            // stops.
            if (productId == null) {
                UnityMessageTool.CallUnity_Msg("Error: 购买流程未找到商品，流程中断");
                OnToUnityMsg_Opt(QCSDKFuncOpt.UnFindGoods, -1, info);
                return;
            }
            // Routing works like this: state 0 goes to BuyGoodsSuc, 1 to Purchase and 7 to
            // SupOrder, each with result 1. Any other state goes to ErrorPurchaseOpt with -1, and
            // the full info always travels in Extra.
            switch (state) {
                case 0: /* 购买成功 直接上报给Unity让后发货*/
                    /* 是否自动续费：1 是，2 否 */
                    int IsAutoRenewing;
                        // A missing purchase_is_auto_renewing counts as false and gives State 2.
                        // info is nested under this object's Extra, which OnToUnityMsg_Opt wraps
                        // in a further Extra.
                        if(info.optBoolean("purchase_is_auto_renewing")){
                            IsAutoRenewing = 1;
                        }else{
                            IsAutoRenewing = 2;
                        }
                        JSONObject obj = new JSONObject();
                        obj.put("State", IsAutoRenewing);
                        obj.put(UnityMethodUtils.Extra, info);
                        OnToUnityMsg_Opt(QCSDKFuncOpt.BuyGoodsSuc, 1, obj);
                    break;
                case 1: /* 购买成功否定确认 直接上报给Unity让后发货*/
                    OnToUnityMsg_Opt(QCSDKFuncOpt.Purchase, 1, info);
                    break;
                case 7: /* 重复购买*/
                    OnToUnityMsg_Opt(QCSDKFuncOpt.SupOrder, 1, info);
                    break;
                default:
                    OnToUnityMsg_Opt(QCSDKFuncOpt.ErrorPurchaseOpt, -1, info);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**谷歌查询订单详情**/
    @Override
    public void onIabQuerySkuDetailsSuccess(List<SkuDetails> skuDetailsList) {
        // A null list still gives result 1 with an empty array. Each element is the raw JSON
        // string from SkuDetails, so Unity must parse each one separately.
        JSONArray array = new JSONArray();
        if (skuDetailsList != null) {
            for (SkuDetails details : skuDetailsList) {
                array.put(details.getOriginalJson());
            }
        }
        JSONObject data = new JSONObject();
        try {
            data.put(UnityMethodUtils.Extra, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OnToUnityMsg_Opt(QCSDKFuncOpt.QuerySku, 1, data);
    }

    @Override
    public void onIabQuerySkuDetailsFail(List<String> skuIdList) {
        // Failed IDs are joined with a trailing comma, so [a, b] gives "a,b,". A null list sends
        // an empty string with result 2.
        String extra = "";
        if (skuIdList != null) {
            for (String skuId : skuIdList) {
                extra += skuId;
                extra += ",";
            }
        }
        JSONObject data = new JSONObject();
        try {
            data.put(UnityMethodUtils.Extra, extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OnToUnityMsg_Opt(QCSDKFuncOpt.QuerySku, 2, data);
    }

    /**Iap支付相关需要接入Iap支付时候 对该回调进行补充**/
    /**Iap 支付回调**/
    @Override
    public void iapPurchaseCallback(JSONObject info) {
        UnityMessageTool.CallUnity_Msg("Error: 亚马逊支付未接入");
        try {
            int state = info.getInt("state");
            String channel = info.getString("channel");
            String productId = info.optString("sku", null);
            String receiptId = info.optString("receipt_id", null);
            if (productId == null) {
                return;
            }
            switch (state) {
                case 0: /* 购买成功*/
                    int price = info.getInt("price");
                    String currencyCode = info.getString("currency_code");
                    String extra = info.getString("extra");
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**Iap 查询商品详情**/
    @Override
    public void onIapQuerySkuDetailsSuccess(List<Product> skuDetailsList) {
        UnityMessageTool.CallUnity_Msg("Error: 亚马逊支付未接入");
        if (skuDetailsList == null) {
            return;
        }
        try {
            for (Product product : skuDetailsList) {
                String originJson = product.toJSON().toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIapQuerySkuDetailsUnavailable(List<String> skuList) {
        UnityMessageTool.CallUnity_Msg("Error: 亚马逊支付未接入");
    }

    @Override
    public void onIapQuerySkuDetailsFail() {
        UnityMessageTool.CallUnity_Msg("Error: 亚马逊支付未接入");
    }

    /**最终实际处理Opt，逻辑在此处理后发送回Unity**/
    private void OnToUnityMsg_Opt(int OptCode, int Result, JSONObject Extra) {
        // Builds {Result, Extra}, where Extra is the caller's object as a string, or "" when it is
        // null, and CallUnity_Opt then wraps that string again. For a login failure, the outer
        // object carries OptCode 3 and, as a string, the inner {"Result":2,"Extra":""}, so Unity
        // has to decode two JSON layers.
        try {
            JSONObject obj = new JSONObject();
            obj.put("Result", Result);
            if(Extra == null)
            {
                obj.put(UnityMethodUtils.Extra, "");
            }else
            {
                obj.put(UnityMethodUtils.Extra, Extra.toString());
            }
            UnityMessageTool.CallUnity_Opt(OptCode, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
