/*
 * Bridges game calls into a reward-video ad module. invokeMethod turns initRewardVideo and
 * showRewardVideo requests into load and show events published on the module, filling missing ids
 * from configuration. Results come back as events to a monitor subscribed to the module, which
 * runs on the main thread and forwards ret, msg and reward validity to the game through
 * CallbackHandler.compatCallback under the channel id. Activity lifecycle calls are passed to the
 * module. init and onCreate may run in either order, because each hands the channel id to the
 * current monitor.
 */
package com.valrovan.sdk.plugins.fusionadver;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.valrovan.sdk.common.ThirdAssistPlatform;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.common.core.base.eventbus.Subscribe;
import com.valrovan.sdk.common.core.base.eventbus.ThreadMode;
import com.valrovan.sdk.common.core.base.moudle.ModuleCoreSdk;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.plugins.fusionadver.event.LoadRewardVideoEvent;
import com.valrovan.sdk.plugins.fusionadver.event.OnLoadRewardVideoResultEvent;
import com.valrovan.sdk.plugins.fusionadver.event.OnShowRewardVideoResultEvent;
import com.valrovan.sdk.plugins.fusionadver.event.ShowRewardVideoEvent;

import java.lang.ref.WeakReference;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ValroVanFusionAdverPlatform extends ThirdAssistPlatform{

  private static final String TAG = "ValroVanFusionAdver";

  /**
   * Module core for IAdverModule, obtained once per platform instance; it receives the lifecycle
   * calls, the published requests and the monitor subscriptions.
   */
  private final ModuleCoreSdk<IAdverModule> mAdverMoudleSdk;
  /**
   * Read in init from the configuration key ln_channel, with an empty-string default; it is null
   * until init runs.
   */
  private String mChannelId;

  /**
   * Null until the first onCreate, in which case init skips updating it.
   */
  AdverModuleMonitor mMonitor;

  public ValroVanFusionAdverPlatform() {
    mAdverMoudleSdk = ModuleCoreSdk.getInstance(IAdverModule.class);
  }

  @Override
  public void init(Activity context, Properties props) {
    mAdverMoudleSdk.init();
    // The channel id is handed to the monitor here and to each monitor onCreate makes later.
    mChannelId = ConfigWrapper.getInstance().get("ln_channel", "");
    if (mMonitor != null) {
      mMonitor.setChannelId(mChannelId);
    }
  }

  @Override
  public void onCreate(Activity context) {
    mAdverMoudleSdk.onCreate(context);
    // Each onCreate replaces the monitor, so results reach the game once.
    if (mMonitor != null) {
      mAdverMoudleSdk.unsubscribe(mMonitor);
    }
    // The new monitor gets the channel id at once; if init has not run yet, the id is null until
    // init calls setChannelId.
    mMonitor = new AdverModuleMonitor(context);
    mMonitor.setChannelId(mChannelId);
    mAdverMoudleSdk.subscribe(mMonitor);
  }

  /**
   * Lifecycle forwarding drops the activity; only onCreate passes it on to the module.
   */
  @Override
  public void onStop(Activity context) {
    mAdverMoudleSdk.onStop();
  }

  @Override
  public void onDestroy(Activity context) {
    mAdverMoudleSdk.onDestroy();
  }

  @Override
  public void onCollectData(Activity context, JSONObject data) {

  }

  @Override
  public void onLogin(Activity context, String... params) {

  }

  @Override
  public void onLogout(Activity context, String... params) {

  }

  @Override
  public void onExit(Activity context) {

  }

  @Override
  public void onResume(Activity context) {
    mAdverMoudleSdk.onResume();
  }

  @Override
  public void onPause(Activity context) {
    mAdverMoudleSdk.onPause();
  }

  @Override
  public void onStart(Activity context) {
    mAdverMoudleSdk.onStart();
  }

  @Override
  public void onNewIntent(Intent intent) {
    mAdverMoudleSdk.onNewIntent(intent);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    mAdverMoudleSdk.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Not forwarded to the module, unlike the other lifecycle calls.
   */
  @Override
  public void onRestart(Activity context) {
  }

  @Override
  public void onPay(Activity context, JSONObject data) {
  }

  @Override
  public String getTag() {
    return "fusion_advert_sdk";
  }

  @Override
  public void invokeMethod(Activity activity, String method, String params) {
    Log.i(TAG, "methodName:" + method + ",params:" + params);
    // Switching on a null method name throws NullPointerException; unknown names are only logged.
    switch (method) {
      case "initRewardVideo":
        String ad_appid_id = "",
          ad_unit_id = "",
          ad_unit_name  = "",
          is_debug = "";
        // If params is not valid JSON, the exception is printed and all four fields stay empty, so
        // each falls back to configuration.
        try {
          JSONObject jsonObject = new JSONObject(params);
          ad_appid_id = jsonObject.optString("ad_appid_id");
          ad_unit_id = jsonObject.optString("ad_unit_id");
          ad_unit_name = jsonObject.optString("ad_unit_name");
          is_debug = jsonObject.optString("is_debug");
        } catch (JSONException e) {
          e.printStackTrace();
        }

        // 参数为空时使用配置中的值
        if (TextUtils.isEmpty(ad_appid_id)) {
          ad_appid_id = ConfigWrapper.getInstance().get("ad_appid_id", "");
        }
        if (TextUtils.isEmpty(ad_unit_id)) {
          ad_unit_id = ConfigWrapper.getInstance().get("ad_unit_id", "");
        }
        if (TextUtils.isEmpty(is_debug)) {
          is_debug = ConfigWrapper.getInstance().get("is_debug", "");
        }
        if (TextUtils.isEmpty(ad_unit_name)) {
          ad_unit_name = ConfigWrapper.getInstance().get("ad_unit_name", "");
        }
        // The raw params string is sent along with the resolved values; for example,
        // {"ad_unit_id":"u1"} gives ad_unit_id u1, while the app id, unit name and debug flag come
        // from configuration keys of the same names.
        LoadRewardVideoEvent loadRewardVideoEvent = new LoadRewardVideoEvent(ad_appid_id, ad_unit_id, ad_unit_name, is_debug, params);
        mAdverMoudleSdk.publishEvent(loadRewardVideoEvent);
        break;
      case "showRewardVideo":
        String ad_slot = "";
        // These two variables are declared in the previous case; Java keeps them in scope here but
        // not initialized, so they must be assigned before use.
        ad_unit_id = "";
        ad_unit_name  = "";
        String role_id = "";
        String role_name = "";
        String server_id = "";
        String server_name = "";
        // Role and server fields have no configuration fallback and stay empty when they are
        // absent or params fails to parse.
        try {
          JSONObject jsonObject = new JSONObject(params);
          ad_unit_id = jsonObject.optString("ad_unit_id");
          ad_unit_name = jsonObject.optString("ad_unit_name");
          ad_slot = jsonObject.optString("ad_slot");
          role_id = jsonObject.optString("role_id");
          role_name = jsonObject.optString("role_name");
          server_id = jsonObject.optString("server_id");
          server_name = jsonObject.optString("server_name");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        if (TextUtils.isEmpty(ad_unit_id)) {
          ad_unit_id = ConfigWrapper.getInstance().get("ad_unit_id", "");
        }
        if (TextUtils.isEmpty(ad_slot)) {
          ad_slot = ConfigWrapper.getInstance().get("ad_slot", "");
        }
        if (TextUtils.isEmpty(ad_unit_name)) {
          ad_unit_name = ConfigWrapper.getInstance().get("ad_unit_name", "");
        }
        ShowRewardVideoEvent showRewardVideoEvent = new ShowRewardVideoEvent(ad_unit_id, ad_unit_name, ad_slot, 
          role_id, role_name, server_id, server_name, params);
        mAdverMoudleSdk.publishEvent(showRewardVideoEvent);
        break;
      default:
        Log.w(TAG, "Unknown method: " + method);
        break;
    }
  }

  private static class AdverModuleMonitor {

    /**
     * Static, so each new monitor overwrites the activity held for all instances; the weak
     * reference does not keep that activity alive.
     */
    private static WeakReference<Activity> mActivityRef;

    /**
     * Per instance, so a replaced monitor keeps its own value; set from both init and onCreate.
     */
    private String mChannelId;

    public AdverModuleMonitor(Activity context) {
      mActivityRef = new WeakReference<>(context);
    }

    public void setChannelId(String channelId) {
      this.mChannelId = channelId;
    }

    /**
     * Runs on the main thread, as the subscription states; builds {ret, msg} from the load result
     * and sends it as the initRewardVideo callback of LnFusionAd for the current channel id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitRewardVideo(OnLoadRewardVideoResultEvent event) {
      Log.d(TAG, "onInitRewardVideo: " + event.toString());
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("ret", event.getRet());
        jsonObject.put("msg", event.getMsg());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      CallbackHandler.compatCallback(mChannelId, "LnFusionAd", "initRewardVideo", jsonObject);
    }

    /**
     * Same shape as the load callback with isRewardValid added, sent as the showRewardVideo
     * callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRewardVideo(OnShowRewardVideoResultEvent event) {
      Log.d(TAG, "onShowRewardVideo: " + event.toString());
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("ret", event.getRet());
        jsonObject.put("msg", event.getMsg());
        jsonObject.put("isRewardValid", event.getIsRewardValid());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      CallbackHandler.compatCallback(mChannelId, "LnFusionAd", "showRewardVideo", jsonObject);
    }
  }
}
