package com.valrovan.sdk.exception;

/**
 * An SDK error with a code; the message is the text shown or handed to the game.
 */
public class ValroVanFusionException extends Exception {

    private final int errorCode;
    private final String detail;

    public ValroVanFusionException(int code, String msg) {
        this(code, msg, null, null);
    }

    protected ValroVanFusionException(int code, String msg, String detail, Throwable cause) {
        super(msg, cause);
        this.errorCode = code;
        this.detail = detail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return super.toString() + " [" + errorCode + (detail == null ? "]" : ", " + detail + "]");
    }
}
