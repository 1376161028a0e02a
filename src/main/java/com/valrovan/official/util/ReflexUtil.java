package com.valrovan.official.util;

import android.app.Activity;
import android.content.Context;

/**
 * Reaches the fusion SDK, when the game ships it, by reflection: the official SDK does not
 * depend on it.
 */
public class ReflexUtil {
    private static final String TAG = "ReflexUtil";
    private static final String FUSION_ENTRY = "com.valrovan.sdk.open.ValroVanFusionSdk";

    private final Context mContext;

    private ReflexUtil(Context context) {
        mContext = context;
    }

    /** The context must be an activity (the fusion entry's calls take one). */
    public static ReflexUtil getInstance(Context context) {
        return new ReflexUtil(context);
    }

    /** Calls the fusion entry's reportMethod(activity, key, params); without it, only logs. */
    public void reportMethod(String key, String params) {
        try {
            Class.forName(FUSION_ENTRY).getMethod("reportMethod", Activity.class, String.class, String.class)
                    .invoke(null, mContext, key, params);
        } catch (Exception e) {
            LogUtil.Info.i(TAG, "reportMethod " + key + " not delivered: " + e);
        }
    }
}
