package com.ixveria.yh.example;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.valrovan.sdk.open.ValroVanFusionSdk;

/** The game's activity, as in a Unity game: the player is its content view; the fusion SDK sees its start. */
public class GameActivity extends Activity {
    UnityPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(player = new UnityPlayer(this));
        ValroVanFusionSdk.onCreate(this);
    }
}
