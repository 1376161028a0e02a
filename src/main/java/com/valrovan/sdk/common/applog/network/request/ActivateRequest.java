/*
 * Builds the activation POST from an InitConfig, and its static helpers also fill EventRequest, so
 * both reports carry the same game fields, timestamp and timeouts.
 */
package com.valrovan.sdk.common.applog.network.request;

import com.valrovan.sdk.common.applog.InitConfig;
import com.valrovan.sdk.common.applog.network.http.AbstractRequest;
import com.valrovan.sdk.common.base.network.RequestMethod;

import org.json.JSONObject;

/**
 * Activation report: posts the game's ids and the device uuid to /stats/activate.
 */
public class ActivateRequest extends AbstractRequest<JSONObject> {

    public static final String PATH = "/stats/activate";

    public ActivateRequest(InitConfig config) {
        super(config.getUrl() + PATH, RequestMethod.POST);
        addGameParams(this, config);
    }

    /** The fields every report carries; null values are sent as "". */
    static void addGameParams(AbstractRequest<?> request, InitConfig config) {
        put(request, "app_id", config.getAppId());
        put(request, "game_id", config.getGameId());
        put(request, "campaign", config.getCampaign());
        put(request, "package_version", config.getPackageVersion());
        put(request, "uuid", config.getUuid());
        // Whole seconds, truncated: 12345678 ms gives 12345.
        put(request, "ts", System.currentTimeMillis() / 1000);
        request.setConnectTimeout(config.getConnectTimeout());
        request.setReadTimeout(config.getReadTimeout());
    }

    static void put(AbstractRequest<?> request, String key, Object value) {
        // A null becomes "" so every key is always sent; the int ids are boxed and are never null.
        request.add(key, value == null ? "" : value);
    }

    @Override
    protected JSONObject parseEntity(String resultJson) throws Throwable {
        return new JSONObject(resultJson);
    }
}
