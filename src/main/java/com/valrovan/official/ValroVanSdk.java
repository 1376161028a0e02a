package com.valrovan.official;

import android.app.Activity;

import com.valrovan.official.activity.LoginActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.InitializeResponse;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.CertResult;
import com.valrovan.official.vo.InitialResult;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.FusionRequest;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

import org.json.JSONObject;

/**
 * Entry of the official account SDK. Requests go out through the fusion network layer, so the
 * fusion entry's onCreate has run first (hosts, app id and key).
 */
public class ValroVanSdk {
    private static final String INIT = "/official/app/initialize";

    /** What the game hears from the SDK. */
    public interface Listener {
        void onInit(boolean success, String msg);

        void onLoginSuccess(UserBean user);

        /** After the real-name screen closes: see {@link CertResult#certClose}. */
        void onCertClose(CertResult result);
    }

    /** Fills ValroVanContext; language as ResourcesUtil reads it ("zh", "tw", "en", "xx-rYY" or ""). */
    public static void init(Activity activity, String language, final Listener listener) {
        ValroVanContext.context = activity.getApplicationContext();
        ValroVanContext.language = language;
        ValroVanContext.listener = listener;
        ValroVanContext.certResult = new CertResult();
        // The ResourcesUtil instance may be older than this language
        ResourcesUtil.get().setupLocale();
        new OkHttpAsyncTask<>(new IResponse<InitializeResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(InitializeResponse response) {
                ValroVanContext.initResultBean = InitialResult.parse(response);
                listener.onInit(true, response.getMsg());
            }

            @Override
            public void onError(ValroVanFusionException e) {
                listener.onInit(false, e.getMessage());
            }
        }, InitializeResponse.class, activity, false).execute(new FusionRequest(INIT, new JSONObject()));
    }

    /** Opens the login screen; the user arrives at {@link Listener#onLoginSuccess}. */
    public static void login(Activity activity) {
        LoginActivity.startLogin(activity, true);
    }
}
