package com.valrovan.sdk.deviceinfo.utils;

import android.util.Log;

/**
 * Device info log. d and i are written only when isDebug is on; w and e always.
 */
public class LogUtils {

    private static final String TAG = "LNDeviceInfo";

    /**
     * Set by LNDeviceInfoSDK.init from the app's debuggable flag.
     */
    public static boolean isDebug = false;

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
