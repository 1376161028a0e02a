/*
 * Checks two parts of Constant after TestSupport.fusion has loaded the fusion settings: the
 * Message fields are filled from string resources, and the Api host lists change with
 * FusionSdkContext.host.
 */
package com.valrovan.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valrovan.sdk.TestSupport;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstantTest {

    @Test
    public void messagesComeFromTheStringResources() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.fusion(app); // calls Constant.Message.init()
        // The resource is looked up by name at run time, so the check does not depend on generated
        // ids.
        int id = app.getResources().getIdentifier("lnsdk_http_tips_retry", "string", app.getPackageName());
        assertEquals(app.getString(id), Constant.Message.HTTP_TIPS_RETRY);
        // Reflection over every public field catches any message left null after init.
        for (Field f : Constant.Message.class.getFields()) {
            assertNotNull(f.getName(), f.get(null));
        }
    }

    @Test
    public void hostListsFollowTheHostKeyAndTheDomainSetting() {
        TestSupport.fusion(RuntimeEnvironment.getApplication());
        // The host in the test channel.properties gives a single plain-HTTP entry pointing at the
        // stub server.
        assertEquals("http://127.0.0.1:18086", Constant.Api.getHosts().get(0).url);
        assertEquals(1, Constant.Api.getHosts().size());
        // The key "cn" switches to a list of four entries, the first of which is the stub over
        // HTTPS.
        FusionSdkContext.host = "cn";
        assertEquals(4, Constant.Api.getHosts().size());
        assertEquals("https://127.0.0.1:18086", Constant.Api.getHosts().get(0).url);
        assertEquals("apisdk2.gameco.example", Constant.Api.getHosts().get(1).lnHost);
        // The fallbacks of the live lists stay on HTTPS.
        for (HostList.Host host : Constant.Api.getHosts()) {
            assertTrue(host.url, host.url.startsWith("https://"));
        }
        for (HostList.Host host : Constant.Api.getProtocolHosts()) {
            assertTrue(host.url, host.url.startsWith("https://"));
        }
        // An unrecognised key falls back to the list from HostList.getDefault().
        FusionSdkContext.host = "elsewhere";
        assertEquals(HostList.getDefault(), Constant.Api.getHosts());
    }
}
