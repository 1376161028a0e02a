/*
 * Returns the Wi-Fi MAC address and picks its source by Android version: WifiManager before M, the
 * wlan0 sysfs file on M, and the wlan0 NetworkInterface from N on. Without ACCESS_WIFI_STATE, and
 * on most read failures, the fixed fallback address is returned instead.
 */
package com.valrovan.sdk.deviceinfo.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.valrovan.sdk.deviceinfo.permission.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 网络工具
 */
public class NetWorkUtils {

    /**
     * 获取MAC地址
     */
    @SuppressLint("MissingPermission")
    public static String getMacAddress(Context context) {
        // Checked first, so no source is queried without the permission.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "02:00:00:00:00:00";
        }
        String strMac = "02:00:00:00:00:00";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            strMac = getMacDefault(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            strMac = getMacAddresss();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            strMac = getMacFromHardware();
        }
        return strMac;
    }

    private static String getMacDefault(Context context) {
        String mac = "02:00:00:00:00:00";
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return mac;
        }
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
        }
        if (info == null) {
            return mac;
        }
        mac = info.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            // Upper-cased with a fixed locale so the letters match the hardware format produced
            // below.
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

    private static String getMacAddresss() {
        String wifiAddress = "02:00:00:00:00:00";
        // Only the first line is read. On IOException the fallback value stays.
        try (BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            wifiAddress = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return wifiAddress;
    }

    private static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only wlan0 is considered. If no interface has that name, the loop ends and the
                // fallback is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                // A null hardware address yields an empty string, not the fallback.
                if (macBytes == null) {
                    return "";
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two upper-case hex digits plus a colon, with negative
                    // bytes shown unsigned: {0x0A, (byte) 0xFF} builds "0A:FF:", and the step
                    // below trims it to "0A:FF".
                    mac.append(String.format("%02X:", b));
                }
                // Guards an empty address array, which leaves an empty string.
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

}
