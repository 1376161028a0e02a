/*
 * Exercises the app-log request layer: signing, headers, and the mapping of replies onto Result.
 * Two tests send real requests through SyncRequestExecutor to the stub server, which checks the
 * signature. The others call getSign or parseResponse directly with crafted headers and bodies.
 * setUp points InitConfig at the app-log host and clears the request record, so each test sees
 * only its own requests.
 */
package com.valrovan.sdk.common.applog.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrovan.sdk.common.applog.InitConfig;
import com.valrovan.sdk.common.applog.adapter.AppLogAdapter;
import com.valrovan.sdk.common.applog.network.request.ActivateRequest;
import com.valrovan.sdk.common.applog.network.request.EventRequest;
import com.valrovan.sdk.common.base.network.Headers;
import com.valrovan.sdk.common.base.network.RequestMethod;
import com.valrovan.sdk.common.base.network.rest.SyncRequestExecutor;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.stub.server.SdkServer;

import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbstractRequestTest {

    private SdkServer server;
    private InitConfig config;

    @Before
    public void setUp() {
        server = SdkServer.start();
        // Lets the HTTPS connections reach the stub server through its socket factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslSocketFactory());
        ConfigWrapper.getInstance().load(RuntimeEnvironment.getApplication());
        config = InitConfig.newBuilder(RuntimeEnvironment.getApplication())
                .url(AppLogAdapter.getAppLogHost().url).readTimeout(5000).connectTimeout(5000)
                .appId(1001).gameId(2002).campaign("c").packageVersion(3).uuid("dev-1").build();
        server.clearRequests();
    }

    @Test
    public void requestIsSignedAndSuccessReplyIsRead() throws Exception {
        Result<JSONObject> r = SyncRequestExecutor.INSTANCE.execute(new EventRequest(
                config, "GAME_CLIENT", "login", "{}", new String[]{"r1", "A", "s1", "S1"}, new String[2]));
        SdkServer.Recorded req = server.requests("/stats/event").get(0);
        String id = req.header("Ln-Request-Id");
        // The request id is 32 lower-case letters or digits, and the same id comes back as the
        // Result's request id.
        assertTrue(id.matches("[0-9a-z]{32}"));
        assertEquals("MD5", req.header("Api-Sign-Type"));
        // The server accepts only the signature AbstractRequest.getSign makes.
        assertTrue(r.isSucceed());
        assertEquals(0, r.getCode());
        assertEquals(id, r.getRequestId());
        // The reply's data holds the posted event and role id.
        assertEquals("login", r.getResult().getString("event"));
        assertEquals("r1", r.getResult().getString("role_id"));
    }

    @Test
    public void signIsMd5OfSortedParamsRequestIdAndKey() {
        // An anonymous subclass with an unused port, since getSign needs no network.
        AbstractRequest<String> req = new AbstractRequest<String>("https://127.0.0.1:1/x", RequestMethod.POST) {
            @Override
            protected String parseEntity(String resultJson) {
                return resultJson;
            }
        };
        // b is added before a, yet the signed string lists a first, so parameters are sorted by
        // name before the request id and key are appended.
        req.add("b", 2);
        req.add("a", 1);
        // md5("a=1&b=2&xYOUR_SECRET_KEY")
        assertEquals("1effdcc9be6bbed374223db8cbb30f78", req.getSign("x"));
    }

    @Test
    public void wrongSignGives4xxFailure() throws Exception {
        // A constant signature makes the stub reject the request; the 401 surfaces as a failed
        // Result carrying the generic unknown-error message.
        Result<JSONObject> r = SyncRequestExecutor.INSTANCE.execute(new ActivateRequest(config) {
            @Override
            public String getSign(String requestId) {
                return "0";
            }
        });
        assertFalse(r.isSucceed());
        assertEquals(401, r.getCode());
        assertEquals("发生未知异常", r.getMsg());
    }

    @Test
    public void replyWithoutDataIsFailureWithItsCode() throws Exception {
        // A 200 JSON body without data is still a failure, and it takes code, msg and
        // ln_request_id from the body.
        Result<JSONObject> r = new ActivateRequest(config).parseResponse(
                new Headers(200, Map.of("Content-Type", List.of("application/json; charset=utf-8"))),
                "{\"code\":5,\"msg\":\"busy\",\"ln_request_id\":\"q1\"}".getBytes("UTF-8"));
        assertFalse(r.isSucceed());
        assertEquals(5, r.getCode());
        assertEquals("busy", r.getMsg());
        assertEquals("q1", r.getRequestId());
    }

    @Test
    public void serverErrorIsFailureWithHeaderRequestId() throws Exception {
        // With status 502 and an empty body, the code is the HTTP status, the message is the fixed
        // server-error text, and the request id comes from the Ln-Request-Id header.
        Result<JSONObject> r = new ActivateRequest(config).parseResponse(
                new Headers(502, Map.of("Ln-Request-Id", List.of("q2"))), new byte[0]);
        assertFalse(r.isSucceed());
        assertEquals(502, r.getCode());
        assertEquals("服务器开小差啦", r.getMsg());
        assertEquals("q2", r.getRequestId());
    }
}
