/*
 * Sends this device's details to the server in one request, which the server uses to check whether
 * the app runs in an emulator. DeviceInfoUtil gathers the details as a JSON string, and
 * NetMsgHandler wraps it in a request for OkHttpAsyncTask to send. The reply reaches only log
 * lines; nothing is stored or returned to the caller.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.CheckEmulatorResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.DeviceInfoUtil;

/**
 * 模拟器检测管理器
 */
public class EmulatorManager {

    private static final String TAG = "EmulatorManager";
    private static EmulatorManager INSTANCE;

    /**
     * Lazily creates the one instance; the synchronized method stops two threads from each
     * creating one.
     */
    public static synchronized EmulatorManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new EmulatorManager();
        return INSTANCE;
    }

    private EmulatorManager() {}

    /**
     * 上报设备信息（用于检测是否为模拟器）
     * @param context 上下文
     */
    public void reportDeviceInfo(Context context) {
        // The device details are gathered on the calling thread before the task starts; only the
        // request itself runs on the task.
        String deviceInfoJson = DeviceInfoUtil.getAllInfoToJsonStr(context);

        OkHttpAsyncTask httpTask = new OkHttpAsyncTask<>(
                new IResponse<CheckEmulatorResponse>() {
                    @Override
                    public void onStart() {
                        Log.d(TAG, "reportDeviceInfo.onStart");
                    }

                    // The response is only logged. Any emulator verdict it holds is not kept here,
                    // so a call gives the caller no result.
                    @Override
                    public void onComplete(final CheckEmulatorResponse checkEmulatorResponse) {
                        Log.d(TAG, "reportDeviceInfo.onComplete");
                    }

                    @Override
                    public void onError(ValroVanFusionException fusionException) {
                        Log.d(TAG, "reportDeviceInfo.onError");
                    }
                }, CheckEmulatorResponse.class, context, false);
        httpTask.setCancelAble(false);

        if (httpTask.getStatus() != AsyncTask.Status.RUNNING) {
            httpTask.execute(NetMsgHandler.createCheckEmulatorRequest(context, deviceInfoJson));
        }
    }
}
