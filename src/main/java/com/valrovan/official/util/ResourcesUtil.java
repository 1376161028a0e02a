/*
 * Looks up resource ids by name in the host app's package and applies a language override to the
 * app's shared Resources. get() lazily builds one instance whose constructor captures the package
 * name and Resources from ValroVanContext.context and then calls setupLocale. Each getX(name) asks
 * getIdentifier for the name under one fixed resource type. ValroVanContext.context must be set
 * before the first get(), and ValroVanContext.language before it if the override is wanted.
 */
package com.valrovan.official.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.valrovan.official.common.ValroVanContext;

import java.util.Locale;

/**
 * 资源获取工具类
 */
public class ResourcesUtil {

    private static ResourcesUtil resourcesUtil;

    /**
     * Creates the instance on the first call only; later calls return the same object, so a
     * language change after that needs an explicit setupLocale().
     */
    public static ResourcesUtil get() {
        if (null == resourcesUtil) {
            resourcesUtil = new ResourcesUtil();
        }
        return resourcesUtil;
    }

    private String mPackageName;
    private Resources mResources;

    /**
     * The constructor is public, so instances other than the one held by get() can also be
     * created.
     */
    public ResourcesUtil() {
        mPackageName = ValroVanContext.context.getPackageName();
        mResources = ValroVanContext.context.getResources();
        setupLocale();
    }

    /**
     * 设置语言环境
     */
    public void setupLocale() {
        // A null or empty language leaves the device configuration untouched.
        if (!TextUtils.isEmpty(ValroVanContext.language)) {
            Configuration config = mResources.getConfiguration();
            config.locale = selectLocale(ValroVanContext.language);
            // This changes the shared Resources object, so strings read through it afterwards,
            // including those loaded by Constant.Message.init, come in the chosen language.
            mResources.updateConfiguration(config, mResources.getDisplayMetrics());
        }
    }

    public int getId(String name) {
        // getIdentifier returns 0 when no resource of that name and type exists in the package;
        // the other getters behave the same way.
        return mResources.getIdentifier(name, "id", mPackageName);
    }

    public int getLayout(String name) {
        return mResources.getIdentifier(name, "layout", mPackageName);
    }

    public int getDrawable(String name) {
        return mResources.getIdentifier(name, "drawable", mPackageName);
    }

    public int getDimen(String name) {
        return mResources.getIdentifier(name, "dimen", mPackageName);
    }

    public int getAnim(String name) {
        return mResources.getIdentifier(name, "anim", mPackageName);
    }

    public int getString(String name) {
        return mResources.getIdentifier(name, "string", mPackageName);
    }

    public int getColor(String name) {
        return mResources.getIdentifier(name, "color", mPackageName);
    }

    public int getStyle(String name) {
        return mResources.getIdentifier(name, "style", mPackageName);
    }

    public int getRaw(String name) {
        return mResources.getIdentifier(name, "raw", mPackageName);
    }

    public int getXml(String name) {
        return mResources.getIdentifier(name, "xml", mPackageName);
    }

    public Resources getResources() {
        return mResources;
    }

    /**
     * 判断语言
     */
    private Locale selectLocale(String local) {
        String language = "";
        String area = "";
        if (("").equals(local)) {
            return Locale.getDefault();
        } else if (("zh").equals(local)) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (("tw").equals(local)) {
            return Locale.TRADITIONAL_CHINESE;
        } else if (("en").equals(local)) {
            return Locale.ENGLISH;
        }

        // Any other code is split at its first hyphen, and a leading 'r' is dropped from the
        // region part. For example, "pt-rBR" becomes language "pt" with area "BR", and "fr"
        // becomes language "fr" with an empty area. Because the test is index > 0, a hyphen in
        // first position is not treated as a separator.
        int index = local.indexOf("-");
        if (index > 0) {
            language = local.substring(0, index);
            area = local.substring(index + 1);
            if ('r' == area.charAt(0)) {
                area = area.substring(1);
            }
        } else {
            language = local;
        }

        return new Locale(language, area);
    }
}
