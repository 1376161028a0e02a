/*
 * Drives OnlineTimeTask with a 2 second interval and a callback that records each reported count.
 * start reports 1 at once, and each interval spent in the foreground reports again. pause stops
 * the reports and resume restarts them. exit ends the task and leaves this test's upload listener
 * unregistered.
 */
package com.valrovan.sdk.logic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.valrovan.sdk.TestSupport;
import com.valrovan.sdk.dto.UploadOnlineResponse;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineTimeTaskTest {

    @Test
    public void reportsOneAtStartThenEachForegroundIntervalUntilExit() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Long> times = new CopyOnWriteArrayList<>();
        TestSupport.Events<UploadOnlineResponse> uploads = new TestSupport.Events<>();
        OnlineTimeManager.getInstance().addListener(uploads);
        assertTrue(OnlineTimeTask.start(activity, 2, times::add));
        assertEquals(Arrays.asList(1L), times);
        assertTrue(TestSupport.await(() -> times.size() == 2));
        // Paused for longer than one interval; the idled looper must still deliver no third
        // report.
        OnlineTimeTask.pause();
        Thread.sleep(2500);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(1L, 2L), times);
        OnlineTimeTask.resume();
        assertTrue(TestSupport.await(() -> times.size() == 3));
        // The first report after resume repeats 2, so the paused time added nothing to the count.
        assertEquals(2L, (long) times.get(2));
        assertTrue(OnlineTimeTask.isRunning());
        OnlineTimeTask.exit();
        assertFalse(OnlineTimeTask.isRunning());
        // removeListener returns false, showing exit had already taken the listener off the
        // manager.
        assertFalse(OnlineTimeManager.getInstance().removeListener(uploads));
    }
}
