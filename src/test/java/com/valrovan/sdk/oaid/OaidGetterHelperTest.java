/*
 * Tests OaidGetterHelper: the first lookup asks LNDeviceInfoSDK for the OAID and stores the answer
 * under "ln_oaid" in the "oaid" preferences. Later lookups, through the callback or the
 * synchronous getOaid, answer from that store.
 */
package com.valrovan.sdk.oaid;

import static com.valrovan.sdk.deviceinfo.LNDeviceInfoSDKTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OaidGetterHelperTest {

    @Test
    public void firstCallAsksTheSdkAndKeepsTheAnswerLaterCallsReadIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LNDeviceInfoSDK.init(app);
        List<String> got = new CopyOnWriteArrayList<>();
        OaidGetterHelper.getOaid(app, got::add);
        // The first answer comes asynchronously, hence the poll.
        await(() -> got.size() == 1);
        assertFalse(got.get(0).isEmpty());
        SharedPreferences prefs = app.getSharedPreferences("oaid", Context.MODE_PRIVATE);
        assertEquals(got.get(0), prefs.getString("ln_oaid", null));

        // Kept values (even an empty one) are answered at once, without asking the SDK.
        prefs.edit().putString("ln_oaid", "").commit();
        OaidGetterHelper.getOaid(app, got::add);
        // got.get(1) is read with no wait, so a stored value is delivered before getOaid returns.
        assertEquals("", got.get(1));
        assertEquals("", OaidGetterHelper.getOaid(app));
    }
}
