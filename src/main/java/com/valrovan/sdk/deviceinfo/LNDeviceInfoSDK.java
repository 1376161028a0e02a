package com.valrovan.sdk.deviceinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.valrovan.sdk.deviceinfo.manager.HardwareWrapper;
import com.valrovan.sdk.deviceinfo.utils.AppUtils;
import com.valrovan.sdk.deviceinfo.utils.LogUtils;

/**
 * Device info SDK entry: the OAID (MSA or Shuzilm, chosen by the meta-data
 * LN_DEVICE_INFO_OAID_TYPE) and the device unique id, all through HardwareWrapper.
 */
public class LNDeviceInfoSDK {

    public interface OAIDGetterListener {
        void onOAIDResult(String oaid);
    }

    /**
     * Called by the fusion entry's onCreate: turns the debug log on for debuggable apps and starts
     * the selected OAID source.
     */
    public static void init(Context context) {
        LogUtils.isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        HardwareWrapper.getInstance().onApplicationCreate(AppUtils.getApp());
        HardwareWrapper.getInstance().onActivityCreate(context);
    }

    /**
     * The listener is called on the main thread; calls made while a lookup runs share it.
     */
    public static void oaid(OAIDGetterListener listener) {
        HardwareWrapper.getInstance().getOAID(listener);
    }

    /**
     * Blocking lookup ("" when there is none); do not call it on the main thread before a result
     * is cached.
     */
    public static String oaid() {
        return HardwareWrapper.getInstance().getOAID();
    }

    public static String deviceUniqueId() {
        return HardwareWrapper.getInstance().getDeviceUniqueId();
    }
}
