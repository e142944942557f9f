package com.tencent.tmgp.Robot;

/**OptCode 操作码**/
public final class QCSDKFuncOpt {

    /**
     * These values must match the Unity side. 9, 14 and 18 are only sent from SDKCallbackImpl to
     * Unity, and CallMethod does not handle them.
     */
    public static final int BindUnityToAndroid = 0;//绑定Unity接收对象

    public static final int InitSDK = 1;//初始化SDK

    public static final int SetLanguage = 2;//设置语言

    public static final int Login = 3;//登录

    public static final int Logout = 4;//登出

    public static final int UserCenter = 5;//用户中心

    public static final int BindAccount = 6;//绑定账号

    public static final int Purchase = 7;//购买

    public static final int SupOrder = 8;//补单

    public static final int ErrorPurchaseOpt = 9;//购买失败操作

    public static final int QuerySku = 10;//查询商品信息

    public static final int VerifyOrder = 11;//校验订单

    public static final int SetFBLogState = 12;//设置facebook日志状态

    public static final int FBLogView = 13;//记录FB事件

    public static final int UnFindGoods = 14;//找不到商品

    public static final int AFDataReport_Buy = 15;//记录Buy事件

    public static final int AFDataReport_App = 16;//记录App事件

    public static final int AFDataReport_Custom = 17;//记录Custom事件

    public static final int BuyGoodsSuc = 18;//支付完成


}
