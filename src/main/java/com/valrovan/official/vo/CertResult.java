package com.valrovan.official.vo;

import com.valrovan.official.common.ValroVanContext;

/**
 * Outcome of the real-name screen, handed to the game's listener when the screen closes.
 */
public class CertResult {
    private boolean success;
    private boolean force;
    private boolean allowOnline;
    private String msg;
    /** 2 adult, 1 minor, 0 not certified. */
    private int force_cert_status;

    /** Fills ValroVanContext.certResult (a failure is not certified) and reports it to the game. */
    public static void certClose(boolean success, boolean isForce, boolean isAllowOnline, String msg) {
        CertResult result = ValroVanContext.certResult;
        result.success = success;
        result.force = isForce;
        result.allowOnline = isAllowOnline;
        result.msg = msg;
        if (!success) result.force_cert_status = 0;
        ValroVanContext.listener.onCertClose(result);
    }

    public void setForce_cert_status(int force_cert_status) {
        this.force_cert_status = force_cert_status;
    }

    public int getForce_cert_status() {
        return force_cert_status;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isForce() {
        return force;
    }

    public boolean isAllowOnline() {
        return allowOnline;
    }

    public String getMsg() {
        return msg;
    }
}
