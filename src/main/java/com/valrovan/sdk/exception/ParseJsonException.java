package com.valrovan.sdk.exception;

/**
 * The reply body could not be read as the expected JSON.
 */
public class ParseJsonException extends ValroVanFusionException {

    public ParseJsonException(int code, String msg, String detail, Throwable cause) {
        super(code, msg, detail, cause);
    }
}
