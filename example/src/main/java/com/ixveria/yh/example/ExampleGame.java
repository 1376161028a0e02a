/*
 * Drives the game's SDK flow as one Robolectric test. play starts an SdkServer, points the default
 * HTTPS socket factory at it and registers the login and UC payment listeners. It then builds
 * GameActivity and runs each SDK call through step. step clears heard, runs the call, and idles
 * the main looper until its done condition holds or 10 seconds pass. It then prints the new
 * listener entries, UnityPlayer messages and server requests. lnUid and fuUid, set by the login
 * listener, feed the later role and order, and main runs the test through JUnitCore and exits with
 * 0 or 1.
 */
package com.ixveria.yh.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.uc.gamesdk.UCGameSdk;

import com.pellalix.dialog.DialogHelper;
import com.pellalix.splash.SplashManager;
import com.unity3d.player.UnityPlayer;
import com.valrovan.official.ValroVanSdk;
import com.valrovan.official.activity.LoginActivity;
import com.valrovan.official.vo.CertResult;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanFusionSdk;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.stub.server.SdkServer;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The example game: plays its part under Robolectric (the Android host here) against the stand-in
 * server, and prints per step what the game's listeners heard, the messages its scripts got
 * (UnitySendMessage) and the requests the server saw.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Lets the test run as a plain program; each failure's trace is printed before the result
     * line.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(ExampleGame.class);
        for (Failure f : result.getFailures()) System.out.println("FAILED: " + f.getTrace());
        System.out.println(result.wasSuccessful() ? "Example game finished." : "Example game failed.");
        System.exit(result.wasSuccessful() ? 0 : 1); // the SDK's threads would keep the JVM up
    }

    /**
     * Listener callbacks append here, possibly off the main thread, while step iterates it, which
     * a copy-on-write list tolerates; step empties it first, so "not empty" means this step heard
     * something.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private SdkServer server;
    /**
     * step is the 1-based step counter printed before each name and in the summary; requestsSeen
     * and messagesSeen hold the totals at the end of the previous step and serve as skip offsets.
     */
    private int step, requestsSeen, messagesSeen;
    /**
     * Non-null start values matter: Map.of in the pay step rejects nulls, so if login never
     * succeeds the role and order carry empty ids instead of throwing.
     */
    private String lnUid = "", fuUid = "";

    /**
     * Handed to ValroVanSdk.init in the official init step; it only records what it hears.
     */
    private final ValroVanSdk.Listener official = new ValroVanSdk.Listener() {
        public void onInit(boolean success, String msg) {
            heard.add("official onInit " + success + " " + msg);
        }

        public void onLoginSuccess(UserBean user) {
            heard.add("official onLoginSuccess " + user.getAccount());
        }

        public void onCertClose(CertResult result) {
            heard.add("official onCertClose");
        }
    };

    @Test
    public void play() throws Exception {
        // Started before any SDK call so every request of later steps reaches it; some done
        // conditions poll requests(path).
        server = SdkServer.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslSocketFactory()); // trust it for this run only
        // Registered before init and login so the login step's outcome lands in heard, and the ids
        // it stores are read when the role and order are built.
        CallbackHandler.setOnLoginListener(new CallbackHandler.OnLoginListener() {
            public void onLoginSuccess(String lnUid, String fuUid, String token) {
                ExampleGame.this.lnUid = lnUid;
                ExampleGame.this.fuUid = fuUid;
                heard.add("onLoginSuccess ln_uid=" + lnUid + " fu_uid=" + fuUid + " token=" + token);
            }

            public void onLoginFailure(int code, String msg) {
                heard.add("onLoginFailure " + code + " " + msg);
            }
        });
        // Matched by the Subscribe event number, 7 for paid and 8 for unpaid; the pay step waits
        // for heard to get an entry from these or from its own failure callback.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(new SDKEventReceiver() {
            @Subscribe(event = 7)
            private void paid(OrderInfo o) {
                heard.add("UC stand-in: paid " + o.getCpOrderId() + " " + o.getOrderAmount());
            }

            @Subscribe(event = 8)
            private void unpaid(OrderInfo o) {
                heard.add("UC stand-in: unpaid " + o.getCpOrderId() + " " + o.getOrderAmount());
            }
        });

        // A one-element array lets the lambda hand out the built activity, as a lambda cannot
        // assign a local.
        GameActivity[] game = new GameActivity[1];
        // setup() drives the activity through create to resume, so GameActivity.onCreate calls the
        // fusion onCreate here; done is null, so step only idles the looper afterwards.
        step("GameActivity starts (fusion onCreate)", () -> game[0] = Robolectric.buildActivity(GameActivity.class).setup().get(), null);
        GameActivity a = game[0];
        step("fusion init", () -> ValroVanFusionSdk.init(a, new CallbackHandler.OnInitListener() {
            public void onSuccess() {
                heard.add("onInit success");
            }

            public void onFailure(int code, String msg) {
                heard.add("onInit failure " + code + " " + msg);
            }
        }), () -> !heard.isEmpty());
        // Done once anything lands in heard, normally the login listener's success or failure.
        step("fusion login through UC", () -> ValroVanFusionSdk.login(a), () -> !heard.isEmpty());
        GameRoleBean role = new GameRoleBean();
        role.setuId(lnUid);
        role.setRoleid("r7");
        role.setRolename("Hero");
        role.setLevel("30");
        // Create time in seconds: e.g. 12345678 ms / 1000 gives 12345.
        role.setRoleCreateTime(String.valueOf(System.currentTimeMillis() / 1000));
        role.setServer_id("s1");
        role.setServer_name("One");
        role.setType("1");
        // setRoleData gets no listener here, so the step waits for the server to record a
        // /sdk/role/collect request.
        step("setRoleData", () -> ValroVanFusionSdk.setRoleData(a, role), () -> !server.requests("/sdk/role/collect").isEmpty());
        // The millisecond suffix gives each run its own cp_order_id; uid is the fusion id from the
        // login step.
        JSONObject order = new JSONObject(Map.of("uid", fuUid, "amount", "6.00", "cp_order_id", "cp-" + System.currentTimeMillis(),
                "server_id", "s1", "ext", "60 gems"));
        step("pay 6.00", () -> ValroVanFusionSdk.pay(a, order, (code, msg) -> heard.add("onCharge failure " + code + " " + msg)),
                () -> !heard.isEmpty());
        // Each invokeMethod step waits through messaged, i.e. until UnityPlayer has recorded a
        // message beyond those already printed.
        step("invokeMethod customRedPackageView", () -> ValroVanFusionSdk.invokeMethod(a, "customRedPackageView",
                "{\"method\":\"getRebate\",\"data\":{\"day\":3}}"), this::messaged);
        step("invokeMethod initRewardVideo", () -> ValroVanFusionSdk.invokeMethod(a, "initRewardVideo", "{}"), this::messaged);
        step("invokeMethod showRewardVideo", () -> ValroVanFusionSdk.invokeMethod(a, "showRewardVideo",
                "{\"role_id\":\"r7\",\"server_id\":\"s1\"}"), this::messaged);
        step("reportMethod clientEvent", () -> ValroVanFusionSdk.reportMethod(a, "clientEvent",
                "{\"event\":\"open_shop\"}"), () -> !server.requests("/stats/event").isEmpty());
        step("official init", () -> ValroVanSdk.init(a, "zh", official), () -> !heard.isEmpty());
        // Robolectric records the login intent without launching it, so the step takes it from the
        // shadow, builds LoginActivity itself and notes whether it finished during setup.
        step("official login", () -> {
            ValroVanSdk.login(a);
            Intent started = shadowOf(a).getNextStartedActivity();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
            heard.add("Robolectric started " + started.getComponent().getClassName()
                    + (login.isFinishing() ? ", which closed at once" : ", on screen"));
        }, null);
        // The first idle runs posted work so the splash is attached; idleFor then advances looper
        // time by 6 s, so the second count shows what remains after timed posts.
        step("SplashManager.showSplash", () -> {
            SplashManager.getInstance().showSplash(a.player);
            shadowOf(Looper.getMainLooper()).idle();
            heard.add("player shows " + a.player.getChildCount() + " splash view");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            heard.add("6 s later the player shows " + a.player.getChildCount() + " views");
        }, null);
        // idle lets the posted show run before ShadowDialog.getLatestDialog; the title and message
        // are read by resource name, then the dialog is closed through DialogHelper.
        step("DialogHelper.showMessage", () -> {
            DialogHelper.showMessage(a, "Notice", "Servers restart at 03:00");
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            heard.add("dialog showing " + d.isShowing() + ": " + text(a, d, "tv_dialog_title") + " / " + text(a, d, "tv_dialog_message"));
            DialogHelper.dismiss();
        }, null);
        // Totals cover the whole run, since sentMessages and requests() are cumulative while step
        // prints only the new part.
        System.out.println("Summary: " + step + " steps, the game got " + UnityPlayer.sentMessages().size()
                + " messages, the server saw " + server.requests().size() + " requests.");
    }

    /**
     * Runs one call, waits (main looper idled, at most 10 s) until done holds, then prints what the
     * listeners heard, the messages the game got and the requests the server saw since the last step.
     */
    private void step(String name, Runnable call, BooleanSupplier done) throws InterruptedException {
        // Cleared first so done conditions on heard see only this step's entries.
        heard.clear();
        // Pre-increment, so the first step prints [1].
        System.out.println("[" + ++step + "] " + name);
        call.run();
        // Checks done, then idles 20 ms of looper time and sleeps 20 ms of real time, until done
        // holds or 10000 ms of wall time pass; a timeout is not a failure, the step prints what
        // arrived, and a null done skips the loop.
        for (long end = System.currentTimeMillis() + 10000; done != null && !done.getAsBoolean()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Ten more idle rounds, about 200 ms, in every case.
        for (int i = 0; i < 10; i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle(); // late replies
        heard.forEach(h -> System.out.println("    handed back: " + h));
        // skip(messagesSeen) prints only messages added in this step; each is a three-element
        // array printed as first.second third.
        UnityPlayer.sentMessages().stream().skip(messagesSeen)
                .forEach(m -> System.out.println("    game got: " + m[0] + "." + m[1] + " " + m[2]));
        server.requests().stream().skip(requestsSeen).forEach(r -> System.out.println("    server saw: " + r));
        messagesSeen = UnityPlayer.sentMessages().size();
        requestsSeen = server.requests().size();
    }

    /**
     * messagesSeen changes only at the end of step, so during a step true means at least one new
     * message.
     */
    private boolean messaged() {
        return UnityPlayer.sentMessages().size() > messagesSeen;
    }

    /**
     * getIdentifier returns 0 for an unknown name, findViewById then returns null and the cast's
     * getText throws.
     */
    private static String text(GameActivity a, Dialog d, String id) {
        return ((TextView) d.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).getText().toString();
    }
}
