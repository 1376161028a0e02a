// Stand-in for the outside HTTP library (a NoHttp-like client) the AppLog code imports: only the members it calls.
package com.valrovan.sdk.common.base.network.rest;

import com.valrovan.sdk.common.base.network.Headers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Sends a Request on the calling thread over HttpURLConnection (HTTPS with the JDK's default
 * trust), params form-encoded in the POST body.
 */
public enum SyncRequestExecutor {
    INSTANCE;

    public <T> T execute(Request<T> request) throws Exception {
        request.onPreExecute();
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, List<Object>> e : request.getParamKeyValues().entrySet()) {
            for (Object v : e.getValue()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(v), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            conn.setRequestMethod(request.method.name());
            conn.setConnectTimeout(request.connectTimeout);
            conn.setReadTimeout(request.readTimeout);
            request.headers.forEach(conn::setRequestProperty);
            // Output is switched on and the form is written for every method, so a GET request
            // carries its params in the body, and HttpURLConnection then sends it as POST. NoHttp
            // instead appends GET params to the URL.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            return request.parseResponse(new Headers(code, conn.getHeaderFields()), body);
        } finally {
            conn.disconnect();
        }
    }
}
