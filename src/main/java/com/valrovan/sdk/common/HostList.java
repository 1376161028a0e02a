/*
 * Builds, once when the class loads, a table of ordered API host lists keyed by region name, plus
 * a "protocol" list. Constant.Api.getHosts picks a list by FusionSdkContext.host, and
 * getProtocolHosts returns the protocol list. Entries whose url is a bare address carry a domain
 * name in lnHost; the other entries leave lnHost empty.
 */
package com.valrovan.sdk.common;

import android.text.TextUtils;

import com.valrovan.sdk.util.AndroidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostList {

    public static final Map<String, List<Host>> HOSTS;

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
        HOSTS = new HashMap<String, List<Host>>();
        // When this configured domain is set, it replaces every domain-named entry in the lists.
        // In the protocol list, that makes the first and third entries identical.
        String fusionHost = AndroidUtil.getDomain("fusion_sdk");

        // 协议地址
        List<Host> protocol = new ArrayList<Host>();
        protocol.add(new Host(TextUtils.isEmpty(fusionHost)? "https://apisdk.sdkhub.example" : "https://" + fusionHost, 15, ""));
        protocol.add(new Host("https://203.0.113.10", 15, "apisdk.gameco.example"));
        protocol.add(new Host(TextUtils.isEmpty(fusionHost)? "https://apisdk.sdkrelay.example" : "https://" + fusionHost, 15, ""));
        HOSTS.put("protocol", protocol);


        // 中国地区
        List<Host> china = new ArrayList<Host>();
        china.add(new Host(TextUtils.isEmpty(fusionHost)? "https://apisdk2.sdkhub.example" : "https://" + fusionHost, 15, ""));
        china.add(new Host("https://203.0.113.10", 15, "apisdk2.gameco.example"));
        china.add(new Host(TextUtils.isEmpty(fusionHost)? "https://apisdk2.sdkrelay.example" : "https://" + fusionHost, 15, ""));
        china.add(new Host("https://203.0.113.10", 15, "api.sdk2.gameco.example"));
        HOSTS.put("cn", china);

        // 中国地区-测试地址
        List<Host> debug = new ArrayList<Host>();
        // Unlike the other lists, the debug list uses plain http.
        debug.add(new Host(TextUtils.isEmpty(fusionHost)? "http://apisdk2.sdkhub.example" : "http://" + fusionHost, 15, ""));
        HOSTS.put("cn-debug", debug);


        // IP测试地址
        List<Host> ipTest = new ArrayList<Host>();
        // The "ip_test" list holds a single address-only http host; it is chosen only when
        // FusionSdkContext.host equals "ip_test".
        ipTest.add(new Host("http://203.0.113.20", 15, "api.sdk2.gameco.example"));
        HOSTS.put("ip_test", ipTest);
    }

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes to it affect
     * later lookups.
     */
    public static final List<Host> getDefault() {
        return HOSTS.get("cn");
    }

    public static final List<Host> getProtocolHost() {
        return HOSTS.get("protocol");
    }
}
