/*
 * Reads the device IMEI as text, giving "" whenever it cannot be had: no READ_PHONE_STATE, no
 * telephony service, a null reply or a SecurityException. phone() is the permission gate that
 * ImsiGetter shares.
 */
package com.valrovan.sdk.deviceinfo.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valrovan.sdk.deviceinfo.permission.ContextCompat;

/**
 * The IMEI; "" without READ_PHONE_STATE or when the system refuses it (Android 10 and later).
 */
public class ImeiGetter implements DeviceInfoGetter {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    public String getDeviceInfo(Context context) {
        TelephonyManager tm = phone(context);
        if (tm == null) {
            return "";
        }
        try {
            // getImei exists from API 26 (O); older releases only offer getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The TelephonyManager, or null when the phone permission is not granted.
     */
    static TelephonyManager phone(Context context) {
        // The permission is checked before the service is fetched, so callers get null rather than
        // a manager whose calls would be refused.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
