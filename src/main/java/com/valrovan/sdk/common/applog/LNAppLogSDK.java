package com.valrovan.sdk.common.applog;

import android.content.Context;

import com.valrovan.sdk.common.applog.network.http.AbstractRequest;
import com.valrovan.sdk.common.applog.network.http.Result;
import com.valrovan.sdk.common.applog.network.request.ActivateRequest;
import com.valrovan.sdk.common.applog.network.request.EventRequest;
import com.valrovan.sdk.common.base.network.rest.SyncRequestExecutor;
import com.valrovan.sdk.common.core.utils.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AppLog: activation and event reports to the stats host. Reports are posted one after another
 * on a background thread. Before init and after destroy nothing is sent.
 */
public class LNAppLogSDK {

    private static final String TAG = "LNAppLogSDK";

    /** Who reports the event. */
    public enum ReporterType {
        GAME_CLIENT
    }

    private static InitConfig sConfig;
    private static ExecutorService sExecutor;
    private static String[] sRole = new String[4];
    private static String[] sUser = new String[2];

    public static synchronized void init(InitConfig config) {
        sConfig = config;
        if (sExecutor == null) {
            sExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /** Posts the activation (app id, game id, campaign, package version, uuid). */
    public static synchronized void activate(Context context) {
        if (sConfig == null) {
            LogUtil.e(TAG, "activate: not initialized, nothing sent");
            return;
        }
        send(new ActivateRequest(sConfig));
    }

    /** Posts one event with its data and the current role and user. */
    public static synchronized void logEvent(Context context, ReporterType type, String event, String data) {
        if (sConfig == null) {
            LogUtil.e(TAG, "logEvent " + event + ": not initialized, nothing sent");
            return;
        }
        send(new EventRequest(sConfig, type.name(), event, data, sRole.clone(), sUser.clone()));
    }

    /** The role that later events carry. */
    public static synchronized void updateRoleInfo(String roleId, String roleName, String serverId, String serverName) {
        sRole = new String[]{roleId, roleName, serverId, serverName};
    }

    /** The user that later events carry. */
    public static synchronized void updateUserInfo(String lnUid, String fuUid) {
        sUser = new String[]{lnUid, fuUid};
    }

    /** Stops the sender and forgets the settings, role and user. */
    public static synchronized void destroy() {
        if (sExecutor != null) {
            sExecutor.shutdownNow();
        }
        sExecutor = null;
        sConfig = null;
        sRole = new String[4];
        sUser = new String[2];
    }

    private static void send(AbstractRequest<?> request) {
        final boolean debug = sConfig.isDebug();
        sExecutor.execute(() -> {
            try {
                Result<?> result = SyncRequestExecutor.INSTANCE.execute(request);
                if (debug || !result.isSucceed()) {
                    LogUtil.d(TAG, "reply: succeed=" + result.isSucceed() + ", code=" + result.getCode() + ", msg=" + result.getMsg());
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "report failed: " + e);
            }
        });
    }
}
