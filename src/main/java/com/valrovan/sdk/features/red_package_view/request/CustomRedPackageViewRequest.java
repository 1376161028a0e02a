/*
 * Describes the body of the gateway request as a sorted key-value map; only access_token and info
 * come from this class, and the remaining request settings are set through the BaseRequest
 * setters.
 */
package com.valrovan.sdk.features.red_package_view.request;

import com.valrovan.sdk.dto.BaseRequest;

import java.util.TreeMap;

public class CustomRedPackageViewRequest extends BaseRequest {
    private String accessToken;
    private String info;

    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        // TreeMap sorts keys, so access_token always comes before info; null values are stored as
        // given rather than dropped.
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("access_token", accessToken);
        treeMap.put("info", info);
        return treeMap;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
