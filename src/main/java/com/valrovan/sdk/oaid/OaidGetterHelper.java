/*
 * Supplies the device OAID and caches it in the "oaid" preferences under the key "ln_oaid", so
 * LNDeviceInfoSDK is queried only while that key is absent. The listener form answers at once from
 * the cache; otherwise it queries the SDK on the main thread, then stores and delivers the result
 * there. The returning form queries the SDK on the calling thread. Both forms share the same
 * cache, so a value stored by one is returned by the other.
 */
package com.valrovan.sdk.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.PreferencesHelper;

public class OaidGetterHelper {

    private static final String TAG = "OaidGetterHelper";
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread getOaid is
     * called from.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OaidGetterListener {
        void callback(String oaid);
    }

    public static void getOaid(final Context context, final OaidGetterListener oaidGetterListener) {
        Log.d(TAG, "getOaid start");
        final PreferencesHelper pHelper = new PreferencesHelper(context, "oaid");
        // Tests whether the key exists, not what its value is, so whatever was stored earlier is
        // returned without a new lookup.
        if (pHelper.getPreference().contains("ln_oaid")) {
            Log.d(TAG, "OaidGetHelper local oaid");
            // On a cache hit the listener runs synchronously on the caller's thread, before
            // getOaid returns.
            oaidGetterListener.callback(pHelper.getString("ln_oaid", ""));
        } else {
            Log.d(TAG, "OaidGetHelper remote oaid");

            // Posting defers the SDK call, so on a cache miss getOaid returns first and the
            // callback arrives later.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LNDeviceInfoSDK.oaid(new LNDeviceInfoSDK.OAIDGetterListener() {
                        @Override
                        public void onOAIDResult(final String result) {
                            LogUtil.Info.e(TAG, "OaidGetHelper onOAIDResult :" + result + " thread=" + Looper.myLooper());
                            // Cache and deliver the result on the main thread
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "OaidGetHelper onOAIDResult :" + result);
                                    pHelper.setString("ln_oaid", result);
                                    oaidGetterListener.callback(result);
                                }
                            });

                        }
                    });
                }
            });

        }

    }

    /**
     * Blocking variant: on a cache miss it calls LNDeviceInfoSDK.oaid() on the current thread and
     * caches whatever that returns.
     */
    public static String getOaid(final Context context) {
        final PreferencesHelper pHelper = new PreferencesHelper(context, "oaid");
        if (pHelper.getPreference().contains("ln_oaid")) {
            Log.d(TAG, "OaidGetHelper local oaid");
            return pHelper.getString("ln_oaid", "");
        } else {
            String oaid= LNDeviceInfoSDK.oaid();
            pHelper.setString("ln_oaid", oaid);
            return oaid;
        }
    }
}
