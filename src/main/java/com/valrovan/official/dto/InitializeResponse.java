package com.valrovan.official.dto;

import com.valrovan.sdk.dto.BaseResponse;

/**
 * Reply of the official init path; InitialResult.parse reads its data. Flags are "1"/"0" strings,
 * is_log may be "2" (all red dots), is_red holds five "1"/"0" red-dot flags and current_time is
 * in seconds.
 */
public class InitializeResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public String access_token, name, barrage_content, bbs_url, customer_url, user_url;
        public String is_autoreg, is_barrage, is_bbs, is_customer, is_float, is_log, is_login;
        public String is_pay, is_share, is_update, is_user, is_autologin, is_red, is_bind;
        public String is_valrovan, is_reg, is_guest, is_account_login;
        public String login_notice, pay_notice, notice, login_sec, bind_sec, pos, reg_type;
        public String txt_qq, qq, txt_weixin, weixin, txt_phone, phone;
        public String protocal_url, protocal_version, current_time;
        public int skin;
        /** Milliseconds between two taps that count. */
        public int button_interval;
    }
}
