/*
 * Fetches the OAID through the OaidByDuHelper singleton, either blocking through getDeviceInfoSync
 * (which getDeviceInfo also uses) or through getDeviceInfoAsync. The async path reposts the
 * helper's callback to the main thread before the listener sees it. Both paths turn null into "".
 */
package com.valrovan.sdk.deviceinfo.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valrovan.sdk.deviceinfo.manager.OaidByDuHelper;
import com.valrovan.sdk.deviceinfo.utils.LogUtils;

/**
 * Shuzilm (DU) obtain oaid: the OAIDGetter of the DU source. OaidByDuHelper does the fetching,
 * sharing and caching; results reach the listener on the main thread.
 */
public class OAIDDuGetter implements DeviceInfoGetter {

    private final OnOaidListener mListener;
    private final Handler mHandler;

    public OAIDDuGetter(OnOaidListener listener) {
        this.mListener = listener;
        // Bound to the main looper, so the getter can be built on any thread and still deliver its
        // results on the main one.
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public String getDeviceInfo(Context context) {
        return getDeviceInfoSync(context);
    }

    // 异步请求
    public void getDeviceInfoAsync(Context context) {
        OaidByDuHelper.getInstance().oaid(context, new OaidByDuHelper.AppIdsUpdater() {
            @Override
            public void onIdsValid(String oaid) {
                LogUtils.i("[OAIDDuGetter][ASYNC] helper callback, value=" + oaid);
                notifyResult(oaid);
            }
        });
    }

    // 同步请求，最多等待 OaidByDuHelper 的同步超时
    public String getDeviceInfoSync(Context context) {
        String oaid = OaidByDuHelper.getInstance().oaidSync(context);
        return oaid == null ? "" : oaid;
    }

    public void init(Context context) {
        OaidByDuHelper.getInstance().init(context);
    }

    public interface OnOaidListener {
        void onResult(String oaid);
    }

    private void notifyResult(final String oaid) {
        // Without a listener, an async result is dropped.
        if (null == mListener) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // null is mapped to "" here, on the main thread, just as the sync path maps it.
                mListener.onResult(null == oaid ? "" : oaid);
            }
        });
    }
}
