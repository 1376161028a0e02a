package com.valrovan.sdk.exception;

/**
 * The request could not reach any host or was cancelled.
 */
public class HttpAccessException extends ValroVanFusionException {

    public HttpAccessException(int code, String msg) {
        super(code, msg);
    }

    public HttpAccessException(int code, String msg, String detail, Throwable cause) {
        super(code, msg, detail, cause);
    }
}
