package com.valrovan.sdk.deviceinfo.core;

import android.content.Context;

/**
 * One device identifier, read on the calling thread.
 */
public interface DeviceInfoGetter {

    String getDeviceInfo(Context context);
}
