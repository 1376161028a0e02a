/*
 * Builds, once when the class loads, a region-keyed table of ad-service hosts. Only "cn" is
 * filled: it holds one entry that uses the domain from AndroidUtil.getDomain("ipv6_sdk") when that
 * is non-empty and a built-in fallback otherwise. Constant.Api.getAdvHosts picks from this table.
 */
package com.valrovan.sdk.common;

import android.text.TextUtils;

import com.valrovan.sdk.util.AndroidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvHostList {
	
	public static final Map<String, List<Host>> HOSTS;
    
    public static class Host {
    	
    	/**
    	 * Every entry built here uses timeout 15 and an empty lnHost.
    	 */
    	public Host(String url, int timeout, String lnHost) {
            this.url = url;
            this.timeout = timeout;
            this.lnHost = lnHost;
        }
    	
        public String url;
        public int timeout;
        public String lnHost;
    }

	static {
        HOSTS = new HashMap<String, List<Host>>();
        String advHost = AndroidUtil.getDomain("ipv6_sdk");

        // 中国地区
        List<Host> china = new ArrayList<Host>();
        china.add(new Host(TextUtils.isEmpty(advHost)? "https://ipv6.sdkhub.example" : "https://" + advHost, 15, ""));
        HOSTS.put("cn", china);
    }
	
    public static final List<Host> getDefault() {
        // Returns the list stored in the table itself, so changes a caller makes to it are seen by
        // later callers.
        return HOSTS.get("cn");
    }
}
