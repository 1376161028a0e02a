package com.valrovan.sdk.util;

import android.content.Context;

import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.deviceinfo.manager.HardwareWrapper;

/**
 * The game's domains and the device ids the fusion requests send.
 */
public class AndroidUtil {

    /**
     * The domain set in channel.properties under name (e.g. fusion_sdk), "" when not set.
     */
    public static String getDomain(String name) {
        return ConfigWrapper.getInstance().get(name, "");
    }

    public static String getUniqueID(Context context) {
        return HardwareWrapper.getInstance().getDeviceInfo(HardwareWrapper.DEVICE_UNIQUE_ID, context);
    }

    public static String getIMEI(Context context) {
        return HardwareWrapper.getInstance().getDeviceInfo(HardwareWrapper.IMEI, context);
    }
}
