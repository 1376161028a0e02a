/*
 * Sends one request to a fixed gateway path and relays the outcome: invokeMethod wraps the
 * caller's callback in an IResponse, builds a CustomRedPackageViewRequest from the raw params plus
 * the stored access token and app key, and runs it on a StringOkhttpAsyncTask. onComplete passes
 * the result string on unchanged, and onError passes the exception's error code and message.
 */
package com.valrovan.sdk.features.red_package_view.manager;

import android.app.Activity;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.features.red_package_view.request.CustomRedPackageViewRequest;
import com.valrovan.sdk.oknet.StringOkhttpAsyncTask;

public class CustomRedPackageViewManager {
    private static final String URL_CUSTOM_RED_PACKAGE_VIEW = "/sdk/youyanRebate/gateway";

    public static void invokeMethod(Activity activity, String params, final CustomRedPackageViewCallback callback) {
        IResponse<String> response = new IResponse<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(String result) {
                // The callback may be null; the request still runs, but its result is then
                // dropped.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
                if (callback != null) {
                    callback.onError(e.getErrorCode(), e.getMessage());
                }
            }
        };

        StringOkhttpAsyncTask task = new StringOkhttpAsyncTask(response, activity, false);
        task.setCancelAble(false);
        // The request is built before execute is called, so a failure while building it throws
        // here and never reaches the callback.
        task.execute(createCustomRedPackageViewRequest(params));
    }

    private static CustomRedPackageViewRequest createCustomRedPackageViewRequest(String params) {
        CustomRedPackageViewRequest request = new CustomRedPackageViewRequest();
        request.setApiUrl(URL_CUSTOM_RED_PACKAGE_VIEW);
        // Needs FusionSdkContext.initResult to be filled beforehand; if it is null this line
        // throws NullPointerException.
        request.setAccessToken(FusionSdkContext.initResult.getAccessToken());
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        // The params string goes into info as-is, with no parsing.
        request.setInfo(params);
        return request;
    }

    public interface CustomRedPackageViewCallback {
        void onSuccess(String result);

        void onError(int code, String msg);
    }
}
