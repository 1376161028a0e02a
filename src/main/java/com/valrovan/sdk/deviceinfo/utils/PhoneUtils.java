/*
 * Reads device facts straight from Build and from the telephony and connectivity services, with
 * nothing cached, so each call reflects the current state. isEmulator and getNetworkType need a
 * Context; the Build getters do not.
 */
package com.valrovan.sdk.deviceinfo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device facts from Build and the system services.
 */
public class PhoneUtils {

    /**
     * Marks of emulator builds in fingerprint, model, manufacturer, hardware or product.
     */
    private static final String[] EMULATOR_SIGNS = {"generic", "emulator", "google_sdk", "sdk_gphone",
            "android sdk built for", "genymotion", "goldfish", "ranchu", "vbox"};

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceProduct() {
        return Build.PRODUCT;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * True when a Build field carries an emulator mark, or the network operator is "Android"
     * (what emulators report).
     */
    public static boolean isEmulator(Context context) {
        // The five fields are joined into one string and lower-cased with Locale.ENGLISH, so
        // matching does not depend on the user's locale. Each mark is then searched with contains;
        // for example, a fingerprint starting "generic/" matches "generic".
        String build = (Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.MANUFACTURER + "|"
                + Build.HARDWARE + "|" + Build.PRODUCT).toLowerCase(Locale.ENGLISH);
        for (String sign : EMULATOR_SIGNS) {
            if (build.contains(sign)) {
                return true;
            }
        }
        // Reached only when no Build mark matched; a missing telephony service counts as not an
        // emulator.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "NONE" (not connected) or "UNKNOWN" (other transports).
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network, or a network that is not yet connected all
        // give "NONE".
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Transports other than wifi and mobile, such as ethernet, give "UNKNOWN".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "UNKNOWN";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            // Any mobile subtype not listed above, including NETWORK_TYPE_UNKNOWN, is reported as
            // "3G".
            default:
                return "3G";
        }
    }
}
