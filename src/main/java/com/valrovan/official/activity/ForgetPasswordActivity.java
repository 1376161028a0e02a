package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Password recovery screen (opened from the login screen; it has no content yet).
 */
public class ForgetPasswordActivity extends BaseActivity {

    public static void startForgetPassword(Activity activity) {
        activity.startActivity(new Intent(activity, ForgetPasswordActivity.class));
    }
}
