/*
 * Sends two requests through OkHttpAsyncTask and reports replies to a CertificationContract.View.
 * getKfLink fetches the customer service link with no progress callbacks and only logs a failure.
 * certifi posts the real-name fields with the login token of ValroVanContext.user, so a login must
 * have set that user first. The view's progress dialog brackets that request, and the reply
 * becomes certifiSucc or showError.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.CertificationContract;
import com.valrovan.official.dto.CertifiResponse;
import com.valrovan.official.util.LogUtil;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.FusionRequest;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

import org.json.JSONObject;

import java.util.Map;

/**
 * Posts the real-name certification of the logged-in user and fetches the customer service link.
 */
public class CertifiPresenter {
    private static final String TAG = "CertifiPresenter";
    private static final String CERTIFICATION = "/official/user/certification";
    private static final String KF_LINK = "/official/app/kfLink";

    private final Context mContext;
    private final CertificationContract.View mView;

    public CertifiPresenter(Context context, CertificationContract.View view) {
        mContext = context;
        mView = view;
    }

    /** Caches the link in ValroVanContext.kfUrl and hands it to the screen. */
    public void getKfLink() {
        new OkHttpAsyncTask<>(new IResponse<CertifiResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(CertifiResponse response) {
                // Cached before the screen is told, so ValroVanContext.kfUrl already holds the
                // link when updateCustomerServiceLink runs.
                ValroVanContext.kfUrl = response.data.kf_url;
                mView.updateCustomerServiceLink(response.data.kf_url);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                // A failed fetch leaves kfUrl and the screen as they were.
                LogUtil.Info.i(TAG, "getKfLink: " + e.getMessage());
            }
        }, CertifiResponse.class, mContext, false).execute(new FusionRequest(KF_LINK, new JSONObject()));
    }

    /** Posts the real name and the ID number (phone and type as the screen passes them). */
    public void certifi(final String name, String phone, String idNo, String type) {
        // Map.of throws NullPointerException on any null value, so the token and every argument
        // must be non-null.
        JSONObject fields = new JSONObject(Map.of("login_token", ValroVanContext.user.getLogin_token(),
                "real_name", name, "id_no", idNo, "phone", phone, "type", type));
        new OkHttpAsyncTask<>(new IResponse<CertifiResponse>() {
            @Override
            public void onStart() {
                // Both outcomes hide the dialog before reporting, so it never stays up after a
                // reply.
                mView.showProgressDialog();
            }

            @Override
            public void onComplete(CertifiResponse response) {
                mView.hideProgressDialog();
                // Flags are "1"/"0" strings: only "1" gives true, and any other value, null
                // included, gives false; the server's message goes to the screen as the
                // certification text.
                mView.certifiSucc(name, "1".equals(response.data.is_adult),
                        "1".equals(response.data.allow_online), response.getMsg());
            }

            @Override
            public void onError(ValroVanFusionException e) {
                mView.hideProgressDialog();
                mView.showError(e.getMessage());
            }
        }, CertifiResponse.class, mContext).execute(new FusionRequest(CERTIFICATION, fields));
    }
}
