package com.valrovan.sdk.dto;

import com.valrovan.sdk.common.FusionSdkContext;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * A fusion API request posting appid, time, access_token (once init succeeded) and the given
 * fields, signed with the app key.
 */
public class FusionRequest extends BaseRequest {
    private final TreeMap<String, String> map = new TreeMap<>();

    public FusionRequest(String api, JSONObject fields) {
        setApiUrl(api);
        setAppsecret(FusionSdkContext.fusionAppKey);
        map.put("appid", FusionSdkContext.fusionAppId);
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        if (FusionSdkContext.isInitSucc()) {
            map.put("access_token", FusionSdkContext.initResult.getAccessToken());
        }
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fields.optString(key));
        }
    }

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        return map;
    }
}
