package com.valrovan.official.util;

import android.util.Log;

/**
 * Logging of the official SDK.
 */
public class LogUtil {

    public static class Info {
        public static void i(String tag, String msg) {
            Log.i(tag, msg);
        }
    }
}
