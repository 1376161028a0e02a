/*
 * Base for HTTP requests whose responses are wrapped in Result<T>. Before each execution,
 * onPreExecute creates a random request id and uses it three ways: as the cancel sign, as a
 * header, and inside an MD5 signature that getSign computes from the current parameters. After the
 * call, parseResponse maps the status code and JSON body to a Result and hands successful payloads
 * to the subclass's parseEntity. Parameters must be set before execution, because they are read
 * only when the signature is built.
 */
package com.valrovan.sdk.common.applog.network.http;

import com.valrovan.sdk.common.base.network.Headers;
import com.valrovan.sdk.common.base.network.RequestMethod;
import com.valrovan.sdk.common.base.network.rest.Request;
import com.valrovan.sdk.common.base.network.tools.HeaderUtils;
import com.valrovan.sdk.common.base.network.tools.IOUtils;
import com.valrovan.sdk.common.base.network.tools.MultiValueMap;
import com.valrovan.sdk.common.core.utils.LogUtil;
import com.valrovan.sdk.common.core.utils.MiscUtil;
import com.valrovan.sdk.common.core.utils.RandomUtil;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public abstract class AbstractRequest<T> extends Request<Result<T>> {

    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    private static final String KEY_API_SIGN = "Api-Sign";
    private static final String KEY_API_SIGN_TYPE = "Api-Sign-Type";
    private static final String KEY_REQUEST_ID = "Ln-Request-Id";

    public static final String RESULT_KEY_DATA = "data";
    public static final String RESULT_KEY_CODE = "code";
    public static final String RESULT_KEY_MSG = "msg";
    public static final String RESULT_KEY_REQUEST_ID = "ln_request_id";

    public AbstractRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    /**
     * 执行之前
     */
    @Override
    public void onPreExecute() {

        String requestId = getRequestId();

        // The same id links the cancel sign, the Ln-Request-Id header and the signature for this
        // execution.
        setCancelSign(requestId);

        setHeader(KEY_REQUEST_ID, requestId);
        setHeader(KEY_API_SIGN_TYPE, "MD5");
        setHeader(KEY_API_SIGN, getSign(requestId));
    }

    public String getSign(String requestId) {
        // Only the first value of each parameter is signed. Keys with null or empty value lists
        // are skipped.
        MultiValueMap<String, Object> keyValues = getParamKeyValues();

        // The TreeMap sorts keys in natural order. For example, params b=2 and a=1 with request id
        // R give "a=1&b=2&R" followed by the secret before hashing. With no params the string
        // starts with "&".
        TreeMap<String, String> paramsMap = new TreeMap<>();
        for (Map.Entry<String, List<Object>> entry : keyValues.entrySet()) {
            String key = entry.getKey();
            List<Object> value = entry.getValue();

            if (value == null || value.isEmpty())
                continue;
            paramsMap.put(key, value.get(0).toString());
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("&");
            }

            stringBuilder.append(entry.getKey());
            stringBuilder.append("=");
            stringBuilder.append(entry.getValue());
        }

        stringBuilder.append("&");
        stringBuilder.append(requestId);
        stringBuilder.append(SECRET_KEY);

        // The digest is lowercased before it is sent in the Api-Sign header.
        return MiscUtil.getMD5(stringBuilder.toString()).toLowerCase();
    }

    private String getRequestId() {
        // A new 32-character id is made on every call, so each execution carries a different id
        // and signature.
        return RandomUtil.getNumSmallLetter(32);
    }

    //服务器响应结果处理
    @Override
    public Result<T> parseResponse(Headers headers, byte[] rawData) throws Exception {

        String responseString = "";
        String responseId = "";
        // The key must match "Ln-Request-Id" exactly, including case. This header id is used only
        // by the non-2xx results below.
        for (Map.Entry<String, String> item : headers.toRequestHeaders().entrySet()) {
            if (item.getKey().equals(KEY_REQUEST_ID)) {
                responseId = item.getValue();
            }
        }

        // With an empty body, responseString stays "". On a 2xx status, new JSONObject("") then
        // throws out of parseResponse.
        if (rawData != null && rawData.length > 0) {
            responseString = parseResponseString(headers, rawData);
        }

        int responseCode = headers.getResponseCode();

        if (responseCode >= 200 && responseCode < 300) {
            JSONObject jsonObject = new JSONObject(responseString);
            JSONObject data = jsonObject.optJSONObject(RESULT_KEY_DATA);
            // When "code" is absent it defaults to 1, so such a body is treated as a failure.
            int code = jsonObject.optInt(RESULT_KEY_CODE, 1);
            String msg = jsonObject.optString(RESULT_KEY_MSG, "请求成功");
            String requestId = jsonObject.optString(RESULT_KEY_REQUEST_ID);

            // Success requires "data" to be a JSON object and code to be 0. For example,
            // {"code":0,"data":[...]} has no object data and returns a failure. If parseEntity
            // throws, the result becomes a failure with a format-error message.
            if (data != null && code == 0) {
                try {
                    T t = parseEntity(data.toString());
                    return new Result<>(true, headers, t, code, msg, requestId);
                } catch (Throwable throwable) {
                    LogUtil.w("service response：" + responseString);
                    return new Result<>(false, headers, null, code, "服务器数据格式错误", requestId);
                }
            } else if (data == null) {
                LogUtil.w("service response：" + responseString);
                return new Result<>(false, headers, null, code, msg, requestId);

            } else {
                LogUtil.w("service response：" + responseString);
                return new Result<>(false, headers, null, code, msg, requestId);
            }
        } else if (responseCode >= 400 && responseCode < 500) {
            LogUtil.w("service response：" + responseString);
            return new Result<>(false, headers, null, responseCode, "发生未知异常", responseId);

        } else {
            LogUtil.w("service response：" + responseString);
            return new Result<>(false, headers, null, responseCode, "服务器开小差啦", responseId);
        }
    }

    /**
     * 解析响应内容。
     */
    private String parseResponseString(Headers headers, byte[] rawData) {
        if (rawData == null || rawData.length == 0)
            return "";
        String charset =
                HeaderUtils.parseHeadValue(headers.getContentType(), "charset", "");

        return IOUtils.toString(rawData, charset);
    }

    /**
     * 解析为实体
     */
    protected abstract T parseEntity(String resultJson) throws Throwable;
}
