package com.valrovan.sdk.deviceinfo.utils;

import android.app.Application;

/**
 * The host application, for the code that has no context at hand.
 */
public class AppUtils {

    /**
     * The application this process runs (ActivityThread.currentApplication), null if none yet.
     */
    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            LogUtils.e("AppUtils getApp failed: " + e);
            return null;
        }
    }
}
