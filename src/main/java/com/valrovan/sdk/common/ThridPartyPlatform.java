package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.ln.JsonObject;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.FusionRequest;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel platform named in channel.properties (ln_platform). The channel signs the player in
 * and takes the money; the fusion server turns the channel's login into the fusion user and makes
 * the order the channel pays.
 */
public abstract class ThridPartyPlatform {

    public abstract void init(Activity activity, Properties props, CallbackHandler.OnInitListener initListener);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity, CallbackHandler.OnExitListener exitListener);

    public abstract void setRoleData(Context context, GameRoleBean roleBean);

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Intent intent);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /** The channel's login result, posted to the fusion login as form fields. */
    protected abstract JSONObject getLoginParam(String... otherParams) throws JSONException;

    /** Pays the order the fusion server made (the reply's data) through the channel. */
    protected abstract void parseOrderAndPay(Context context, JsonObject jsonObj, CallbackHandler.OnChargeListener listener);

    /** Posts the channel's session to the fusion login; the result reaches the game through CallbackHandler. */
    public void doFusionSdkLogin(final Activity activity, String sid) {
        JSONObject fields;
        try {
            fields = getLoginParam(sid).put("channel", ConfigWrapper.getInstance().get("ln_channel", ""));
        } catch (JSONException e) {
            CallbackHandler.onLoginFailure(-107, e.getMessage());
            return;
        }
        new OkHttpAsyncTask<>(new IResponse<LoginResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(LoginResponse response) {
                CallbackHandler.onLoginSuccess(activity, response.data.ln_uid, response.data.fu_uid, response.data.token);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                CallbackHandler.onLoginFailure(e.getErrorCode(), e.getMessage());
            }
        }, LoginResponse.class, activity, false).execute(new FusionRequest(Constant.Api.LOGIN, fields));
    }

    /** Asks the fusion server for an order made from the game's order fields, then pays it. */
    public void pay(final Context context, JSONObject order, final CallbackHandler.OnChargeListener listener) {
        new OkHttpAsyncTask<>(new IResponse<OrderResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(OrderResponse response) {
                parseOrderAndPay(context, response.data, listener);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                if (listener != null) {
                    listener.onFailure(e.getErrorCode(), e.getMessage());
                }
            }
        }, OrderResponse.class, context, false).execute(new FusionRequest(Constant.Api.ORDER, order));
    }

    /** The fusion login reply: the fusion user. */
    static class LoginResponse extends BaseResponse {
        Data data;

        static class Data {
            String ln_uid;
            String fu_uid;
            String token;
        }
    }

    /** The order reply; data holds the channel's "config". */
    static class OrderResponse extends BaseResponse {
        JsonObject data;
    }
}
