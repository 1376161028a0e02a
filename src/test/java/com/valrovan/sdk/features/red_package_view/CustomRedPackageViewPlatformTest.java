/*
 * Tests CustomRedPackageViewPlatform: invoking "customRedPackageView" posts the game's parameters,
 * signed, to the rebate gateway on the local SdkServer, and the JSON reply goes back to the game
 * as a UnityPlayer message to SdkAgent. Any other method name sends nothing.
 */
package com.valrovan.sdk.features.red_package_view;

import static org.junit.Assert.*;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.valrovan.sdk.TestSupport;
import com.valrovan.stub.server.SdkServer;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomRedPackageViewPlatformTest {

    /**
     * The same string is sent as the info parameter and forms part of the signed text.
     */
    private static final String PARAMS = "{\"method\":\"getRebate\",\"data\":{\"day\":3}}";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SdkServer server = TestSupport.fusion(activity);
    private final CustomRedPackageViewPlatform platform = new CustomRedPackageViewPlatform();
    /**
     * Messages already sent when the test object is built are counted, so each test looks only at
     * messages after that index.
     */
    private final int sent = UnityPlayer.sentMessages().size();

    /** Invokes the method and returns what the game got, as JSON. */
    private JSONObject invoke() throws Exception {
        // The SDK is initialised first because the request carries the access token init stored,
        // tk1 in these tests.
        TestSupport.init();
        platform.invokeMethod(activity, "customRedPackageView", PARAMS);
        assertTrue(TestSupport.await(() -> UnityPlayer.sentMessages().size() > sent));
        String[] message = UnityPlayer.sentMessages().get(sent);
        // message[0] is the target object, message[1] the method name and message[2] the JSON
        // payload.
        assertEquals("SdkAgent customRedPackageView", message[0] + " " + message[1]);
        return new JSONObject(message[2]);
    }

    @Test
    public void postsSignedGatewayRequestAndHandsTheReplyToTheGame() throws Exception {
        JSONObject reply = invoke();
        assertEquals("0 getRebate 3", reply.getInt("ret") + " " + reply.getString("method") + " "
                + reply.getJSONObject("data").getInt("day"));
        SdkServer.Recorded req = server.requests("/sdk/youyanRebate/gateway").get(0);
        assertEquals("tk1", req.param("access_token"));
        assertEquals(PARAMS, req.param("info"));
        // The sign is the lowercase hex MD5 of access_token then info as key=value pairs joined by
        // "&", followed by "&" and the app key.
        String signed = "access_token=tk1&info=" + PARAMS + "&test_app_key_1001";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
        // %032x keeps leading zeros, so the digest always has 32 hex digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), req.param("sign"));
    }

    @Test
    public void serverDownSendsTheErrorObject() throws Exception {
        server.stop();
        JSONObject reply = invoke();
        // With the server down the game still gets a reply: ret -100, the original method and an
        // empty data object.
        assertEquals("-100 getRebate {}", reply.getInt("ret") + " " + reply.getString("method") + " " + reply.getString("data"));
    }

    @Test
    public void otherMethodsGoToTheDefault() throws Exception {
        platform.invokeMethod(activity, "other", PARAMS);
        // Nothing is expected to happen, so the test waits a fixed time before checking that no
        // request or message appeared.
        Thread.sleep(300);
        assertTrue(server.requests("/sdk/youyanRebate/gateway").isEmpty());
        assertEquals(sent, UnityPlayer.sentMessages().size());
    }
}
