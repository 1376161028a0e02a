// Stand-in for the outside HTTP library (a NoHttp-like client) the AppLog code imports: only the members it calls.
package com.valrovan.sdk.common.base.network.tools;

public class HeaderUtils {

    /**
     * The value of key in a header like "text/html; charset=utf-8", or def when the header is
     * null or has no such key.
     */
    public static String parseHeadValue(String header, String key, String def) {
        if (header != null) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(key)) {
                    return kv[1].trim().replace("\"", "");
                }
            }
        }
        return def;
    }
}
