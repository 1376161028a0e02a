package com.valrovan.official.common;

import android.content.Context;

import com.valrovan.official.ValroVanSdk;
import com.valrovan.official.vo.CertResult;
import com.valrovan.official.vo.InitialResult;
import com.valrovan.official.vo.UserBean;

/**
 * Shared state of the official SDK, filled by ValroVanSdk.init and the screens.
 */
public class ValroVanContext {
    /** Application context. */
    public static Context context;
    /** Language code applied by ResourcesUtil. */
    public static String language;
    public static InitialResult initResultBean;
    /** Customer service link, cached by CertifiPresenter.getKfLink. */
    public static String kfUrl;
    public static CertResult certResult;
    /** The game's listener. */
    public static ValroVanSdk.Listener listener;
    /** The user of the last login (the certification is posted for it). */
    public static UserBean user;
}
