package com.valrovan.sdk.dto;

/**
 * The server's envelope {"ret":0,"msg":"...","data":...}; ret 0 is success. Subclasses add data.
 */
public class BaseResponse {

    public int ret;
    public String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
