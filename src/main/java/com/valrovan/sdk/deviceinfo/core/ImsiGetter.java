/*
 * Reads the SIM subscriber id behind the same permission gate as ImeiGetter.phone; a missing
 * manager, a null id or a SecurityException all yield "".
 */
package com.valrovan.sdk.deviceinfo.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The IMSI (subscriber id); "" without READ_PHONE_STATE or when the system refuses it.
 */
public class ImsiGetter implements DeviceInfoGetter {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    public String getDeviceInfo(Context context) {
        TelephonyManager tm = ImeiGetter.phone(context);
        if (tm == null) {
            return "";
        }
        try {
            String imsi = tm.getSubscriberId();
            // A null reply is returned as "", so callers never see null.
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }
}
