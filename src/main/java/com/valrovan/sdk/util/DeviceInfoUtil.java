/*
 * Gathers device identifiers and hardware facts into one JSON string for the emulator check. Most
 * values come from the HardwareWrapper singleton, the unique id and IMEI through AndroidUtil's
 * wrappers, and the OS version from Build.VERSION.RELEASE.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.os.Build;

import com.valrovan.sdk.deviceinfo.manager.HardwareWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts sent for the emulator check.
 */
public class DeviceInfoUtil {

    public static String getAllInfoToJsonStr(Context context) {
        HardwareWrapper hw = HardwareWrapper.getInstance();
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", AndroidUtil.getUniqueID(context));
            json.put("android_id", hw.getDeviceInfo(HardwareWrapper.ANDROID_ID, context));
            json.put("imei", AndroidUtil.getIMEI(context));
            json.put("imsi", hw.getDeviceInfo(HardwareWrapper.IMSI, context));
            json.put("mac", hw.getDeviceInfo(HardwareWrapper.MAC_ADDRESS, context));
            json.put("model", hw.getDeviceModel());
            json.put("brand", hw.getDeviceBrand());
            json.put("product", hw.getDeviceProduct());
            json.put("device", hw.getDeviceName());
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("network", hw.getNetworkType());
            // The emulator flag is sent as the number 1 or 0, not as a JSON boolean.
            json.put("is_emulator", hw.isEmulator() ? 1 : 0);
        } catch (JSONException e) {
            // One try surrounds all the puts, so a JSONException at any key skips the keys after
            // it; the error is logged, not thrown.
            LogUtil.i("DeviceInfoUtil", "getAllInfoToJsonStr failed: " + e);
        }
        // A string is returned in every case, at worst "{}" when the first put already failed.
        return json.toString();
    }
}
