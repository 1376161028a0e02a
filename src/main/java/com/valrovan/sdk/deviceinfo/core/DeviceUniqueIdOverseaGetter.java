package com.valrovan.sdk.deviceinfo.core;

import android.content.Context;

/**
 * The oversea package's device id: like DeviceUniqueIdGetter but made from the android id only
 * (no IMEI) and kept under its own key.
 */
public class DeviceUniqueIdOverseaGetter extends DeviceUniqueIdGetter {

    @Override
    protected String key() {
        return "device_unique_id_oversea";
    }

    @Override
    protected String seed(Context context) {
        return new AndroidIDGetter().getDeviceInfo(context);
    }
}
