/*
 * Stand-in for the Unity engine's player, which is not rebuilt here. It shows a plain solid
 * placeholder where the game's surface would be, and UnitySendMessage writes what would reach the
 * game to the log under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
        setBackgroundColor(0xFF1B2838);
    }

    /**
     * The engine has no game running here to stop.
     */
    public void quit() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
