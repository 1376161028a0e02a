/*
 * Carries the outcome of showing a reward video as three final values set once in the constructor.
 * ret and isRewardValid are separate fields, so a result can report ret 0 and still carry
 * isRewardValid false. toString prints all three for logs.
 */
package com.valrovan.sdk.plugins.fusionadver.event;

/** The advert module's answer to ShowRewardVideoEvent: ret 0 is success; isRewardValid grants the reward. */
public class OnShowRewardVideoResultEvent {

    private final int ret;
    private final String msg;
    private final boolean isRewardValid;

    public OnShowRewardVideoResultEvent(int ret, String msg, boolean isRewardValid) {
        this.ret = ret;
        this.msg = msg;
        this.isRewardValid = isRewardValid;
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public boolean getIsRewardValid() {
        return isRewardValid;
    }

    @Override
    public String toString() {
        return "OnShowRewardVideoResultEvent{ret=" + ret + ", msg=" + msg + ", isRewardValid=" + isRewardValid + "}";
    }
}
