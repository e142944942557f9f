/*
 * Sends strings from Java to one Unity GameObject through UnityPlayer.UnitySendMessage, either as
 * plain text to the message method or as an OptCode envelope.
 */
package com.tencent.tmgp.Robot;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityMessageTool {

    /**
     * Name of the target GameObject. SetRecObjName sets it and every send reads it, so it must be
     * bound before any other message is sent.
     */
    private static String RecObjName;

    public static void SetRecObjName(String r)
    {
        RecObjName = r;
        CallUnity_Msg("Unity To Android绑定成功");
    }


    public static void CallUnity(String MethodName,String Msg){
        UnityPlayer.UnitySendMessage(RecObjName, MethodName, Msg);
    }

    public static void CallUnity_Msg(String Msg){
        CallUnity(UnityMethodUtils.MsgInfo, Msg);
    }

    public static void CallUnity_Opt(int OptCode,String Extra) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(UnityMethodUtils.OptCode, OptCode);
            obj.put(UnityMethodUtils.Extra, Extra);
            UnityPlayer.UnitySendMessage(RecObjName, UnityMethodUtils.OptCode, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
