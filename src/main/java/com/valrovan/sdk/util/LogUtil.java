package com.valrovan.sdk.util;

import android.util.Log;

/**
 * The fusion SDK's log: plain lines, Info for the managers, Network for requests and replies.
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static class Info {
        public static void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        public static void w(String tag, String msg) {
            Log.w(tag, msg);
        }

        public static void e(String tag, String msg) {
            Log.e(tag, msg);
        }
    }

    public static class Network {
        public static void i(String tag, String msg) {
            Log.i("Network-" + tag, msg);
        }
    }
}
