/*
 * Drives AppLogAdapter against the stub server over HTTPS and checks the stats requests it posts.
 * These cover activation on onCreate, the event forms that reportMethod builds from each key and
 * JSON payload, the user carried after fusionLogin, and silence after onDestroy or on bad input.
 * setUp repeats the fusion entry's order: it loads the config, sets the host and initialises
 * device info, then clears the request record. tearDown destroys LNAppLogSDK so that every test
 * starts uninitialised.
 */
package com.valrovan.sdk.common.applog.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.applog.LNAppLogSDK;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;
import com.valrovan.stub.server.SdkServer;

import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLogAdapterTest {

    private SdkServer server;
    private Activity activity;
    /**
     * JUnit builds a new test instance, and so a new adapter, for each test.
     */
    private final AppLogAdapter adapter = new AppLogAdapter();

    @Before
    public void setUp() {
        server = SdkServer.start();
        // Installs the stub server's socket factory as the default, so the SDK's HTTPS connections
        // reach the stub.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslSocketFactory());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // What the fusion entry does before it creates the assist platforms.
        ConfigWrapper.getInstance().load(activity);
        FusionSdkContext.host = ConfigWrapper.getInstance().get("ln_fusion_host", "");
        LNDeviceInfoSDK.init(activity);
        // Clears whatever the setup steps sent, so the counts below start at zero.
        server.clearRequests();
    }

    @After
    public void tearDown() {
        LNAppLogSDK.destroy();
    }

    /**
     * Only stats paths are counted; any other traffic to the server is ignored.
     */
    private List<SdkServer.Recorded> stats() {
        return server.requests().stream().filter(r -> r.path.startsWith("/stats/")).toList();
    }

    /** Waits until the server has n stats requests and returns the form params of each. */
    private List<Map<String, String>> await(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to 10 s and then demands exactly n, so a surplus request that
        // has already arrived also fails the test.
        while (stats().size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(n, stats().size());
        return stats().stream().map(r -> r.form).toList();
    }

    @Test
    public void onCreatePostsActivation() throws Exception {
        adapter.onCreate(activity);
        // The values come from the test channel.properties (app 1001, game 2002, campaign_t1,
        // version 3), and uuid must match the device-info id.
        Map<String, String> p = await(1).get(0);
        assertEquals("/stats/activate", stats().get(0).path);
        assertEquals("1001", p.get("app_id"));
        assertEquals("2002", p.get("game_id"));
        assertEquals("campaign_t1", p.get("campaign"));
        assertEquals("3", p.get("package_version"));
        assertEquals(LNDeviceInfoSDK.deviceUniqueId(), p.get("uuid"));
    }

    @Test
    public void withoutChannelPropertiesInitIsSkippedAndActivateRuns() {
        // Its assets are the system ones, so channel.properties cannot be found and init is
        // skipped; activate then only logs and posts nothing.
        Activity bare = new Activity() {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        adapter.onCreate(bare);
        assertTrue(ShadowLog.getLogsForTag("LNAppLogSDK").stream()
                .anyMatch(l -> l.msg.startsWith("activate: not initialized")));
        assertEquals(0, stats().size());
    }

    @Test
    public void roleEventTakesRoleFromLastEntryAndPostsEachEntry() throws Exception {
        adapter.onCreate(activity);
        adapter.reportMethod(activity, "clientEvent", "{\"event\":\"create_role\",\"data\":["
                + "{\"role_id\":\"r1\",\"role_name\":\"A\",\"server_id\":\"s1\",\"server_name\":\"S1\"},"
                + "{\"role_id\":\"r2\",\"role_name\":\"B\",\"server_id\":\"s2\",\"server_name\":\"S2\"}]}");
        // Three requests arrive: activation, then one for each data entry.
        List<Map<String, String>> p = await(3);
        // Every entry carries the role and server of the last entry, r2 and S2, while its own data
        // keeps its own role_id: request 1 holds r1 and request 2 holds r2.
        for (int i = 1; i <= 2; i++) {
            assertEquals("create_role", p.get(i).get("event"));
            assertEquals("r2", p.get(i).get("role_id"));
            assertEquals("S2", p.get(i).get("server_name"));
            assertTrue(p.get(i).get("data").contains("\"role_id\":\"r" + i + "\""));
        }
    }

    @Test
    public void otherEventPostsItsData() throws Exception {
        adapter.onCreate(activity);
        adapter.reportMethod(activity, "clientEvent", "{\"event\":\"open_shop\",\"data\":{\"tab\":2}}");
        // Request 0 is activation; the object under data is posted as its JSON text, with
        // GAME_CLIENT as reporter.
        Map<String, String> p = await(2).get(1);
        assertEquals("open_shop", p.get("event"));
        assertEquals("{\"tab\":2}", p.get("data"));
        assertEquals("GAME_CLIENT", p.get("reporter"));
    }

    @Test
    public void fusionLoginMakesLaterReportsCarryTheUser() throws Exception {
        adapter.onCreate(activity);
        // fusionLogin posts nothing itself: the two requests are activation and the later event,
        // which carries u7 and f7.
        adapter.reportMethod(activity, "fusionLogin", "{\"ln_uid\":\"u7\",\"fu_uid\":\"f7\"}");
        adapter.reportMethod(activity, "clientEvent", "{\"event\":\"open_shop\"}");
        Map<String, String> p = await(2).get(1);
        assertEquals("u7", p.get("ln_uid"));
        assertEquals("f7", p.get("fu_uid"));
    }

    @Test
    public void otherKeyIsAnEventWithTheRawParams() throws Exception {
        adapter.onCreate(activity);
        // A key that is neither clientEvent nor fusionLogin becomes the event name, with the whole
        // params string as data.
        adapter.reportMethod(activity, "share", "{\"to\":\"wx\"}");
        Map<String, String> p = await(2).get(1);
        assertEquals("share", p.get("event"));
        assertEquals("{\"to\":\"wx\"}", p.get("data"));
    }

    @Test
    public void badJsonSendsNothing() throws Exception {
        adapter.onCreate(activity);
        adapter.reportMethod(activity, "clientEvent", "{bad");
        adapter.reportMethod(activity, "marker", null);
        // Exactly two requests arrive, activation and marker, so the malformed JSON sent nothing;
        // null params are posted as "{}".
        List<Map<String, String>> p = await(2);
        assertEquals("marker", p.get(1).get("event"));
        assertEquals("{}", p.get(1).get("data"));
    }

    @Test
    public void nothingIsSentAfterOnDestroy() throws Exception {
        adapter.onCreate(activity);
        await(1);
        adapter.onDestroy(activity);
        adapter.reportMethod(activity, "share", "{}");
        // Gives a stray post 300 ms to arrive before checking that only activation was sent.
        Thread.sleep(300);
        assertEquals(1, stats().size());
    }
}
