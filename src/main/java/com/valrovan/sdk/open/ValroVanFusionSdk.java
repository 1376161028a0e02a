/*
 * Entry point the game drives. onCreate loads channel.properties into FusionSdkContext and builds
 * the platforms by reflection once per process; init posts the fusion init and then starts the
 * platforms; the other calls forward to the channel platform and the assist platforms. Most calls
 * dereference sPlatform, so onCreate must have run first. Login results come back through
 * CallbackHandler, which calls onLogin to notify the assists and to start the online time task,
 * whose uploads go through OnlineTimeManager using the role held in sRole.
 */
package com.valrovan.sdk.open;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.ln.Gson;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThirdAssistPlatform;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.common.core.base.moudle.ModuleCoreSdk;
import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;
import com.valrovan.sdk.dto.FusionRequest;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.logic.CollectInfoManager;
import com.valrovan.sdk.logic.EmulatorManager;
import com.valrovan.sdk.logic.OnlineTimeManager;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fusion SDK entry the game calls. onCreate reads the game's assets/channel.properties and
 * creates, once per process, the channel platform (ln_platform) and the assist platforms
 * (ln_assist_platforms); the other calls forward to them.
 */
public class ValroVanFusionSdk {

    /** Seconds of foreground time between two online time uploads. */
    private static final long ONLINE_INTERVAL = 60;

    /**
     * Set by the first onCreate and kept for the life of the process.
     */
    private static ThridPartyPlatform sPlatform;
    /**
     * Filled in the order listed in ln_assist_platforms; every loop below visits the assists in
     * that order.
     */
    private static final List<ThirdAssistPlatform> sAssists = new ArrayList<>();
    /**
     * The latest role from setRoleData. The online timer reads it at each upload and sends "" for
     * role and server until a role has been set.
     */
    private static GameRoleBean sRole;
    /** Repeat launches the channel platform finished in onCreate: their lifecycle stops there. */
    private static final Set<Activity> sRepeats = Collections.newSetFromMap(new WeakHashMap<>());

    public static void onCreate(Activity activity) {
        // Only the first activity's application context is kept; later calls leave it unchanged.
        if (ValroVanContext.context == null) {
            ValroVanContext.context = activity.getApplicationContext();
        }
        ConfigWrapper config = ConfigWrapper.getInstance();
        // Loaded before any key is read.
        config.load(activity);
        FusionSdkContext.fusionAppId = config.get("ln_fusion_appid", "");
        FusionSdkContext.fusionAppKey = config.get("ln_fusion_appkey", "");
        FusionSdkContext.fusionVer = config.get("ln_fusion_ver", "");
        FusionSdkContext.host = config.get("ln_fusion_host", "cn");
        Constant.Message.init();
        LNDeviceInfoSDK.init(activity);
        ModuleCoreSdk.initialize(activity);
        // Later onCreate calls, such as one for a recreated activity, reuse the existing
        // platforms, so sAssists is never filled twice.
        if (sPlatform == null) {
            try {
                sPlatform = (ThridPartyPlatform) Class.forName(config.get("ln_platform", "")).getDeclaredConstructor().newInstance();
                // Names are comma-separated and trimmed, and blank entries are skipped. For
                // example, "a.B, ,c.D" gives two assists, and an empty value gives none.
                for (String name : config.get("ln_assist_platforms", "").split(",")) {
                    if (!name.trim().isEmpty()) {
                        sAssists.add((ThirdAssistPlatform) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
                    }
                }
            } catch (ReflectiveOperationException e) {
                // Any reflection failure, such as an unknown class name or a missing no-argument
                // constructor, stops start-up.
                throw new IllegalStateException("channel.properties names a missing platform", e);
            }
        }
        // The channel platform receives onCreate first and may finish the activity while handling
        // it.
        sPlatform.onCreate(activity);
        if (activity.isFinishing()) {
            // Such a launch is remembered so onDestroy skips it, and the assists never hear of it.
            sRepeats.add(activity);
            return;
        }
        for (ThirdAssistPlatform p : sAssists) p.onCreate(activity);
    }

    /**
     * Posts the fusion init; its reply becomes FusionSdkContext.initResult, then the stored bug
     * logs and the emulator report go up and the platforms init. The channel's init answers the
     * listener; a failed request answers it at once.
     */
    public static void init(final Activity activity, final CallbackHandler.OnInitListener listener) {
        // channel and ver are sent alongside the appid, time and sign that FusionRequest supplies.
        JSONObject fields = new JSONObject(Map.of("channel", ConfigWrapper.getInstance().get("ln_channel", ""),
                "ver", FusionSdkContext.fusionVer));
        new OkHttpAsyncTask<>(new IResponse<InitResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(InitResponse response) {
                // The init result is stored before anything else, so the uploads and platform
                // inits below already see it.
                FusionSdkContext.initResult = new FusionSdkContext.InitResult(response.data);
                CollectInfoManager.getInstance().uploadBugInfo(activity);
                EmulatorManager.getInstance().reportDeviceInfo(activity);
                Properties props = ConfigWrapper.getInstance().getProperties();
                // Assists init before the channel; on success, only the channel's init answers the
                // game's listener.
                for (ThirdAssistPlatform p : sAssists) p.init(activity, props);
                sPlatform.init(activity, props, listener);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                // The code is -100 when no host answered, -101 when the body did not parse, and
                // the server's ret otherwise.
                listener.onFailure(e.getErrorCode(), e.getMessage());
            }
        }, InitResponse.class, activity, false).execute(new FusionRequest(Constant.Api.INIT, fields));
    }

