package com.valrovan.sdk.dto;

/**
 * Reply of Constant.Api.CHECK_EMULATOR; its callers only need the envelope.
 */
public class CheckEmulatorResponse extends BaseResponse {
}
