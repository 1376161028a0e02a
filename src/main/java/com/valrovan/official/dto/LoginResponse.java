package com.valrovan.official.dto;

import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.dto.BaseResponse;

/** Reply of the login and guest login paths. */
public class LoginResponse extends BaseResponse {
    public UserBean data;
}
