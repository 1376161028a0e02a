/*
 * Tests the OnlineTimeManager singleton's upload of online time to the local SdkServer and the
 * events it gives its listeners. Because the manager is shared between tests, setUp adds this
 * test's Events listener and tearDown clears every listener, so events do not reach later tests. A
 * call made while an upload is in flight is dropped, not queued.
 */
package com.valrovan.sdk.logic;

import static org.junit.Assert.*;

import android.app.Application;

import com.valrovan.sdk.TestSupport;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.stub.server.SdkServer;

import java.util.Arrays;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnlineTimeManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkServer server = TestSupport.fusion(app);
    private final OnlineTimeManager manager = OnlineTimeManager.getInstance();
    private final TestSupport.Events<UploadOnlineResponse> events = new TestSupport.Events<>();

    @Before
    public void setUp() {
        manager.addListener(events);
    }

    @After
    public void tearDown() {
        manager.clearListeners();
    }

    @Test
    public void uploadsAndDropsACallMadeWhileOneIsInFlight() {
        TestSupport.init();
        manager.upload(app, "r1", "s1", "uc", 5);
        // Made while the first upload is still in flight, so it is dropped: one request and one
        // start/complete pair result.
        manager.upload(app, "r2", "s1", "uc", 6);
        assertTrue(TestSupport.await(() -> events.events.contains("complete")));
        assertEquals(Arrays.asList("start", "complete"), events.events);
        assertEquals(1, server.requests("/sdk/user/online").size());
        SdkServer.Recorded req = server.requests("/sdk/user/online").get(0);
        // The type parameter is 4 for these uploads, and the access token is the one init stored.
        assertEquals("r1 s1 uc 5 4 tk1", req.param("role_id") + " " + req.param("server_id") + " " + req.param("channel")
                + " " + req.param("online_time") + " " + req.param("type") + " " + req.param("access_token"));
    }

    @Test
    public void sendsNothingBeforeInit() throws Exception {
        // Before init the upload is ignored and no listener is called.
        manager.upload(app, "r1", "s1", "uc", 5);
        Thread.sleep(300);
        assertTrue(server.requests("/sdk/user/online").isEmpty());
        assertTrue(events.events.isEmpty());
    }

    @Test
    public void serverDownReachesTheListenersAndFreesTheNextUpload() {
        TestSupport.init();
        server.stop();
        manager.upload(app, "r1", "s1", "uc", 5);
        assertTrue(TestSupport.await(() -> events.events.size() == 2));
        assertEquals(Arrays.asList("start", "error -100"), events.events);
        // The failure clears the in-flight flag, so the next upload will not be dropped.
        assertFalse(manager.isUploading());
    }
}
