/*
 * Returns the wlan MAC address by handing the context to NetWorkUtils.getMacAddress.
 */
package com.valrovan.sdk.deviceinfo.core;

import android.content.Context;

import com.valrovan.sdk.deviceinfo.utils.NetWorkUtils;

/**
 * The wlan MAC address (NetWorkUtils).
 */
public class MacAddressGetter implements DeviceInfoGetter {

    @Override
    public String getDeviceInfo(Context context) {
        return NetWorkUtils.getMacAddress(context);
    }
}
