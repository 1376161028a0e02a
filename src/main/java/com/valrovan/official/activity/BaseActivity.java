package com.valrovan.official.activity;

import android.app.Activity;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

/**
 * Base of the official screens: resources by name through ResourcesUtil (in the SDK's language)
 * and the hand-over of a logged-in user.
 */
public class BaseActivity extends Activity {

    protected int layout(String name) {
        return ResourcesUtil.get().getLayout(name);
    }

    protected int id(String name) {
        return ResourcesUtil.get().getId(name);
    }

    protected String string(String name) {
        return ResourcesUtil.get().getResources().getString(ResourcesUtil.get().getString(name));
    }

    protected int color(String name) {
        return ResourcesUtil.get().getColor(name);
    }

    protected int drawable(String name) {
        return ResourcesUtil.get().getDrawable(name);
    }

    protected int style(String name) {
        return ResourcesUtil.get().getStyle(name);
    }

    /**
     * Opens the real-name screen when the login reply asks for it, then hands the user to the
     * game; the certification outcome follows through CertResult.certClose.
     */
    protected void checkCert(UserBean user) {
        ValroVanContext.user = user;
        if (user.isNeedCert()) {
            CertActivity.showCertUI(this, user.getCert_msg(), user.getCurrent_time(), user.getExpire_time(),
                    user.isForceCert(), user.isShowTime());
        }
        ValroVanContext.listener.onLoginSuccess(user);
    }
}
