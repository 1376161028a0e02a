/*
 * Keeps a static map from region keys to Host records (url, timeout, lnHost). Class loading fills
 * it with a single "cn" entry whose URL uses AndroidUtil's "static_sdk_new" domain when that is
 * non-empty, and a built-in default otherwise.
 */
package com.valrovan.sdk.common.applog.adapter.common;

import android.text.TextUtils;

import com.valrovan.sdk.util.AndroidUtil;

import java.util.HashMap;
import java.util.Map;

public class AppLogHostList {

    public final static Map<String, Host> HOSTS = new HashMap<String, Host>();

    static {
        String domain = AndroidUtil.getDomain("static_sdk_new");
        HOSTS.put(
                "cn",
                new Host(TextUtils.isEmpty(domain) ? "https://stats-api.example" : "https://" + domain, 15, "")
        );
    }

    public static class Host {
        public String url;
        public int timeout;
        public String lnHost;

        public Host(String url, int timeout, String lnHost) {
            this.url = url;
            this.timeout = timeout;
            this.lnHost = lnHost;
        }
    }

    /**
     * Returns null if the "cn" entry has been removed from the public, mutable map.
     */
    public static final Host getDefault() {
        return HOSTS.get("cn");
    }
}
