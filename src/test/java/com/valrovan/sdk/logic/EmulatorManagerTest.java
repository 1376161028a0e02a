/*
 * Checks that EmulatorManager.reportDeviceInfo posts once to the emulator check endpoint on the
 * local SdkServer, with a device_info parameter that parses as a non-empty JSON object. No
 * TestSupport.init call is made, yet the request is still sent.
 */
package com.valrovan.sdk.logic;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valrovan.sdk.TestSupport;
import com.valrovan.stub.server.SdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmulatorManagerTest {

    @Test
    public void postsTheDeviceInfoJson() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkServer server = TestSupport.fusion(app);
        EmulatorManager.getInstance().reportDeviceInfo(app);
        // The post is asynchronous, so the test polls until the request is recorded.
        assertTrue(TestSupport.await(() -> server.requests("/sdk/app/checkDeviceIsEmulator").size() == 1));
        SdkServer.Recorded req = server.requests("/sdk/app/checkDeviceIsEmulator").get(0);
        assertTrue(new JSONObject(req.param("device_info")).length() > 0);
    }
}
