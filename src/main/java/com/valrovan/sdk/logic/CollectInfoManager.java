/*
 * Buffers error reports in local preferences and uploads them later, and sends game-role reports
 * to the server through NetMsgHandler requests run by OkHttpAsyncTask. saveBugInfo stores each
 * report under its time string, and uploadBugInfo sends every stored report and deletes one only
 * when its request completes. collectGameRoleInfo sends most role reports at once, but holds
 * reports of type "2" on a main-thread Handler for the interval given by the init result, so a
 * burst of them yields one request. The fields filled by the last type "2" call are the state that
 * the delayed Runnable reads when it fires. Nothing is recorded or sent until FusionSdkContext
 * reports a successful init.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: CollectInfoManager
 * <p>
 * Description: 收集信息
 */
public class CollectInfoManager {

    /**
     * 内容
     */
    private static final String KEY_MSG = "errorInfo";
    /**
     * 时间
     */
    private static final String KEY_TIME = "time";
    /**
     * 网络类型
     */
    private static final String KEY_NETWORK = "networkType";
    /**
     * 实例对象
     */
    private static CollectInfoManager sInstance;

    /**
     * Bound to the main looper, so a delayed level report is built and its task started on the
     * main thread, whatever thread called collectGameRoleInfo.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The single pending type "2" report; it is replaced on each new type "2" call and is read
     * only when the Runnable fires.
     */
    private Runnable mLevelUpRunnable;
    private Context mPendingContext;
    private GameRoleBean mPendingGameRole;
    private String mPendingAdverExt;
    private String mPendingChannelExtData;
    private IResponse<BaseResponse> mPendingRspListener;

    private CollectInfoManager() {
    }

