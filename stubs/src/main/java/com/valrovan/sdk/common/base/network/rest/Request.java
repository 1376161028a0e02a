// Stand-in for the outside HTTP library (a NoHttp-like client) the AppLog code imports: only the members it calls.
package com.valrovan.sdk.common.base.network.rest;

import com.valrovan.sdk.common.base.network.Headers;
import com.valrovan.sdk.common.base.network.RequestMethod;
import com.valrovan.sdk.common.base.network.tools.MultiValueMap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: URL, method, headers and form params. SyncRequestExecutor sends it and hands
 * the reply to parseResponse.
 */
public abstract class Request<T> {

    final String url;
    final RequestMethod method;
    final Map<String, String> headers = new LinkedHashMap<>();
    private final MultiValueMap<String, Object> params = new MultiValueMap<>();
    int connectTimeout = 10000;
    int readTimeout = 10000;
    private Object cancelSign;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /** Called just before the request is sent. */
    public void onPreExecute() {
    }

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setCancelSign(Object sign) {
        cancelSign = sign;
    }

    public void add(String key, Object value) {
        params.add(key, value);
    }

    public MultiValueMap<String, Object> getParamKeyValues() {
        return params;
    }

    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    public abstract T parseResponse(Headers headers, byte[] body) throws Exception;
}
