/* Stand-in for Unity's UnityPlayer: holds the game's Activity and prints each message sent to a game object. */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String msg) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + msg);
    }
}
