package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Account registration screen (opened from the login screen; it has no content yet).
 */
public class AccountRegistActivity extends BaseActivity {

    public static void startAccountRegist(Activity activity) {
        activity.startActivity(new Intent(activity, AccountRegistActivity.class));
    }
}
