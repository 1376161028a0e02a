package com.valrovan.sdk.dto;

/**
 * Reply of Constant.Api.ONLINE_UPLOAD; its callers only need the envelope.
 */
public class UploadOnlineResponse extends BaseResponse {
}