    /**
     * 获取实例对象
     *
     * @return 实例对象
     */
    public static synchronized CollectInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new CollectInfoManager();
        }
        return sInstance;
    }

    /**
     * 保存异常信息
     *
     * @param context     上下文
     * @param exceptionMsg 异常信息
     * @param time        当前时间
     * @param networkType 网络类型
     */
    public void saveBugInfo(Context context, String exceptionMsg, String time, String networkType) {
        // Reports are dropped, not queued, both before init succeeds and when the init result
        // turns off full logging.
        if (!FusionSdkContext.isInitSucc()) {
            return;
        }
        if (!FusionSdkContext.initResult.isAllLog()) {
            return;
        }
        // The time string is the storage key, and the upload callback deletes the entry by the
        // same key read back from its JSON.
        PreferencesHelper pHelper = new PreferencesHelper(context, "fusion_error_log");
        JSONObject logJo = new JSONObject();
        try {
            logJo.put(KEY_MSG, exceptionMsg);
            logJo.put(KEY_TIME, time);
            logJo.put(KEY_NETWORK, networkType);
            pHelper.setString(time, logJo.toString());//保存错误信息
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传异常信息
     *
     * @param context 上下文
     */
    public void uploadBugInfo(final Context context) {
        try {
            if (!FusionSdkContext.isInitSucc()) {
                return;
            }
            if (!FusionSdkContext.initResult.isAllLog()) {
                return;
            }
            final PreferencesHelper pHelper = new PreferencesHelper(context, "fusion_error_log");
            // Each stored entry gets its own request. A missing network type or message is sent as
            // "". An entry that fails to parse or lacks its time throws out of the loop, so later
            // entries wait for the next call.
            for (Iterator iterator = pHelper.getAll().values().iterator(); iterator.hasNext(); ) {//遍历全部的崩溃日志
                String s = (String) iterator.next();
                final JSONObject logJo = new JSONObject(s);//取出数据
                OkHttpAsyncTask httpAsyncTask = new OkHttpAsyncTask<>(
                        new IResponse<BaseResponse>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(BaseResponse baseResponse) {
                                try {
                                    // Only a completed request deletes its entry. onError leaves
                                    // it stored, so it is sent again on the next call. A second
                                    // call made before the first call's requests complete sends
                                    // the same entries again.
                                    pHelper.removeKey(logJo.getString(KEY_TIME));//清除已经上传过的崩溃日志
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ValroVanFusionException fusionException) {
                            }
                        }, BaseResponse.class, context, false);
                httpAsyncTask.setCancelAble(false);
                if (httpAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                    httpAsyncTask.execute(NetMsgHandler.createReportBugRequest(
                            context,
                            logJo.getString(KEY_TIME),
                            logJo.optString(KEY_NETWORK),
                            logJo.optString(KEY_MSG)
                    ));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收集角色信息
     *
     * @param context     上下文
     * @param gameRole    角色信息
     * @param rspListener 回调监听器
     */
    public void collectGameRoleInfo(Context context, GameRoleBean gameRole, final String adverExt, final String channelExtData, final IResponse<BaseResponse> rspListener) {
        // With no init, only the listener hears of it, with code -104; no request is made and
        // nothing is held back.
        if (!FusionSdkContext.isInitSucc()) {
            if (rspListener != null) {
                rspListener.onError(new ValroVanFusionException(-104, "sdk尚未初始化"));
            }
            return;
        }

        // Type "2" reports are debounced. With an interval of 30, three type "2" calls 10 s apart
        // send one request, 30 s after the third call, carrying the third role and the third
        // listener. The listeners of the first two calls get no callback at all.
        if ("2".equals(gameRole.getType())) {
            mPendingContext = context;
            mPendingGameRole = gameRole;
            mPendingAdverExt = adverExt;
            mPendingChannelExtData = channelExtData;
            mPendingRspListener = rspListener;

            // Removing the earlier Runnable restarts the wait, so the report goes out only after a
            // quiet period as long as the whole interval.
            if (mLevelUpRunnable != null) {
                mHandler.removeCallbacks(mLevelUpRunnable);
            }

            mLevelUpRunnable = new Runnable() {
                @Override
                public void run() {
                    // The fields are read when the Runnable runs, not when it was posted, so
                    // whatever the latest type "2" call stored is what gets sent.
                    executeCollectGameRoleInfo(mPendingContext, mPendingGameRole, mPendingAdverExt, mPendingChannelExtData, mPendingRspListener);
                }
            };
            // The interval is in seconds and is multiplied by 1000L as a long. A value of 30 gives
            // a 30000 ms delay, and the long multiplication cannot overflow int.
            mHandler.postDelayed(mLevelUpRunnable, FusionSdkContext.initResult.getRoleLevelReportInterval() * 1000L);
            return;
        }

        // Reports of any other type are sent at once and leave a pending type "2" report
        // untouched.
        executeCollectGameRoleInfo(context, gameRole, adverExt, channelExtData, rspListener);
    }

    private void executeCollectGameRoleInfo(Context context, GameRoleBean gameRole, final String adverExt, final String channelExtData, final IResponse<BaseResponse> rspListener) {
        // Forwards the task's onStart, onComplete and onError to the caller's listener, each only
        // when the listener is not null.
        OkHttpAsyncTask httpAsyncTask = new OkHttpAsyncTask<>(
                new IResponse<BaseResponse>() {
                    @Override
                    public void onStart() {
                        if (rspListener != null) {
                            rspListener.onStart();
                        }
                    }

                    @Override
                    public void onComplete(BaseResponse baseResponse) {
                        if (rspListener != null) {
                            rspListener.onComplete(baseResponse);
                        }
                    }

                    @Override
                    public void onError(ValroVanFusionException fusionException) {
                        if (rspListener != null) {
                            rspListener.onError(fusionException);
                        }
                    }
                }, BaseResponse.class, context, false);
        httpAsyncTask.setCancelAble(false);//不可取消
        if (httpAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            httpAsyncTask.execute(NetMsgHandler.createCollectRoleRequest(
                    gameRole.getuId(),
                    gameRole.getBalance(),
                    gameRole.getChannel(),
                    gameRole.getLevel(),
                    gameRole.getMount(),
                    gameRole.getPartyname(),
                    gameRole.getRoleid(),
                    gameRole.getRolename(),
                    gameRole.getServer_id(),
                    gameRole.getSex(),
                    gameRole.getSword(),
                    gameRole.getType(),
                    gameRole.getVip(),
                    adverExt,
                    channelExtData));
        }
    }

}
