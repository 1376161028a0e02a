package com.valrovan.sdk.common.core.utils;

import android.util.Log;

/**
 * Log helper of the common core (AppLog and the assist platforms).
 */
public class LogUtil {

    private static final String TAG = "LNAppLog";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
