package com.pellalix.android;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Gives the glue the game's activity, the one the Unity player runs in.
 */
public class ActivityManager {
    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }
}
