package com.unity3d.player;

import android.util.Log;

/** Stand-in for the Unity engine's Java side: each message to the game is written to the log under tag "Unity". */
public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
