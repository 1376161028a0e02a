/*
 * Connects the host framework's activity lifecycle and report calls to LNAppLogSDK. onCreate reads
 * channel.properties from the APK assets, builds an InitConfig from it using the host picked by
 * getAppLogHost and the device unique id, and then calls activate; onDestroy calls destroy.
 * reportMethod sends each call one of three ways. clientEvent payloads are unpacked into
 * GAME_CLIENT events, and role events also update role info. fusionLogin and setUid update user
 * info. Any other key is logged as an event with its raw JSON. The remaining lifecycle hooks have
 * empty bodies.
 */
package com.valrovan.sdk.common.applog.adapter;

import android.app.Activity;
import android.content.Intent;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThirdAssistPlatform;
import com.valrovan.sdk.common.applog.InitConfig;
import com.valrovan.sdk.common.applog.LNAppLogSDK;
import com.valrovan.sdk.common.applog.adapter.common.AppLogHostList;
import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;
import com.valrovan.sdk.deviceinfo.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppLogAdapter extends ThirdAssistPlatform {

    private static final String TAG = "AppLogAdapter";

    private List<String> mSdkReporters = Arrays.asList("");

    @Override
    public String getTag() {
        return "report-sdk-v2";
    }

    @Override
    public void init(Activity activity, Properties appInfo) {
    }

    @Override
    public void onCreate(Activity activity) {
        //初始化Sdk
        try {
            Properties props = new Properties();
            // If the asset is missing, the IOException is caught and initialization is skipped,
            // but activate below still runs.
            InputStream in = activity.getAssets().open("channel.properties");
            props.load(in);
            in.close();

            // Missing keys fall back to 0, or "test" for the campaign. A present but non-numeric
            // value makes parseInt throw NumberFormatException, which this catch does not handle,
            // so it leaves onCreate.
            int appId = Integer.parseInt(props.getProperty("ln_fusion_appid", "0"));
            int gameId = Integer.parseInt(props.getProperty("game_id", "0"));
            String campaign = props.getProperty("ln_fusion_ver", "test");
            int versionCode = Integer.parseInt(props.getProperty("ln_fusion_ad_ver", "0"));

            LNAppLogSDK.init(InitConfig.newBuilder(activity)
                    .url(getAppLogHost().url)
                    .readTimeout(15000)
                    .connectTimeout(15000)
                    .appId(appId)
                    .gameId(gameId)
                    .campaign(campaign)
                    .packageVersion(versionCode)
                    .uuid(LNDeviceInfoSDK.deviceUniqueId())
                    .debug(true)
                    .build());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This runs whether or not the init block above succeeded.
        LogUtils.d("activate");
        //激活接口
        LNAppLogSDK.activate(activity);
    }

    /**
     * Looks up FusionSdkContext.host in the host map. An unknown or absent key falls back to the
     * "cn" entry.
     */
    public static AppLogHostList.Host getAppLogHost() {
        if (AppLogHostList.HOSTS.containsKey(FusionSdkContext.host)) {
            return AppLogHostList.HOSTS.get(FusionSdkContext.host);
        }
        return AppLogHostList.getDefault();
    }

    @Override
    public void onDestroy(Activity activity) {
        LNAppLogSDK.destroy();
    }

    @Override
    public void onCollectData(Activity activity, JSONObject data) {
    }

    @Override
    public void onLogin(Activity activity, String... kvs) {
    }

    @Override
    public void onExit(Activity activity) {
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
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onLogout(Activity activity, String... kvs) {
    }

    @Override
    public void onPay(Activity activity, JSONObject productInfo) {
    }

    @Override
    public void reportMethod(Activity activity, String key, String jsonParams) {
        // Replacing null or empty params with "{}" gives every branch below parseable JSON.
        if (jsonParams == null || jsonParams.isEmpty()) {
            jsonParams = "{}";
        }

        LogUtils.d("reportMethod: methodName=" + key + ", params=" + jsonParams);

        if ("clientEvent".equalsIgnoreCase(key)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonParams);
                // A missing "event" makes getString throw. The catch below then swallows it, so
                // nothing is reported for that call.
                String event = jsonObject.getString("event");
                String data = jsonObject.optString("data", "{}");

                if ("create_role".equalsIgnoreCase(event) ||
                        "enter_game".equalsIgnoreCase(event) ||
                        "level_up".equalsIgnoreCase(event)) {
                    // For these role events, "data" must be a JSON array string. The "{}" default
                    // is not an array, so it throws and is caught, and nothing is sent.
                    JSONArray dataArray = new JSONArray(data);
                    // Role info comes from the last element. For example, with 3 entries index is
                    // 2. An empty array gives -1, getJSONObject throws, and no events are logged.
                    int index = dataArray.length() - 1;

                    LNAppLogSDK.updateRoleInfo(
                            dataArray.getJSONObject(index).getString("role_id"),
                            dataArray.getJSONObject(index).getString("role_name"),
                            dataArray.getJSONObject(index).getString("server_id"),
                            dataArray.getJSONObject(index).getString("server_name")
                    );

                    // Every array element becomes its own event under the same event name. For
                    // example, 3 entries produce 3 logEvent calls.
                    for (int i = 0; i < dataArray.length(); i++) {
                        LogUtils.d("clientEvent: event=" + event + ", data=" + dataArray.getJSONObject(i).toString());
                        LNAppLogSDK.logEvent(activity, LNAppLogSDK.ReporterType.GAME_CLIENT, event, dataArray.getJSONObject(i).toString());
                    }
                } else {
                    LNAppLogSDK.logEvent(activity, LNAppLogSDK.ReporterType.GAME_CLIENT, event, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("fusionLogin".equalsIgnoreCase(key) || "setUid".equalsIgnoreCase(key)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonParams);
                // Both ln_uid and fu_uid are required. If either is absent, getString throws and
                // the update is skipped.
                LNAppLogSDK.updateUserInfo(
                        jsonObject.getString("ln_uid"),
                        jsonObject.getString("fu_uid")
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // For any other key, the key itself becomes the event name and the params are passed
            // through unchanged.
            LNAppLogSDK.logEvent(activity, LNAppLogSDK.ReporterType.GAME_CLIENT, key, jsonParams);
        }
    }
}
