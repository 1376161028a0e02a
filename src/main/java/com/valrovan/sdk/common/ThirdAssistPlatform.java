package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Intent;

import java.util.Properties;

import org.json.JSONObject;

/**
 * An assist platform named in channel.properties (ln_assist_platforms). The fusion entry creates
 * it, forwards the game's lifecycle and calls to it, and reports "fusionLogin" after a login.
 */
public abstract class ThirdAssistPlatform {

    public abstract void init(Activity activity, Properties props);

    public abstract void onCreate(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onNewIntent(Intent intent);

    public abstract void onExit(Activity activity);

    public abstract void onLogin(Activity activity, String... params);

    public abstract void onLogout(Activity activity, String... params);

    public abstract void onPay(Activity activity, JSONObject order);

    public abstract void onCollectData(Activity activity, JSONObject data);

    public abstract String getTag();

    /** A method the game names for this platform; a platform that has none ignores it. */
    public void invokeMethod(Activity activity, String method, String params) {
    }

    /** An event the game or the SDK reports; a platform that takes none ignores it. */
    public void reportMethod(Activity activity, String key, String params) {
    }
}
