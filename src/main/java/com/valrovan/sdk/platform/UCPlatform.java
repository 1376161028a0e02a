/*
 * Adapts the UC game SDK to the platform's common third-party interface. init registers one event
 * receiver and starts the SDK, and later outcomes reach the game only through the handlers on that
 * receiver, not as return values. Login, logout, exit, role submission and payment forward to
 * UCGameSdk.defaultSdk() and turn its thrown exceptions into negative error codes on
 * CallbackHandler or the given listener. The fields keep the activities and listeners that those
 * handlers need later, so init must run before any event that uses mInitActivity. onCreate must
 * run before init for the launch intent's data to reach the SDK.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCLogLevel;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.google.gson.ln.JsonObject;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class UCPlatform extends ThridPartyPlatform
{
  private static final String TAG = UCPlatform.class.getSimpleName();
  
  private Handler handler = new Handler();
  /**
   * Set by init; the init-event handlers post to this activity's UI thread and the exit handler
   * finishes it, so those handlers need init to have run first.
   */
  private Activity mInitActivity;
  /**
   * Set just before each SDK login call so the handler for event code 4 can pass it, with the
   * delivered sid, to doFusionSdkLogin.
   */
  private Activity mLoginActivity;
  private CallbackHandler.OnInitListener mInitListener;
  private CallbackHandler.OnExitListener mOnExitListener;
  private CallbackHandler.OnChargeListener mOnChargeListener;
  /**
   * Data string of the launch intent, stored in onCreate and sent as pullup_info in init; it is
   * still null if init runs first.
   */
  private String pullupInfo;
  /**
   * Set true when onCreate finishes a brought-to-front duplicate; the lifecycle methods then only
   * log that case.
   */
  public boolean mRepeatCreate = false;
  
  /**
   * 监听事件
   */
  private SDKEventReceiver sdkEventReceiver = new SDKEventReceiver()
  {
    // Handler for SDK event code 1: when a listener is set, it posts onSuccess to the init
    // activity's UI thread so the listener runs there whatever thread delivers the event.
    @Subscribe(event = 1)
    private void onInitSucc()
    {
      if(mInitListener != null)
      {
        LogUtil.i(TAG, "onInitSucc");
        mInitActivity.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            mInitListener.onSuccess();
          }
          
        });
      }
    }
    
    // Event code 2 reports failure with code -201 and the SDK's message, again on the init
    // activity's UI thread; with no listener the event is dropped.
    @Subscribe(event = 2)
    private void onInitFailed(final String msg)
    {
      if(mInitListener != null)
      {
        mInitActivity.runOnUiThread(new Runnable()
        {
          
          @Override
          public void run()
          {
            mInitListener.onFailure(-201, msg);
          }
        });
      }
    }
    
    // Event code 23 is treated as a logout and reported as a successful logout; the sid it carries
    // is not used.
    @Subscribe(event = 23)
    private void onAccountSwitchRequest(final String sid)
    {
      CallbackHandler.onLogoutSuccess();
    }
    
    // Event code 4 hands the received sid to doFusionSdkLogin together with the activity saved by
    // the last login call.
    @Subscribe(event = 4)
    private void onLoginSucc(String sid)
    {
      UCPlatform.this.doFusionSdkLogin(mLoginActivity, sid);
    }
    
    @Subscribe(event = 5)
    private void onLoginFailed(String desc)
    {
      CallbackHandler.onLoginFailure(-202, desc);
    }
    
    @Subscribe(event = 7)
    private void onPaySucc(OrderInfo orderInfo)
    {
    }
    
    @Subscribe(event = 8)
    private void onPayUserExit(OrderInfo orderInfo)
    {
    }
    
    // Event code 15 acts only when exit() has stored a listener: it notifies the game, finishes
    // the init activity and ends the process with status 0, so nothing after System.exit runs.
    @Subscribe(event = 15)
    private void onExitSucc()
    {
      if(mOnExitListener != null)
      {
        mOnExitListener.onChannelExit();
        mInitActivity.finish();
        System.exit(0);
      }
    }
    
    @Subscribe(event = 13)
    private void onLogoutSucc()
    {
      CallbackHandler.onLogoutSuccess();
    }
    
    @Subscribe(event = 14)
    private void onLogoutFailed()
    {
    }
    
    @Subscribe(event = 16)
    private void onExitCanceled()
    {
    }
  };

  /**
   * 初始化SDK
   *
   * @param activity  上下文环境
   * @param props     参数集合
   * @param initListener 初始化回调接口
   */
  @Override
  public void init(Activity activity, Properties props,
      CallbackHandler.OnInitListener initListener) {
    // The fields are set and the receiver registered before initSdk, because the init result
    // arrives through the receiver and its handlers read these fields.
    mInitActivity = activity;
    mInitListener = initListener;
    /** 注册SDK事件监听器 */
    UCGameSdk.defaultSdk().registerSDKEventReceiver(sdkEventReceiver);
    
    String gameId = props.getProperty("uc_game_id");   // 设置为当前产品的游戏id
    
    ParamInfo gameParamInfo= new ParamInfo();
    // getProperty returns null when uc_game_id is absent, and parseInt then throws
    // NumberFormatException, as it also does for a non-numeric id; this is not caught, so init
    // stops before the SDK starts.
    gameParamInfo.setGameId(Integer.parseInt(gameId));
    /** 如游戏为横屏游戏，以下参数设置为： UCOrientation.LANDSCAPE  */
    /** 如游戏为竖屏游戏，以下参数设置为： UCOrientation.PORTRAIT  */
    gameParamInfo.setOrientation(UCOrientation.LANDSCAPE); //设置游戏的横竖屏（UCOrientation.LANDSCAPE：横屏、UCOrientation.PORTRIAT：竖屏），必须传入！
    
    SDKParams sdkParams = new SDKParams();
    sdkParams.put("logLevel", UCLogLevel.ERROR);
    /** 以下值若设置为true可以在测试机中显示SDK调试信息，但切记发布前一定要改为false（默认为false） */
    sdkParams.put("debugMode", false);
    sdkParams.put("gameParams", gameParamInfo);
    sdkParams.put("pullup_info", pullupInfo);

    // Only the missing-activity exception is caught here, and it reports -201 at once on the
    // caller's thread instead of through the receiver.
    try {
      UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
    } catch (AliLackActivityException e) {
      e.printStackTrace();
      if(initListener != null) {
        initListener.onFailure(-201, "初始化失败");
      }
    }
  }

  /**
   * 登录SDK，SDK调用的登录界面
   *
   * @param activity  上下文环境
   */
  @Override
  public void login(Activity activity) {
    try {
      // Stored before login is called so that the success handler has an activity; both caught
      // exceptions report -107, with different messages.
      mLoginActivity = activity;
      UCGameSdk.defaultSdk().login(activity, null);
    } catch (AliNotInitException e) {
      // 没有调用初始化或未完成时调用登录抛出异常。
      CallbackHandler.onLoginFailure(-107, "没有进行初始化");
    } catch (AliLackActivityException e) {
      // 调用activity不正确抛出异常
      CallbackHandler.onLoginFailure(-107, "登录失败");
    }
  }

  /**
   * 登出账号
   *
   * @param activity  上下文环境
   */
  @Override
  public void logout(Activity activity) {
    // Failures are only printed; the game hears of a logout only through the receiver's events.
    try {
      UCGameSdk.defaultSdk().logout(activity, null);
    } catch (AliLackActivityException e) {
      e.printStackTrace();
    } catch (AliNotInitException e) {
      e.printStackTrace();
    }
  }

  /**
   * 退出，SDK内部会弹出提示框UI
   *
   * @param activity  上下文环境
   * @param exitListener 退出回调接口
   */
  @Override
  public void exit(Activity activity,
      CallbackHandler.OnExitListener exitListener) {
    try {
      // Stored before exit is called, because the receiver handler that ends the process acts only
      // when this listener is non-null.
      mOnExitListener = exitListener;
      UCGameSdk.defaultSdk().exit(activity, null);
    } catch (AliLackActivityException e) {
      e.printStackTrace();
    } catch (AliNotInitException e) {
      e.printStackTrace();
    }
  }

  /**
   * 发送游戏角色信息。
   *
   * @param context 上下文环境
   * @param roleBean   角色信息数据集合
   */
  @Override
  public void setRoleData(Context context, GameRoleBean roleBean) {
    /**
     * 此处设置角色信息，用于在UC服务器后台显示
     * key是控制数据的键值，请勿修改
     * value是可以修改的数据
     */
    SDKParams sdkParams = new SDKParams();
    sdkParams.put("roleId",roleBean.getRoleid());
    sdkParams.put("roleName", roleBean.getRolename());
    // Level and creation time must be decimal strings: "35" becomes 35L, but an empty or
    // non-numeric value throws NumberFormatException here, before the try block, so it is not
    // caught.
    sdkParams.put("roleLevel", Long.parseLong(roleBean.getLevel()));
    sdkParams.put("roleCTime", Long.parseLong(roleBean.getRoleCreateTime()));
    sdkParams.put("zoneId", roleBean.getServer_id());
    sdkParams.put("zoneName", roleBean.getServer_name());
    Log.i(TAG, "setRoleData, STRING_ROLE_ID = "+roleBean.getRoleid()+", STRING_ROLE_NAME = "+roleBean.getRolename()
            +", LONG_ROLE_LEVEL = "+Long.parseLong(roleBean.getLevel())+", LONG_ROLE_CTIME = "+roleBean.getRoleCreateTime()
            +", STRING_ZONE_ID = "+roleBean.getServer_id()+", STRING_ZONE_NAME = "+roleBean.getServer_name());
    try {
      // The cast needs an Activity; a ClassCastException is not among the caught types.
      UCGameSdk.defaultSdk().submitRoleData((Activity) context, sdkParams);
    } catch (IllegalArgumentException e) {
      // 请检查您的调用方法是否符合要求
      e.printStackTrace();
    } catch (AliNotInitException e) {
      // 没有调用初始化或未完成时调用抛出异常。
      e.printStackTrace();
    } catch (AliLackActivityException e) {
      // 调用activity不正确抛出异常
      e.printStackTrace();
    }
  }

  @Override
  public void onCreate(Activity activity) {
    // Null when the launching intent carries no data URI.
    pullupInfo = activity.getIntent().getDataString();

    // When the launching intent has FLAG_ACTIVITY_BROUGHT_TO_FRONT set, this activity is treated
    // as a duplicate: it is finished at once and marked so that later callbacks only log.
    if( (( activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0))
    {
      Log.i(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
      mRepeatCreate = true;
      activity.finish();
    }
  }

  @Override
  public void onStop(Activity activity) {
    if(mRepeatCreate)
    {
      Log.i(TAG, "onStop is repeat activity!");
    }
  }

  /**
   * The receiver is unregistered whether or not this activity was a duplicate.
   */
  @Override
  public void onDestroy(Activity activity) {
    /** 注销事件监听 */
    UCGameSdk.defaultSdk().unregisterSDKEventReceiver(sdkEventReceiver);
    if(mRepeatCreate)
    {
      Log.i(TAG, "onDestroy is repeat activity!");
    }
  }

  @Override
  public void onResume(Activity activity) {
    if(mRepeatCreate)
    {
      Log.i("onResume", "is repeat activity!");
    }
  }

  @Override
  public void onPause(Activity activity) {
    if(mRepeatCreate)
    {
      Log.i(TAG, "AppActivity:onPause is repeat activity!");
    }
  }

  @Override
  public void onStart(Activity activity) {
    if(mRepeatCreate)
    {
      Log.i(TAG, "onStart is repeat activity!");
    }
  }

  @Override
  public void onRestart(Activity activity) {
    if(mRepeatCreate)
    {
      Log.i(TAG, "onRestart is repeat activity!");
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    if(mRepeatCreate)
    {
      Log.i(TAG, "onNewIntent is repeat activity!");
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if(mRepeatCreate)
    {
      Log.i(TAG, "onActivityResult is repeat activity!");
    }
  }

  /**
   * 拼接登录参数
   * @param otherParams 第一个元素为登录返回的sid
   */
  @Override
  protected JSONObject getLoginParam(String... otherParams) throws JSONException
  {
    // Builds {"sid": first argument}; calling it with no arguments throws
    // ArrayIndexOutOfBoundsException.
    JSONObject params = new JSONObject();
    params.put("sid", otherParams[0]);
    return params;
  }

  /**
   * 解析支付订单，并付款
   * @param jsonObj 从联牛平台支付接口返回的json对象
   * @param context 上下文
   * @param listener 回调接口
   */
  @Override
  protected void parseOrderAndPay(final Context context, JsonObject jsonObj, final CallbackHandler.OnChargeListener listener) {
    mOnChargeListener = listener;
    SDKParams sdkParams = new SDKParams();
    // Expects a "config" object whose eight fields are each read as strings and copied under the
    // same keys into the UC pay parameters; for example, config.amount "6.00" becomes amount
    // "6.00".
    JsonObject config = jsonObj.get("config").getAsJsonObject();
    sdkParams.put("callbackInfo", config.get("callbackInfo").getAsString());
    sdkParams.put("amount", config.get("amount").getAsString());
    sdkParams.put("cpOrderId", config.get("cpOrderId").getAsString());
    sdkParams.put("accountId", config.get("accountId").getAsString());
    sdkParams.put("serverId", config.get("serverId").getAsString());
    sdkParams.put("notifyUrl", config.get("notifyUrl").getAsString());
    sdkParams.put("signType", config.get("signType").getAsString());
    sdkParams.put("sign", config.get("sign").getAsString());
    LogUtil.i(TAG, "CALLBACK_INFO: "+config.get("callbackInfo").getAsString()+", AMOUNT: "+config.get("amount").getAsString()+
        ", CP_ORDER_ID: "+config.get("cpOrderId").getAsString()+", ACCOUNT_ID: "+config.get("accountId").getAsString()
        +", SIGN_TYPE: "+config.get("signType").getAsString()+", SIGN: "+config.get("sign").getAsString());
    // A non-Activity context and each of the three caught SDK exceptions all report -203 with the
    // same message; this method does not report success.
    if(context instanceof Activity) {
      try {
        UCGameSdk.defaultSdk().pay((Activity) context, sdkParams);
      } catch (IllegalArgumentException e) {
        if(listener != null) {
          listener.onFailure(-203, "系统内部错误");
        }
      } catch (AliLackActivityException e) {
        if(listener != null) {
          listener.onFailure(-203, "系统内部错误");
        }
      } catch (AliNotInitException e) {
        e.printStackTrace();
        if(listener != null) {
          listener.onFailure(-203, "系统内部错误");
        }
      }
    } else {
      if(listener != null) {
        listener.onFailure(-203, "系统内部错误");
      }
    }
  }
}
