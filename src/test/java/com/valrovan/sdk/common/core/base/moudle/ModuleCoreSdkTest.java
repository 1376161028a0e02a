/*
 * Tests both roles of ModuleCoreSdk. As a module registry, it finds providers through the service
 * listing, registers them by module name, and forwards lifecycle calls and invoke to them. As an
 * event bus, it calls annotated subscriber methods by parameter type, either on the publishing
 * thread by default or on the main looper for ThreadMode.MAIN. Each test calls initialize with the
 * application before getInstance.
 */
package com.valrovan.sdk.common.core.base.moudle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valrovan.sdk.common.core.base.eventbus.Subscribe;
import com.valrovan.sdk.common.core.base.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModuleCoreSdkTest {

    /** A module type of the test; its provider is listed in src/test/resources/META-INF/services. */
    public interface ProbeModule extends IModule {
    }

    /**
     * Records each call the SDK forwards, in order, so the test can check that they arrive
     * unchanged.
     */
    public static class Probe implements ProbeModule {
        final List<String> calls = new ArrayList<>();

        @Override
        public String getModuleName() {
            return "probe";
        }

        @Override
        public void init() {
            calls.add("init");
        }

        @Override
        public void onCreate(Activity activity) {
            calls.add("onCreate");
        }

        @Override
        public void onPause() {
            calls.add("onPause");
        }

        @Override
        public void invoke(Object... objects) {
            calls.add("invoke " + Arrays.toString(objects));
        }
    }

    /**
     * A subscriber with annotated methods for Object, String and Integer plus one unannotated
     * method; a String event should reach only onAny and onText.
     */
    public static class Listener {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void onAny(Object event) {
            got.add("any " + event + " on " + Thread.currentThread().getName());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onText(String event) {
            got.add("main " + event + " " + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Subscribe
        public void onNumber(Integer event) {
            got.add("number " + event);
        }

        public void notSubscribed(String event) {
            got.add("plain " + event);
        }
    }

    @Test
    public void providersAreFoundRegisteredByNameAndDriven() {
        ModuleCoreSdk.initialize(RuntimeEnvironment.getApplication());
        ModuleCoreSdk<ProbeModule> sdk = ModuleCoreSdk.getInstance(ProbeModule.class);
        Probe probe = sdk.getModule(Probe.class);

        sdk.init();
        sdk.onCreate(Robolectric.buildActivity(Activity.class).create().get());
        sdk.onPause();
        sdk.invoke("a", 1);
        assertEquals(Arrays.asList("init", "onCreate", "onPause", "invoke [a, 1]"), probe.calls);
        // Lookup by the module interface returns the same instance as lookup by the concrete
        // class.
        assertSame(probe, sdk.getModule(ProbeModule.class));

        // Removal goes by the name that getModuleName returns.
        sdk.unregisterModule("probe");
        assertNull(sdk.getModule(Probe.class));
    }

    @Test
    public void eventsReachMatchingMethodsMainOnMainLooperAndStopAfterUnsubscribe() throws Exception {
        ModuleCoreSdk.initialize(RuntimeEnvironment.getApplication());
        ModuleCoreSdk<ProbeModule> sdk = ModuleCoreSdk.getInstance(ProbeModule.class);
        Listener listener = new Listener();
        sdk.subscribe(listener);

        // The default mode runs onAny on the worker during publish, while the MAIN delivery waits
        // in the main looper's queue until the looper idles.
        publishFromWorker(sdk, "hi");
        assertEquals(Arrays.asList("any hi on worker"), listener.got);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("any hi on worker", "main hi true"), listener.got);

        // A MAIN delivery still queued when the subscriber leaves is dropped.
        publishFromWorker(sdk, "late");
        // Unsubscribing while "late" is still queued drops its MAIN delivery, and "after" reaches
        // no method at all.
        sdk.unsubscribe(listener);
        sdk.publishEvent("after");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("any hi on worker", "main hi true", "any late on worker"), listener.got);
    }

    private static void publishFromWorker(ModuleCoreSdk<?> sdk, Object event) throws InterruptedException {
        // Joining the worker guarantees its default-mode deliveries have finished before the test
        // reads the list.
        Thread worker = new Thread(() -> sdk.publishEvent(event), "worker");
        worker.start();
        worker.join();
    }
}
