package com.valrovan.sdk.dto;

import com.valrovan.sdk.common.core.utils.MiscUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * A request to the fusion server: the path, the app secret and the fields to post.
 */
public abstract class BaseRequest {

    private String apiUrl;
    private String appsecret;

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getAppsecret() {
        return appsecret;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }

    /** The fields to post, sorted by name. */
    public abstract TreeMap<String, String> makeUpKeyValueMap();

    /**
     * The fields as posted: null values become "", and "sign" is the MD5 (lower-case hex) of
     * "k1=v1&k2=v2&...&" in key order followed by the app secret.
     */
    public TreeMap<String, String> getSignedKeyValueMap() {
        TreeMap<String, String> map = makeUpKeyValueMap();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (e.getValue() == null) {
                e.setValue("");
            }
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append(appsecret == null ? "" : appsecret);
        map.put("sign", MiscUtil.getMD5(sb.toString()));
        return map;
    }
}
