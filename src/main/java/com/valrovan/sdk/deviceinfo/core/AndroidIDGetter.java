/*
 * Reads the secure ANDROID_ID on the calling thread.
 */
package com.valrovan.sdk.deviceinfo.core;

import android.content.Context;
import android.provider.Settings;

/**
 * Settings.Secure.ANDROID_ID, "" when the device has none.
 */
public class AndroidIDGetter implements DeviceInfoGetter {

    @Override
    public String getDeviceInfo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Callers such as DeviceUniqueIdGetter concatenate the result, which would otherwise add
        // "null".
        return id == null ? "" : id;
    }
}
