/*
 * End-to-end tests of ValroVanFusionSdk as the game calls it: init, login, logout, exit, role
 * data, payment, invoke and report, and lifecycle, against the local SdkServer and the UCGameSdk
 * channel SDK. Every callback from the init, charge, login and logout listeners is recorded as a
 * string in got, and tests wait for a string with a given prefix to appear there. setUp builds an
 * activity, takes the server from TestSupport.fusion, points HTTPS at the server's socket factory
 * and calls onCreate. tearDown stops the online time task, waits for any upload to end and starts
 * the server again. Login before init fails with -107.
 */
package com.valrovan.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.uc.gamesdk.UCGameSdk;

import com.unity3d.player.UnityPlayer;
import com.valrovan.sdk.TestSupport;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.logic.OnlineTimeManager;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.platform.UCPlatform;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.stub.server.FusionRoutes;
import com.valrovan.stub.server.SdkServer;

import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The fusion entry as the game calls it, against the stand-in server and the UC stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ValroVanFusionSdkTest {

    /**
     * Copy-on-write, since callbacks may arrive on other threads while the test thread reads the
     * list.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    private final CallbackHandler.OnInitListener initListener = new CallbackHandler.OnInitListener() {
        public void onSuccess() {
            got.add("init ok");
        }

        public void onFailure(int code, String msg) {
            got.add("init failed " + code);
        }
    };
    /**
     * Only payment failures are recorded; a successful pay shows up through the cashier event
     * receiver instead.
     */
    private final CallbackHandler.OnChargeListener payListener = (code, msg) -> got.add("pay failed " + code);
    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = TestSupport.fusion(activity);
        // HttpsURLConnection instances made after this use the server's SSL socket factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslSocketFactory());
        CallbackHandler.setOnLoginListener(new CallbackHandler.OnLoginListener() {
            public void onLoginSuccess(String lnUid, String fuUid, String token) {
                got.add("user " + lnUid + " " + fuUid + " " + token);
            }

            public void onLoginFailure(int code, String msg) {
                got.add("login failed " + code);
            }
        });
        CallbackHandler.setOnLogoutListener(() -> got.add("logout"));
        ValroVanFusionSdk.onCreate(activity);
    }

    @After
    public void tearDown() {
        // The task is static, so it is stopped here or it would keep reporting into the next test.
        OnlineTimeTask.exit();
        // An upload still in flight would make OnlineTimeManager drop the next test's first one.
        TestSupport.await(() -> !OnlineTimeManager.getInstance().isUploading());
        // Tests that stop the server rely on this to bring it back.
        SdkServer.start();
    }

    private void await(String event) {
        // Matches by prefix, so codes and ids after the event name need not be known; the failure
        // message lists everything received.
        assertTrue(got + " lacks " + event, TestSupport.await(() -> got.stream().anyMatch(s -> s.startsWith(event))));
    }

    private SdkServer.Recorded request(String path) {
        // Polls until the path has a recorded request, then returns the first one.
        assertTrue("no " + path, TestSupport.await(() -> !server.requests(path).isEmpty()));
        return server.requests(path).get(0);
    }

    private void init() {
        ValroVanFusionSdk.init(activity, initListener);
        await("init ok");
    }

    /** Logs in through UC and returns {ln_uid, fu_uid, token}. */
    private String[] login() {
        // Earlier "user " entries are removed so the one returned belongs to this login.
        got.removeIf(s -> s.startsWith("user "));
        ValroVanFusionSdk.login(activity);
        await("user ");
        // substring(5) drops the five-character "user " prefix, leaving the three space-separated
        // values.
        return got.stream().filter(s -> s.startsWith("user ")).findFirst().get().substring(5).split(" ");
    }

    @Test
    public void onCreateAndInitStartTheChannelAndAssistPlatforms() {
        init();
        assertTrue(FusionSdkContext.isInitSucc());
        assertEquals("1001", request(Constant.Api.INIT).param("appid"));
        // request fails the test if the path never gets a request, so these two calls check that
        // activation and the emulator check were sent.
        request("/stats/activate");
        request(Constant.Api.CHECK_EMULATOR);
    }

    @Test
    public void initFailsWhenTheServerIsDownOrRefuses() {
        server.stop();
        ValroVanFusionSdk.init(activity, initListener);
        // With the server down, init reports failure; the code is not checked here.
        await("init failed");
        SdkServer.start();
        // The server now answers, but with ret 40001, and the listener receives that code.
        server.route(Constant.Api.INIT, req -> new SdkServer.Reply(200, "{\"ret\":40001,\"msg\":\"unknown app\"}"));
        try {
            ValroVanFusionSdk.init(activity, initListener);
            await("init failed 40001");
        } finally {
            // The default routes are registered again even if the wait fails, so the overridden
            // init route does not linger.
            FusionRoutes.register(server);
        }
        assertFalse(got.contains("init ok"));
    }

    @Test
    public void loginTurnsTheUcSessionIntoTheFusionUser() {
        init();
        String[] user = login();
        // The session from the channel login is passed to the fusion login as sid.
        assertTrue(request(Constant.Api.LOGIN).param("sid").startsWith("654321-"));
        assertEquals(3, user.length);
        // A successful login starts the online time task, whose first upload reports 1.
        assertTrue(OnlineTimeTask.isRunning());
        assertEquals("1", request(Constant.Api.ONLINE_UPLOAD).param("online_time"));
        // AppLogAdapter got "fusionLogin": its later reports carry the user.
        ValroVanFusionSdk.reportMethod(activity, "clientEvent", "{\"event\":\"open_shop\"}");
        assertEquals(user[0], request("/stats/event").param("ln_uid"));
        assertEquals(user[1], request("/stats/event").param("fu_uid"));
    }

    @Test
    public void loginBeforeUcInitFails() {
        ValroVanFusionSdk.login(activity);
        // Login without init fails at once with -107, and nothing else is recorded.
        assertEquals(List.of("login failed -107"), got);
    }

    @Test
    public void logoutAndAccountSwitchReachTheGameAndStopOnlineTime() {
        init();
        login();
        ValroVanFusionSdk.logout(activity);
        await("logout");
        assertFalse(OnlineTimeTask.isRunning());
        login();
        // An account switch from the channel side yields a second logout and also stops the task.
        UCGameSdk.defaultSdk().switchAccount();
        assertTrue(TestSupport.await(() -> got.stream().filter("logout"::equals).count() == 2));
        assertFalse(OnlineTimeTask.isRunning());
    }

    /**
     * Confirming UC's exit dialog tells the game, finishes the activity and calls System.exit(0).
     * A SecurityManager (still allowed on Java 17) refuses that exit so the test JVM lives on.
     */
    @Test
    public void exitConfirmedTellsTheGameAndEndsTheProcess() {
        init();
        confirmExit();
    }

    /**
     * Used by two tests: opens the exit dialog, confirms it while a SecurityManager blocks the
     * exit, then checks status 0, the game's exit callback and the finishing activity.
     */
    @SuppressWarnings("removal")
    private void confirmExit() {
        ValroVanFusionSdk.exit(activity, () -> got.add("exit"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // An array so the anonymous SecurityManager can record the status; -1 means exit was never
        // reached.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only the exit is refused.
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("exit " + s);
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The exit happens when the main looper is idled, and the SecurityException surfaces
            // from that idle call.
            assertThrows(RuntimeException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        } finally {
            // Removed in finally so a failed assertion cannot leave exits blocked for later tests.
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
        assertTrue(got.contains("exit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void roleDataGoesToUcAndTheFusionServer() {
        init();
        GameRoleBean role = new GameRoleBean();
        role.setRoleid("r7");
        role.setRolename("Hero");
        role.setLevel("30");
        role.setRoleCreateTime("1700000000");
        role.setServer_id("s1");
        role.setServer_name("One");
        role.setType("1");
        ValroVanFusionSdk.setRoleData(activity, role);
        // The channel SDK logs the role it receives under the "UCGameSdk" tag, and these fields
        // show which role values reached it.
        assertTrue(ShadowLog.getLogsForTag("UCGameSdk").stream().anyMatch(l -> l.msg.contains("roleId=r7")
                && l.msg.contains("roleLevel=30") && l.msg.contains("roleCTime=1700000000") && l.msg.contains("zoneId=s1")));
        assertEquals("r7", request(Constant.Api.COLLECT_ROLE).param("role_id"));
    }

    @Test
    public void payPostsTheOrderAndUcPaysItsConfig() throws Exception {
        init();
        SDKEventReceiver cashier = new SDKEventReceiver() {
            // The receiver subscribes to event 8 and records the order's cp order id and amount,
            // which must match order().
            @Subscribe(event = 8)
            private void onUnpaid(OrderInfo order) {
                got.add("unpaid " + order.getCpOrderId() + " " + order.getOrderAmount());
            }
        };
        UCGameSdk.defaultSdk().registerSDKEventReceiver(cashier);
        try {
            ValroVanFusionSdk.pay(activity, order(), payListener);
            await("unpaid cp-42 6.00");
            // The fusion order request carries the uid from the game's order JSON.
            assertEquals("fu9", request(Constant.Api.ORDER).param("uid"));
        } finally {
            // Unregistered in finally so the receiver does not outlive this test.
            UCGameSdk.defaultSdk().unregisterSDKEventReceiver(cashier);
        }
        assertFalse(got.toString(), got.stream().anyMatch(s -> s.startsWith("pay failed")));
    }

    @Test
    public void payFromANonActivityContextFails() throws Exception {
        init();
        // UCPlatform is called directly with the application context, which is not an Activity,
        // and fails with -203.
        new UCPlatform().pay(activity.getApplicationContext(), order(), payListener);
        await("pay failed -203");
    }

    @Test
    public void aFailedOrderRequestReachesTheListener() throws Exception {
        init();
        server.stop();
        ValroVanFusionSdk.pay(activity, order(), payListener);
        await("pay failed");
    }

    private static JSONObject order() {
        // Map.of has no fixed order, which does not matter here because JSONObject reads fields by
        // key.
        return new JSONObject(Map.of("uid", "fu9", "amount", "6.00", "cp_order_id", "cp-42", "server_id", "s1", "ext", "gems"));
    }

    @Test
    public void invokeAndReportReachEveryAssistPlatform() {
        init();
        // Only messages sent after this point are searched.
        int sent = UnityPlayer.sentMessages().size();
        ValroVanFusionSdk.invokeMethod(activity, "customRedPackageView", "{\"method\":\"list\",\"data\":{}}");
        ValroVanFusionSdk.invokeMethod(activity, "initRewardVideo", "{}");
        ValroVanFusionSdk.reportMethod(activity, "clientEvent", "{\"event\":\"open_shop\"}");
        request("/sdk/youyanRebate/gateway");
        assertEquals("open_shop", request("/stats/event").param("event"));
        for (String method : new String[]{"customRedPackageView", "initRewardVideo"}) {
            // Each invoked method gets its own message back to the game.
            assertTrue(method, TestSupport.await(() -> UnityPlayer.sentMessages().stream().skip(sent).anyMatch(m -> m[1].equals(method))));
        }
    }

    @Test
    public void aRepeatLaunchLeavesTheGameActivitysPlatformsWorking() {
        init();
        // The brought-to-front flag makes this a repeat launch; creating and destroying it must
        // leave the first activity's platforms working.
        Intent front = new Intent(activity, Activity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        Activity repeat = Robolectric.buildActivity(Activity.class, front).create().get();
        ValroVanFusionSdk.onCreate(repeat);
        ValroVanFusionSdk.onDestroy(repeat);
        login();
        ValroVanFusionSdk.reportMethod(activity, "clientEvent", "{\"event\":\"open_shop\"}");
        request("/stats/event");
        ValroVanFusionSdk.logout(activity);
        await("logout");
        confirmExit();
    }

    @Test
    public void lifecycleReachesThePlatforms() throws InterruptedException {
        init();
        login();
        ValroVanFusionSdk.onPause(activity);
        // onPause and onResume switch the online time task between background and foreground.
        assertTrue(OnlineTimeTask.getCurrentTask().isInBackground());
        ValroVanFusionSdk.onResume(activity);
        assertFalse(OnlineTimeTask.getCurrentTask().isInBackground());
        Intent front = new Intent(activity, Activity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        Activity repeat = Robolectric.buildActivity(Activity.class, front).create().get();
        ValroVanFusionSdk.onCreate(repeat);
        // onCreate finishes a repeat launch.
        assertTrue(repeat.isFinishing());
        ValroVanFusionSdk.onStart(activity);
        ValroVanFusionSdk.onRestart(activity);
        ValroVanFusionSdk.onNewIntent(front);
        ValroVanFusionSdk.onActivityResult(1, Activity.RESULT_OK, null);
        ValroVanFusionSdk.onStop(activity);
        ValroVanFusionSdk.onDestroy(activity);
        // UC's receiver is gone: a new UC login reaches nobody.
        server.clearRequests();
        ValroVanFusionSdk.login(activity);
        // Idles the main looper 25 times, 20 ms apart, giving a login about 500 ms to produce a
        // request.
        for (int i = 0; i < 25; i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests(Constant.Api.LOGIN).isEmpty());
    }
}
