// Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here: only the members the plug-in calls.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    // Hands each message on to Android's log under the tag "Unity", where a reader can see it.
    public static void UnitySendMessage(String object, String method, String message) {
        // Unlike Unity, which calls the named method on a scene object, nothing here reaches any
        // receiver; the log line is the call's only effect.
        Log.i("Unity", object + "." + method + ": " + message);
    }
}
