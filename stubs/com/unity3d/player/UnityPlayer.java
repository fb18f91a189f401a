package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player (the engine is not rebuilt here): its view is an empty
 * black frame, and a message to the game's scripts is logged under the tag "Unity".
 */
public class UnityPlayer {
    private final View view;

    public UnityPlayer(Context context) {
        view = new FrameLayout(context);
        view.setBackgroundColor(0xFF000000);
    }

    public View getView() {
        return view;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
