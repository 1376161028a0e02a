package com.valrovan.sdk.open;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.valrovan.sdk.logic.OnlineTimeTask;

import org.json.JSONObject;

/**
 * The listeners the game hands to the fusion SDK, and the calls that reach the game. The game sets
 * its login and logout listeners here before it calls login.
 */
public class CallbackHandler {

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int code, String msg);
    }

    public interface OnExitListener {
        void onChannelExit();
    }

    public interface OnChargeListener {
        void onFailure(int code, String msg);
    }

    /** Gets the fusion user (ln_uid, fu_uid, token) after a login, or why the login failed. */
    public interface OnLoginListener {
        void onLoginSuccess(String lnUid, String fuUid, String token);

        void onLoginFailure(int code, String msg);
    }

    /** Told when the player logs out or switches account in the channel. */
    public interface OnLogoutListener {
        void onLogoutSuccess();
    }

    private static OnLoginListener sLoginListener;
    private static OnLogoutListener sLogoutListener;

    public static void setOnLoginListener(OnLoginListener listener) {
        sLoginListener = listener;
    }

    public static void setOnLogoutListener(OnLogoutListener listener) {
        sLogoutListener = listener;
    }

    /** The fusion server took the channel's login: the SDK's own work first, then the game. */
    public static void onLoginSuccess(Activity activity, String lnUid, String fuUid, String token) {
        ValroVanFusionSdk.onLogin(activity, lnUid, fuUid);
        if (sLoginListener != null) {
            sLoginListener.onLoginSuccess(lnUid, fuUid, token);
        }
    }

    public static void onLoginFailure(int code, String msg) {
        if (sLoginListener != null) {
            sLoginListener.onLoginFailure(code, msg);
        }
    }

    /** A logout or an account switch: online time stops, then the game is told. */
    public static void onLogoutSuccess() {
        OnlineTimeTask.exit();
        if (sLogoutListener != null) {
            sLogoutListener.onLogoutSuccess();
        }
    }

    /** Sends data to the game's script method through the engine; every channel uses the same way. */
    public static void compatCallback(String channel, String objectName, String method, JSONObject data) {
        UnityPlayer.UnitySendMessage(objectName, method, data.toString());
    }
}
