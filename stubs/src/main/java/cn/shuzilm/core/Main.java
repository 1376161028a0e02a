// Stand-in for the Shuzilm (数盟) device id SDK (cn.shuzilm.core.Main): init, the query id and the
// OAID. Ids are name-based UUIDs of this device (android id and Build fields), handed to the
// listener on another thread; a device with no manufacturer has no OAID service and answers "NA".
package cn.shuzilm.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Main {

    private static volatile String sAppKey;

    public static void init(Context context, String appKey, boolean debug) {
        sAppKey = appKey;
    }

    /** The stand-in collects nothing beyond the ids, so the collection switches are not kept. */
    public static void setConfig(String key, String value) {
    }

    /** The Shuzilm device id of this app key and channel. */
    public static void getQueryID(Context context, String channel, String message, boolean async, Listener listener) {
        answer(listener, id("query|" + sAppKey + "|" + channel + "|" + device(context)));
    }

    public static void getOpenAnmsID(Context context, Listener listener) {
        answer(listener, TextUtils.isEmpty(Build.MANUFACTURER) ? "NA" : id("oaid|" + device(context)));
    }

    private static String device(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
    }

    private static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static void answer(final Listener listener, final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.handler(id);
            }
        }, "shuzilm").start();
    }
}