    /** The result reaches the listener set with CallbackHandler.setOnLoginListener. */
    public static void login(Activity activity) {
        sPlatform.login(activity);
    }

    /** After a fusion login: the assist platforms hear of the user, and online time starts. */
    static void onLogin(final Activity activity, String lnUid, String fuUid) {
        // Sent to each assist under the key fusionLogin as {"ln_uid":...,"fu_uid":...}; Map.of
        // rejects a null id.
        String ids = new JSONObject(Map.of("ln_uid", lnUid, "fu_uid", fuUid)).toString();
        for (ThirdAssistPlatform p : sAssists) {
            p.onLogin(activity, lnUid, fuUid);
            p.reportMethod(activity, "fusionLogin", ids);
        }
        // The callback's seconds are rounded up to whole minutes by (seconds + 59) / 60, so 60
        // gives 1 and 61 gives 2.
        OnlineTimeTask.start(activity, ONLINE_INTERVAL, seconds -> OnlineTimeManager.getInstance().upload(activity,
                sRole == null ? "" : sRole.getRoleid(), sRole == null ? "" : sRole.getServer_id(),
                ConfigWrapper.getInstance().get("ln_channel", ""), (seconds + 59) / 60));
    }

    /** The end reaches the listener set with CallbackHandler.setOnLogoutListener. */
    public static void logout(Activity activity) {
        // Assists are told before the channel platform logs out.
        for (ThirdAssistPlatform p : sAssists) p.onLogout(activity);
        sPlatform.logout(activity);
    }

    public static void exit(Activity activity, CallbackHandler.OnExitListener listener) {
        for (ThirdAssistPlatform p : sAssists) p.onExit(activity);
        sPlatform.exit(activity, listener);
    }

    /** Posts the order fields to the fusion server and pays the order it makes through the channel. */
    public static void pay(Activity activity, JSONObject order, CallbackHandler.OnChargeListener listener) {
        // Assists see the order before the channel platform handles it.
        for (ThirdAssistPlatform p : sAssists) p.onPay(activity, order);
        sPlatform.pay(activity, order, listener);
    }

    /** The role goes to the channel, to the fusion server and to the assist platforms; online time uses it. */
    public static void setRoleData(Activity activity, GameRoleBean role) {
        // Stored first, so the next online time upload carries this role's ids.
        sRole = role;
        sPlatform.setRoleData(activity, role);
        CollectInfoManager.getInstance().collectGameRoleInfo(activity, role, "", "", null);
        try {
            // The role is copied to JSON through Gson for the assists. If that copy fails, only
            // the assists miss the role; the channel and the server already have it.
            JSONObject data = new JSONObject(new Gson().toJson(role));
            for (ThirdAssistPlatform p : sAssists) p.onCollectData(activity, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assist platforms only: the channel platform never receives invokeMethod or reportMethod.
     */
    public static void invokeMethod(Activity activity, String method, String params) {
        for (ThirdAssistPlatform p : sAssists) p.invokeMethod(activity, method, params);
    }

    public static void reportMethod(Activity activity, String key, String params) {
        for (ThirdAssistPlatform p : sAssists) p.reportMethod(activity, key, params);
    }

    public static void onStart(Activity activity) {
        // Lifecycle calls reach the channel platform first, then each assist.
        sPlatform.onStart(activity);
        for (ThirdAssistPlatform p : sAssists) p.onStart(activity);
    }

    public static void onRestart(Activity activity) {
        sPlatform.onRestart(activity);
        for (ThirdAssistPlatform p : sAssists) p.onRestart(activity);
    }

    public static void onResume(Activity activity) {
        // The online timer resumes here and pauses in onPause, so only foreground time is counted.
        OnlineTimeTask.resume();
        sPlatform.onResume(activity);
        for (ThirdAssistPlatform p : sAssists) p.onResume(activity);
    }

    public static void onPause(Activity activity) {
        OnlineTimeTask.pause();
        sPlatform.onPause(activity);
        for (ThirdAssistPlatform p : sAssists) p.onPause(activity);
    }

    public static void onStop(Activity activity) {
        sPlatform.onStop(activity);
        for (ThirdAssistPlatform p : sAssists) p.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        // Launches finished in onCreate stop here. remove also drops the entry, and the weak set
        // lets other destroyed activities be collected.
        if (sRepeats.remove(activity)) return;
        sPlatform.onDestroy(activity);
        for (ThirdAssistPlatform p : sAssists) p.onDestroy(activity);
    }

    public static void onNewIntent(Intent intent) {
        sPlatform.onNewIntent(intent);
        for (ThirdAssistPlatform p : sAssists) p.onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        sPlatform.onActivityResult(requestCode, resultCode, data);
        for (ThirdAssistPlatform p : sAssists) p.onActivityResult(requestCode, resultCode, data);
    }
}
