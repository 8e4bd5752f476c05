/*
 * Forwards one event to the Unity object "/IFunSDK" as separate OnIFunEventHandler messages: a
 * begin marker, the event name, each payload string in order, then a finish marker, so the
 * receiver must rebuild the event from message order.
 */
package com.velrobex.common;

import com.unity3d.player.UnityPlayer;

public class EventCenter {

    private static final  String EVENT_BEGIN = "event_begin";
    private static final  String EVENT_FINISH = "event_finish";

    public static  final  String LOGIN_SYSTEM= "Google Login";

    public static void Dispatch(String events,String...msgs)
    {
        //开始
        UnityPlayer.UnitySendMessage("/IFunSDK","OnIFunEventHandler",EVENT_BEGIN);

        //发送事件名
        UnityPlayer.UnitySendMessage("/IFunSDK","OnIFunEventHandler",events);

        //分发具体数据
        if (msgs.length > 0)
        {
            for(int i =0;i < msgs.length; i++)
            {
                UnityPlayer.UnitySendMessage("/IFunSDK","OnIFunEventHandler",msgs[i]);
            }
        }

        UnityPlayer.UnitySendMessage("/IFunSDK","OnIFunEventHandler",EVENT_FINISH);
    }
}
