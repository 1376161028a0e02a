/*
 * Writes debug and error lines to logcat; a null message is logged as the text "null".
 */
package com.pellalix.log;

import android.util.Log;

/**
 * Logcat output of the glue.
 */
public class SdkLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
