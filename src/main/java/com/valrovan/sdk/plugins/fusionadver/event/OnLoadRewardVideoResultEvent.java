/*
 * Carries the advert module's load outcome as two final values, ret and msg, set once by the
 * constructor and read through getters; toString prints both for logs.
 */
package com.valrovan.sdk.plugins.fusionadver.event;

/** The advert module's answer to LoadRewardVideoEvent: ret 0 is success. */
public class OnLoadRewardVideoResultEvent {

    private final int ret;
    private final String msg;

    public OnLoadRewardVideoResultEvent(int ret, String msg) {
        this.ret = ret;
        this.msg = msg;
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "OnLoadRewardVideoResultEvent{ret=" + ret + ", msg=" + msg + "}";
    }
}
