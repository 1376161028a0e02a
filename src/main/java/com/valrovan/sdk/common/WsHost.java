/*
 * Holds, once when the class loads, one websocket host per region; only "cn" is filled, with the
 * wss scheme. The domain comes from AndroidUtil.getDomain("notifications_sdk") when that is
 * non-empty, and a built-in fallback is used otherwise. Constant.Api.getWsHost reads this table
 * together with the WEBSOCKET_URL path.
 */
package com.valrovan.sdk.common;

import android.text.TextUtils;

import com.valrovan.sdk.util.AndroidUtil;

import java.util.HashMap;
import java.util.Map;

public class WsHost {
	
	public static final Map<String, Host> HOSTS;
    
    public static class Host {
    	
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
        HOSTS = new HashMap<String, Host>();
        // Only the domain comes from configuration; the wss scheme is always added here, so the
        // configured value must be a bare host name.
        String notificationsHost = AndroidUtil.getDomain("notifications_sdk");

        // 中国地区
        HOSTS.put("cn", new Host(TextUtils.isEmpty(notificationsHost)? "wss://ws-notice.sdkhub.example" : "wss://" + notificationsHost, 15, ""));
    }
	
    public static final Host getDefault() {
        return HOSTS.get("cn");
    }
}
