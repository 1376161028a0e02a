package com.valrovan.sdk.common.applog.network.http;

import com.valrovan.sdk.common.base.network.Headers;

/**
 * Outcome of one AppLog request, as read by AbstractRequest.parseResponse.
 */
public class Result<T> {

    private final boolean succeed;
    private final Headers headers;
    private final T result;
    private final int code;
    private final String msg;
    private final String requestId;

    public Result(boolean succeed, Headers headers, T result, int code, String msg, String requestId) {
        this.succeed = succeed;
        this.headers = headers;
        this.result = result;
        this.code = code;
        this.msg = msg;
        this.requestId = requestId;
    }

    public boolean isSucceed() {
        return succeed;
    }

    /** The parsed "data" object; null when the request failed. */
    public T getResult() {
        return result;
    }

    /** The envelope's code, or the HTTP status for 4xx/5xx replies. */
    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getRequestId() {
        return requestId;
    }
}
