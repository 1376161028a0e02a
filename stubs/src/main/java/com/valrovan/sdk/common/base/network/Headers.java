// Stand-in for the outside HTTP library (a NoHttp-like client) the AppLog code imports: only the members it calls.
package com.valrovan.sdk.common.base.network;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Status code and headers of a response.
 */
public class Headers {

    private final int responseCode;
    private final Map<String, String> headers = new LinkedHashMap<>();

    /** fields as HttpURLConnection.getHeaderFields() gives them; the first value of each is kept. */
    public Headers(int responseCode, Map<String, List<String>> fields) {
        this.responseCode = responseCode;
        for (Map.Entry<String, List<String>> e : fields.entrySet()) {
            if (e.getKey() != null && !e.getValue().isEmpty()) {
                headers.put(e.getKey(), e.getValue().get(0));
            }
        }
    }

    public Map<String, String> toRequestHeaders() {
        return headers;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** The Content-Type header (any case), or null. */
    public String getContentType() {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase("Content-Type")) {
                return e.getValue();
            }
        }
        return null;
    }
}
