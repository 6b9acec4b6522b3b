package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine, the host that loads these plug-ins: UnitySendMessage writes
 * each message to the log under the tag "Unity", as "object.method(message)".
 */
public class UnityPlayer {

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", obj + "." + method + "(" + msg + ")");
    }
}
