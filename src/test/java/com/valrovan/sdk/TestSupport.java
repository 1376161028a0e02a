package com.valrovan.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.ln.Gson;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.stub.server.SdkServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the stand-in server, the fusion settings as the entry sets them, waiting. */
public final class TestSupport {

    /**
     * Starts the server (again, if a test stopped it), clears its record and sets the fusion context
     * from channel.properties as the entry does, before init.
     */
    public static SdkServer fusion(Context context) {
        SdkServer.start().clearRequests();
        ValroVanContext.context = context.getApplicationContext();
        ConfigWrapper config = ConfigWrapper.getInstance();
        config.load(context);
        FusionSdkContext.host = config.get("ln_fusion_host", "");
        FusionSdkContext.fusionAppId = config.get("ln_fusion_appid", "");
        FusionSdkContext.fusionAppKey = config.get("ln_fusion_appkey", "");
        FusionSdkContext.fusionVer = config.get("ln_fusion_ver", "");
        FusionSdkContext.initResult = null;
        Constant.Message.init();
        return SdkServer.get();
    }

    /** What a successful init keeps: token "tk1", logging on, 1 s role level interval. */
    public static void init() {
        String reply = "{\"ret\":0,\"data\":{\"access_token\":\"tk1\",\"is_log\":\"1\",\"role_level_interval\":1}}";
        FusionSdkContext.initResult = new FusionSdkContext.InitResult(new Gson().fromJson(reply, InitResponse.class).data);
    }

    /**
     * Runs the main looper, its clock kept with real time, until the condition holds (at most 10 s);
     * returns whether it did.
     */
    public static boolean await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** A listener that records "start", "complete" and "error CODE". */
    public static class Events<T> implements IResponse<T> {
        public final List<String> events = new CopyOnWriteArrayList<>();
        public volatile T result;

        public void onStart() {
            events.add("start");
        }

        public void onComplete(T t) {
            result = t;
            events.add("complete");
        }

        public void onError(ValroVanFusionException e) {
            events.add("error " + e.getErrorCode());
        }
    }
}
