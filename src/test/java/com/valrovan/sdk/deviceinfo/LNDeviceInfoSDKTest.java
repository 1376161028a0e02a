/*
 * Tests how OAID lookups from the default source are shared and retried. The tests run the main
 * looper while waiting for callbacks. The helper's private attempt counter, read by reflection,
 * shows how many fetches ran. An empty answer lets a later request fetch again, while "NA" is
 * retried for up to three fetches in all before "" is kept.
 */
package com.valrovan.sdk.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.valrovan.sdk.deviceinfo.manager.OaidByDuHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** OAID through Shuzilm, the default source (no LN_DEVICE_INFO_OAID_TYPE meta-data). */
@RunWith(RobolectricTestRunner.class)
public class LNDeviceInfoSDKTest {

    /** Runs the main looper (and its clock) until done, at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Each pass fails once 10 s have gone; otherwise it advances the looper clock by 100 ms
        // and sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static int fetches(OaidByDuHelper helper) throws Exception {
        // mFetchAttemptCount is private, so it is read by reflection.
        Field f = OaidByDuHelper.class.getDeclaredField("mFetchAttemptCount");
        f.setAccessible(true);
        return f.getInt(helper);
    }

    @Test
    public void oaidComesFromShuzilmAndWaitingRequestsShareOneFetch() throws Exception {
        LNDeviceInfoSDK.init(RuntimeEnvironment.getApplication());
        List<String> got = new CopyOnWriteArrayList<>();
        // Both requests are made before any answer arrives: they get the same non-empty OAID, the
        // synchronous getter returns it too, and the singleton fetched only once.
        LNDeviceInfoSDK.oaid(got::add);
        LNDeviceInfoSDK.oaid(got::add);
        await(() -> got.size() == 2);

        assertFalse(got.get(0).isEmpty());
        assertEquals(got.get(0), got.get(1));
        assertEquals(got.get(0), LNDeviceInfoSDK.oaid());
        assertEquals(1, fetches(OaidByDuHelper.getInstance()));
    }

    @Test
    public void aRequestAfterOneThatEndedEmptyFetchesAgain() throws Exception {
        OaidByDuHelper helper = new OaidByDuHelper();
        // As after a first fetch that answered "": attempt 1 is used and nothing is kept.
        Field f = OaidByDuHelper.class.getDeclaredField("mFetchAttemptCount");
        f.setAccessible(true);
        // A helper at count 1 with no kept value, so the new request must start fetch 2.
        f.setInt(helper, 1);
        List<String> got = new CopyOnWriteArrayList<>();
        helper.oaid(RuntimeEnvironment.getApplication(), got::add);
        await(() -> got.size() == 1);
        assertFalse(got.get(0).isEmpty());
        assertEquals(2, fetches(helper));
    }

    @Test
    public void naIsFetchedAgainUpToThreeFetchesThenEmptyIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OaidByDuHelper helper = new OaidByDuHelper();
        // Only the next attempt answers NA, so the retry succeeds, both waiting requests get its
        // value, and two fetches run.
        helper.enableMockNaForNextAttempt();
        List<String> got = new CopyOnWriteArrayList<>();
        helper.oaid(app, got::add);
        helper.oaid(app, got::add);
        await(() -> got.size() == 2);
        assertFalse(got.get(0).isEmpty());
        assertEquals(got.get(0), got.get(1));
        assertEquals(2, fetches(helper));

        // A device without an OAID service answers "NA" every time.
        ShadowBuild.setManufacturer("");
        OaidByDuHelper naHelper = new OaidByDuHelper();
        got.clear();
        // After three NA fetches the request ends with "", which is kept: oaidSync returns it
        // without a fourth fetch.
        naHelper.oaid(app, got::add);
        await(() -> got.size() == 1);
        assertEquals("", got.get(0));
        assertEquals(3, fetches(naHelper));
        assertEquals("", naHelper.oaidSync(app));
        assertEquals(3, fetches(naHelper));
    }
}
