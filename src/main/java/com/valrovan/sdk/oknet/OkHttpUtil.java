package com.valrovan.sdk.oknet;

import android.content.Context;
import android.text.TextUtils;

import com.valrovan.sdk.common.AdvHostList;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.util.LogUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts signed requests form-encoded to the fusion hosts, trying each host of the list in turn.
 */
public class OkHttpUtil {

    private static final String TAG = "OkHttpUtil";
    private static OkHttpUtil sInstance;
    private final OkHttpClient mClient = new OkHttpClient();

    private OkHttpUtil() {
    }

    public static synchronized OkHttpUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttpUtil();
        }
        return sInstance;
    }

    /** Posts to the SDK hosts (Constant.Api.getHosts()) and returns the body of the first that answers. */
    public String doPost(BaseRequest request) throws HttpAccessException {
        IOException last = null;
        for (HostList.Host host : Constant.Api.getHosts()) {
            try {
                return post(host.url, host.timeout, host.lnHost, request);
            } catch (IOException e) {
                last = e;
            }
        }
        throw fail(request, last);
    }

    /** Requests of the PC interface: same hosts as doPost. */
    public String doCpPost(BaseRequest request) throws HttpAccessException {
        return doPost(request);
    }

    /** Posts to the IPv6 advert hosts (Constant.Api.getAdvHosts()). */
    public String doIpV6Post(BaseRequest request) throws HttpAccessException {
        IOException last = null;
        for (AdvHostList.Host host : Constant.Api.getAdvHosts()) {
            try {
                return post(host.url, host.timeout, host.lnHost, request);
            } catch (IOException e) {
                last = e;
            }
        }
        throw fail(request, last);
    }

    /**
     * One try at one host: timeout in seconds for the whole call, lnHost as Host header when set.
     * A status other than 2xx counts as a failure of this host.
     */
    private String post(String url, int timeout, String lnHost, BaseRequest request) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : request.getSignedKeyValueMap().entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        Request.Builder builder = new Request.Builder().url(url + request.getApiUrl()).post(form.build());
        if (!TextUtils.isEmpty(lnHost)) {
            builder.header("Host", lnHost);
        }
        LogUtil.Network.i(TAG, "post " + url + request.getApiUrl());
        OkHttpClient client = mClient.newBuilder().callTimeout(timeout, TimeUnit.SECONDS).build();
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            return response.body().string();
        }
    }

    private HttpAccessException fail(BaseRequest request, IOException cause) {
        return new HttpAccessException(-100, Constant.Message.HTTP_CONNECT_ERROR, request.getApiUrl(), cause);
    }
}
