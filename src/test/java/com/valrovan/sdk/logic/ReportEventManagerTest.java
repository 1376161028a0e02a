/*
 * Checks that ReportEventManager.reportEventLog posts an event to the local SdkServer once an OAID
 * is available, with that OAID and every event argument as request parameters.
 * LNDeviceInfoSDK.init runs first so an OAID can be obtained.
 */
package com.valrovan.sdk.logic;

import static org.junit.Assert.*;

import android.app.Application;

import com.valrovan.sdk.TestSupport;
import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.stub.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportEventManagerTest {

    @Test
    public void postsTheEventOnceTheOaidIsKnown() {
        Application app = RuntimeEnvironment.getApplication();
        SdkServer server = TestSupport.fusion(app);
        LNDeviceInfoSDK.init(app);
        // Arguments in order: order id, money, virtual order id, virtual money, upload flag, event
        // type and extra, as the parameter mapping below shows.
        ReportEventManager.getInstance().reportEventLog(app, "cp-9", 600, "v-1", 60, "1", 3, "adv");
        assertTrue(TestSupport.await(() -> server.requests("/api/stat/event").size() == 1));
        SdkServer.Recorded req = server.requests("/api/stat/event").get(0);
        // Sent with the OAID the device info SDK handed over, which is now cached.
        assertEquals(new PreferencesHelper(app, "oaid").getString("ln_oaid", null), req.param("oaid"));
        // appid and campaign_id are not arguments of the call; they come from the configuration
        // TestSupport.fusion set up.
        assertEquals("1001 campaign_t1 3 600 cp-9 60 v-1 1 adv", String.join(" ", req.param("appid"), req.param("campaign_id"),
                req.param("event_type"), req.param("money"), req.param("order_id"), req.param("virtually_money"),
                req.param("virtually_order_id"), req.param("is_judge_upload_by_zhi_tou"), req.param("adv_ext")));
    }
}
