/*
 * Names of the Unity receiver methods and the JSON keys shared by the messages sent from Java to
 * Unity.
 */
package com.tencent.tmgp.Robot;

/**Unity识别Android的方法 具体参照Unity中接收方法named**/
public final class UnityMethodUtils {
    /**消息提示方法**/
    public static final String MsgInfo = "InfoPopWindow";
    /**OptCode状态码**/
    public static final String OptCode = "OptCode";

    public static final String Extra = "Extra";
}
