package com.valrovan.official.dto;

import com.valrovan.sdk.dto.BaseResponse;

/** Reply of the certification ("1"/"0" flags) and customer service link paths. */
public class CertifiResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public String is_adult;
        public String allow_online;
        public String kf_url;
    }
}
