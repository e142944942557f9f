/*
 * Bridges a Unity game to the QC platform SDK and the Facebook SDK. Callers pass CallMethod an
 * integer operation code and a string argument, mostly JSON text. The activity parses that
 * argument and forwards it to the matching QCPlatform or Facebook call. Results come back later
 * through SDKCallbackImpl, which is registered during initialization, and are relayed to Unity by
 * UnityMessageTool. The activity also forwards its base context, lifecycle and activity results to
 * QCPlatform. Operation 0 must run first so that messages reach a Unity object, and the language
 * should be set before operation 1 so that it goes into the init config.
 */
package com.tencent.tmgp.Robot;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.privirix.qcsdk.abroad.QCPlatform;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Language code given to the SDK. It starts as zh_CN and changes only in SetLanguage, which
     * maps CNS, CNT and EN to zh_CN, zh_TW and en.
     */
    private String curLanguage = "zh_CN";

    /**
     * SetLanguage reads this flag to decide whether the running SDK must also be told about a
     * language change.
     */
    private boolean isInitSDK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void InitQCSDK() {
        // The flag is raised before the config is built, so it already reads true while the init
        // call below is still being prepared.
        isInitSDK = true;
        JSONObject object = new JSONObject();
        try {
            // Each login_* switch has a matching *_index entry. The providers switched on here are
            // privirix and google, with indices 3 and 2.
            JSONObject params = new JSONObject();
            params.put("login_privirix", true);
            params.put("login_privirix_index", 3);
            params.put("login_facebook", false);
            params.put("login_facebook_index", 1);
            params.put("login_twitter", false);
            params.put("login_twitter_index", 4);
            params.put("login_google", true);
            params.put("login_google_index", 2);
            //phone
            params.put("login_phone", false);
            params.put("login_phone_index", 5);
            //guest
            params.put("login_guest", 0);
            params.put("login_guest_index", 6);

            object.put("loginParams", params);

            object.put("isShowPrivacy", true);

            object.put("isAmazonIap", false);
            object.put("publish_platform","googleplay");
            // A comma-separated list of SKU types that covers both one-time (inapp) and
            // subscription (subs) products.
            object.put("google_sku_type", "inapp,subs");

            String language = curLanguage;
            // TextUtils.isEmpty treats null and "" alike, so either one sends zh_CN.
            if (!TextUtils.isEmpty(language)) {
                object.put("language", language);
            } else {
                object.put("language", "zh_CN");
            }
            object.put("permission_description", "");
            object.put("permission_reject_result", "");
            object.put("add_default_permission_hint", false);

            // permissions and required_permissions hold the same two entries, and the hint array
            // stays empty.
            JSONArray permissions = new JSONArray();
            JSONArray permissionHints = new JSONArray();
            permissions.put(Manifest.permission.READ_PHONE_STATE);
            permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            object.put("permissions", permissions);
            object.put("permission_hint", permissionHints);

            JSONArray requiredPermissions = new JSONArray();
            requiredPermissions.put(Manifest.permission.READ_PHONE_STATE);
            requiredPermissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            object.put("required_permissions", requiredPermissions);

            // The init outcome arrives later in SDKCallbackImpl.initSuccess or initFail through
            // the shared callback instance, not as a return value here.
            QCPlatform.getInstance().init(this, object, SDKCallbackImpl.sharedInstance);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate. The Context returned by the SDK, not newBase itself, becomes
        // the activity's base context.
        super.attachBaseContext(QCPlatform.getInstance().attachBaseContext(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The SDK hooks run after the superclass call, so Unity's own resume and pause handling
        // happens first.
        QCPlatform.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QCPlatform.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onExit is sent only after the Unity activity has finished its own teardown.
        QCPlatform.getInstance().onExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unfiltered, so the SDK sees the same request and result codes
        // the activity saw.
        QCPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Single entry point that sends optCode to one private handler and passes paramStr to the
     * handlers that take it. Codes 9, 14 and 18 have no case and fall to the default branch,
     * because the callback class uses them only for messages sent back to Unity.
     */
    public void CallMethod(int optCode, String paramStr) {
        switch (optCode) {
            case QCSDKFuncOpt.BindUnityToAndroid:
                BindUnityToAndroid(paramStr);
                break;
            case QCSDKFuncOpt.InitSDK:
                InitQCSDK();
                break;
            case QCSDKFuncOpt.SetLanguage:
                SetLanguage(paramStr);
                break;
            case QCSDKFuncOpt.Login:
                Login(paramStr);
                break;
            case QCSDKFuncOpt.Logout:
                Logout();
                break;
            case QCSDKFuncOpt.UserCenter:
                UserCenter();
                break;
            case QCSDKFuncOpt.BindAccount:
                BindAccount();
                break;
            case QCSDKFuncOpt.Purchase:
                Purchase(paramStr);
                break;
            case QCSDKFuncOpt.SupOrder:
                SupOrder();
                break;
            case QCSDKFuncOpt.QuerySku:
                QuerySku(paramStr);
                break;
            case QCSDKFuncOpt.VerifyOrder:
                VerifyOrder(paramStr);
                break;
            case QCSDKFuncOpt.SetFBLogState:
                SetFacebookEventLogState(paramStr);
                break;
            case QCSDKFuncOpt.FBLogView:
                FacebookEventLog();
                break;
            case QCSDKFuncOpt.AFDataReport_Buy:
                ADDataReport_Buy(paramStr);
                break;
            case QCSDKFuncOpt.AFDataReport_App:
                ADDataReport_App(paramStr);
                break;
            case QCSDKFuncOpt.AFDataReport_Custom:
                ADDataReport_Custom(paramStr);
                break;
            default:
                // An unknown code is reported to Unity's message method as an error string rather
                // than thrown.
                UnityMessageTool.CallUnity_Msg("Error: 未知操作码: [" + optCode + "]");
                break;
        }
    }

    /**Android和unity绑定**/
    private void BindUnityToAndroid(String RecObjName){
        // Stores the name of the Unity GameObject that every later UnitySendMessage targets, then
        // sends a confirmation message to it at once.
        UnityMessageTool.SetRecObjName(RecObjName);
    }
    /*设置语言*/
    private void SetLanguage(String language) {
        // A null language makes the string switch throw a NullPointerException. An unknown value
        // returns early, leaves curLanguage unchanged and reports the failure to Unity.
        switch (language) {
            case "CNS":
                curLanguage = "zh_CN";
                break;
            case "CNT":
                curLanguage = "zh_TW";
                break;
            case "EN":
                curLanguage = "en";
                break;
            default:
                UnityMessageTool.CallUnity_Msg("SDK设置语言失败，不存在对应语言枚举");
                return;
        }
        // Before init, the new value is only stored, and InitQCSDK picks it up later. After init,
        // the SDK has to be told directly.
        if (isInitSDK) {
            QCPlatform.getInstance().changeAppLanguage(curLanguage);
        }
        UnityMessageTool.CallUnity_Msg("SDK设置语言成功");
    }
    //登录
    private void Login(String loginParams) {
        try {
            // loginParams must be JSON object text. If parsing fails, the stack trace is printed
            // and no login request is made.
            JSONObject object = new JSONObject(loginParams);
            QCPlatform.getInstance().login(object);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }
    //登出
    private void Logout() {
        QCPlatform.getInstance().logout();
    }
    //绑定账号
    private void BindAccount() {
        QCPlatform.getInstance().bindAccount();
    }
    //用户中心
    private void UserCenter() {
        QCPlatform.getInstance().showUserCenter();
    }
    //查询谷歌商品详情
    private void QuerySku(String tempSkuList) {
        try {
            JSONArray tempSkuArr;
            // tempSkuList must be JSON array text; for example, ["gem_100"] becomes
            // {"sku_list":["gem_100"]}.
            tempSkuArr = new JSONArray(tempSkuList);
            JSONObject object = new JSONObject();
            object.put("sku_list", tempSkuArr);
            // The built request is echoed to Unity's message method before the asynchronous query
            // starts. The results arrive in onIabQuerySkuDetailsSuccess or
            // onIabQuerySkuDetailsFail.
            UnityMessageTool.CallUnity_Msg(object.toString());
            QCPlatform.getInstance().iabQuerySkuDetailsAsync(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //购买
    private void Purchase(String skuId) {
        // skuId is passed as plain text, not JSON, and the outcome arrives in iabPurchaseCallback.
        QCPlatform.getInstance().iabPurchase(skuId);
    }
    //补单
    private void SupOrder() {
        QCPlatform.getInstance().iabPurchaseUpdate();
    }
    //验证订单
    private void VerifyOrder(String verifyParams) {
        try {
            JSONObject object = new JSONObject(verifyParams);
            QCPlatform.getInstance().iabVerify(object);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }
    //设置Facebook日志状态
    private void SetFacebookEventLogState(String state){
        try {
            JSONObject obj = new JSONObject(state);
            // optBoolean returns false when State is missing or cannot be read as a boolean, so {}
            // turns debug logging off.
            boolean State = obj.optBoolean("State");
            // Debug mode and the APP_EVENTS logging behaviour are switched together, so event logs
            // appear exactly when State is true.
            FacebookSdk.setIsDebugEnabled(State);
            if (State) {
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            } else {
                FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /***
     * Facebook记录激活事件
     */
    private void FacebookEventLog(){
        AppEventsLogger eventLogger = QCPlatform.getInstance().getFbEventLogger();
        // When the SDK returns no logger, the activation event is skipped without any message.
        if (eventLogger != null) {
            eventLogger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
        }
    }
    /***
     * 广告数据记录内购
     */
    private void ADDataReport_Buy(String ReportData){
        try {
            // All three ad-report methods share this shape: ReportData must be JSON object text,
            // and a parse error only prints a stack trace, with nothing sent to the SDK or to
            // Unity.
            JSONObject object = new JSONObject(ReportData);
            QCPlatform.getInstance().purchaseEvent(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /***
     * 广告数据记录App事件
     */
    private void ADDataReport_App(String ReportData){
        try {
            JSONObject object = new JSONObject(ReportData);
            QCPlatform.getInstance().logEvent(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /***
     * 广告数据记录自定义事件
     */
    private void ADDataReport_Custom(String ReportData){
        try {
            JSONObject object = new JSONObject(ReportData);
            QCPlatform.getInstance().customEvent(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
