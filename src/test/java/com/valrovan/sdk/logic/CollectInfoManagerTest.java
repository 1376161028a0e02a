/*
 * Tests CollectInfoManager against the local SdkServer. Bug reports are saved to the
 * "fusion_error_log" preferences and uploaded one request each, and role data is posted to the
 * role collect endpoint. Nothing is stored or sent before the SDK is initialised. The collect
 * helper builds a GameRoleBean from only a type and a level.
 */
package com.valrovan.sdk.logic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.valrovan.sdk.TestSupport;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.stub.server.SdkServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectInfoManagerTest {

    private static final String ROLE = "/sdk/role/collect";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkServer server = TestSupport.fusion(app);
    private final CollectInfoManager manager = CollectInfoManager.getInstance();
    private final TestSupport.Events<BaseResponse> events = new TestSupport.Events<>();

    private void collect(String type, String level, TestSupport.Events<BaseResponse> listener) {
        GameRoleBean role = new GameRoleBean();
        role.setType(type);
        role.setLevel(level);
        // Empty strings fill the two extra arguments; listener may be null for calls whose outcome
        // the test does not follow.
        manager.collectGameRoleInfo(app, role, "", "", listener);
    }

    @Test
    public void storesBugsAfterInitOnlyAndRemovesEachOnceUploaded() {
        PreferencesHelper store = new PreferencesHelper(app, "fusion_error_log");
        // A bug saved before init is dropped, so the store stays empty.
        manager.saveBugInfo(app, "early", "100", "wifi");
        assertTrue(store.getAll().isEmpty());
        TestSupport.init();
        manager.saveBugInfo(app, "crash a", "101", "wifi");
        manager.saveBugInfo(app, "crash b", "102", "4g");
        // An entry with a null network type is still stored and uploaded.
        manager.saveBugInfo(app, "crash c", "103", null);
        manager.uploadBugInfo(app);
        // Each uploaded entry is removed from the store, so an empty store means all three went
        // out.
        assertTrue(TestSupport.await(() -> store.getAll().isEmpty()));
        List<SdkServer.Recorded> bugs = server.requests("/sdk/report/bug");
        assertEquals(3, bugs.size());
        assertTrue(bugs.get(0).param("error_info").startsWith("crash"));
    }

    @Test
    public void rolesGoAtOnceButOnlyTheLastLevelUpGoesAfterTheInterval() throws Exception {
        TestSupport.init();
        // Type "1" is sent at once and reports its completion to events.
        collect("1", "1", events);
        assertTrue(TestSupport.await(() -> events.events.contains("complete")));
        // Two type "2" calls within the interval: neither is sent at once.
        collect("2", "5", null);
        collect("2", "6", null);
        Thread.sleep(200);
        // Only the first role request has reached the server so far.
        assertEquals(1, server.requests(ROLE).size());
        // Advancing the main looper by one second lets the delayed level-up send run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(TestSupport.await(() -> server.requests(ROLE).size() == 2));
        Thread.sleep(200);
        // The extra wait shows the level 5 call was replaced, not queued behind level 6.
        assertEquals(2, server.requests(ROLE).size());
        assertEquals("6", server.requests(ROLE).get(1).param("level"));
    }

    @Test
    public void roleBeforeInitGivesMinus104() {
        collect("1", "1", events);
        // The listener gets only an error with code -104, with no start event.
        assertEquals(Arrays.asList("error -104"), events.events);
        assertTrue(server.requests(ROLE).isEmpty());
    }
}
