/*
 * Bridges a named extension call from the game side to a network request and back: invokeMethod
 * matches the method name, hands the raw params string to CustomRedPackageViewManager, and turns
 * its success or error callback into a JSON object sent through CallbackHandler.compatCallback.
 * The lifecycle, login, pay and data hooks are all empty, so this platform does nothing except
 * answer that one extension method.
 */
package com.valrovan.sdk.features.red_package_view;

import android.app.Activity;
import android.content.Intent;

import com.valrovan.sdk.common.ThirdAssistPlatform;
import com.valrovan.sdk.common.core.utils.LogUtil;
import com.valrovan.sdk.features.red_package_view.manager.CustomRedPackageViewManager;
import com.valrovan.sdk.open.CallbackHandler;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRedPackageViewPlatform extends ThirdAssistPlatform {
    public static final String TAG = "CustomRedPackageViewPlatform";
    /**
     * Used both to match the incoming method name and as the method name reported back in every
     * callback, so changing it changes both sides at once.
     */
    private static final String EXTEND_METHOD_NAME = "customRedPackageView";

    @Override
    public void init(Activity activity, Properties properties) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onExit(Activity activity) {
    }

    @Override
    public void onLogin(Activity activity, String... params) {
    }

    @Override
    public void onLogout(Activity activity, String... params) {
    }

    @Override
    public void onPay(Activity activity, JSONObject order) {
    }

    @Override
    public void onCollectData(Activity activity, JSONObject data) {
    }

    @Override
    public void invokeMethod(Activity activity, String methodName, String params) {
        // Only an exact, case-sensitive match is handled here; any other name, or null, goes to
        // the superclass.
        if (EXTEND_METHOD_NAME.equals(methodName)) {
            CustomRedPackageViewManager.invokeMethod(activity, params, new CustomRedPackageViewManager.CustomRedPackageViewCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // The response body is forwarded unchanged as a JSON object; if it is not
                        // valid JSON the exception is only printed and no callback reaches the
                        // caller.
                        JSONObject result = new JSONObject(response);
                        CallbackHandler.compatCallback("valrovan", "SdkAgent", EXTEND_METHOD_NAME, result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    try {
                        // The original params are parsed again only to echo their "method" key;
                        // optString yields "" when the key is absent, and params that are not
                        // valid JSON end in the catch with no error callback sent.
                        JSONObject requestParams = new JSONObject(params);
                        String method = requestParams.optString("method");
                        LogUtil.e(TAG, "method=>" + method);
                        JSONObject errResult = new JSONObject();
                        errResult.put("ret", code);
                        errResult.put("msg", msg);
                        errResult.put("method", method);
                        // data is the two-character string "{}", not an empty JSON object, so
                        // receivers see a string here.
                        errResult.put("data", "{}");
                        CallbackHandler.compatCallback("valrovan", "SdkAgent", EXTEND_METHOD_NAME, errResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            super.invokeMethod(activity, methodName, params);
        }
    }

    @Override
    public String getTag() {
        // Returns a fixed identifier for this platform, distinct from TAG used for logging.
        return "custom_red_package_view";
    }
}
