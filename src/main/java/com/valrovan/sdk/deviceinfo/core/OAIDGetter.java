/*
 * Fetches the OAID through OaidHelper in two forms: a blocking call that returns the string, and a
 * non-blocking call that reports through OnOaidListener on the main thread. Both forms share
 * mOAID. Once either stores a non-empty value, later calls of both kinds return it without calling
 * the helper. Empty answers, exceptions and unsupported Android versions leave the cache unset and
 * yield "", so a later call asks again. init forwards to OaidHelper.init, and the owning wrapper
 * calls it from its application-create hook.
 */
package com.valrovan.sdk.deviceinfo.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.valrovan.sdk.deviceinfo.manager.OaidHelper;
import com.valrovan.sdk.deviceinfo.utils.LogUtils;

/**
 * MSA obtain oaid
 */
public class OAIDGetter implements DeviceInfoGetter {

    /**
     * May be null, in which case notifyResult drops every asynchronous result.
     */
    private final OnOaidListener mListener;
    /**
     * Bound to the main looper, so every onResult runs on the main thread.
     */
    private final Handler mHandler;
    /**
     * Stays null until a non-empty OAID arrives and is never set to "", so empty answers are not
     * cached.
     */
    private String mOAID;

    public OAIDGetter(OnOaidListener listener) {
        this.mListener = listener;
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public String getDeviceInfo(Context context) {
        LogUtils.i("[OAIDGetter][MSA] getDeviceInfo -> sync path");
        // Map lookups made through HardwareWrapper.getDeviceInfo therefore block the calling
        // thread.
        return getDeviceInfoSync(context);
    }

    // 异步请求
    public void getDeviceInfoAsync(Context context) {
        // A cache hit still goes through notifyResult, so the listener hears back only after this
        // method has returned.
        if (null != mOAID) {
            LogUtils.i("[OAIDGetter][MSA][ASYNC] hit local cache, value=" + mOAID);
            notifyResult(mOAID);
            return;
        }
        try {
            // Only API 26 and above call the helper; on older versions the listener receives "" at
            // once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LogUtils.i("[OAIDGetter][MSA][ASYNC] request helper async");
                OaidHelper.getInstance().request(context, new OaidHelper.AppIdsUpdater() {
                    @Override
                    public void onIdsValid(String oaid) {
                        // Turns null into "" before the check, so a null from the helper leaves
                        // the cache null and the listener gets "".
                        oaid = oaid == null ? "" : oaid;
                        if (!oaid.isEmpty()) {
                            mOAID = oaid;
                        }
                        LogUtils.i("[OAIDGetter][MSA][ASYNC] helper callback, value=" + oaid + ", localCache=" + mOAID);
                        notifyResult(oaid);
                    }
                });
            } else {
                LogUtils.w("[OAIDGetter][MSA][ASYNC] android version unsupported, return empty");
                notifyResult("");
            }
        } catch (Exception e) {
            // Catches only exceptions thrown while starting the request; the listener gets "" so
            // waiting callers are still released.
            e.printStackTrace();
            LogUtils.e("[OAIDGetter][MSA][ASYNC] exception, return empty");
            notifyResult("");
        }
    }

    // 同步请求
    public String getDeviceInfoSync(Context context) {
        if (null != mOAID) {
            LogUtils.i("[OAIDGetter][MSA][SYNC] hit local cache, value=" + mOAID);
            return mOAID;
        }
        try {
            // The test is strictly above O, so on API 26 this path skips the helper and returns
            // "", while the async path does call it there.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                LogUtils.i("[OAIDGetter][MSA][SYNC] request helper sync");
                String oaid = OaidHelper.getInstance().requestSync(context);
                if (null != oaid && !oaid.isEmpty()) {
                    mOAID = oaid;
                }
                LogUtils.i("[OAIDGetter][MSA][SYNC] helper return value=" + oaid + ", localCache=" + mOAID);
                // Returns the helper's own value even when it is empty, because in that case the
                // cache is still null.
                return oaid == null ? "" : oaid;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("[OAIDGetter][MSA][SYNC] exception during sync request");
        }
        LogUtils.i("[OAIDGetter][MSA][SYNC] return empty without local cache");
        return "";
    }

    public interface OnOaidListener {
        void onResult(String oaid);
    }

    public void init(Context context) {
        OaidHelper.getInstance().init(context);
    }

    /**
     * The value is normalised again inside the runnable, so onResult never receives null.
     */
    private void notifyResult(final String oaid) {
        if (null == mListener) {
            LogUtils.w("[OAIDGetter][MSA] listener is null, skip callback");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("[OAIDGetter][MSA] post callback, value=" + (oaid == null ? "" : oaid));
                mListener.onResult(null == oaid ? "" : oaid);
            }
        });
    }

}
