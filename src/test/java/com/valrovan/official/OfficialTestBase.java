package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrovan.official.activity.CertActivity;
import com.valrovan.official.activity.LoginActivity;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.CertResult;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.TestSupport;
import com.valrovan.sdk.open.ValroVanFusionSdk;
import com.valrovan.stub.server.OfficialRoutes;
import com.valrovan.stub.server.SdkServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's side: a game activity that starts the fusion SDK (as the game does first), then
 * the official SDK with a listener that writes down what it hears; the stand-in server answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OfficialTestBase {

    /** "init true|false msg", "user ACCOUNT", "cert SUCCESS FORCE ALLOW_ONLINE STATUS MSG". */
    protected final List<String> got = new CopyOnWriteArrayList<>();
    protected SdkServer server;
    protected Activity game;

    private final ValroVanSdk.Listener listener = new ValroVanSdk.Listener() {
        public void onInit(boolean success, String msg) {
            got.add("init " + success + " " + msg);
        }

        public void onLoginSuccess(UserBean user) {
            got.add("user " + user.getAccount());
        }

        public void onCertClose(CertResult r) {
            got.add("cert " + r.isSuccess() + " " + r.isForce() + " " + r.isAllowOnline() + " "
                    + r.getForce_cert_status() + " " + r.getMsg());
        }
    };

    @Before
    public void startGame() {
        server = SdkServer.start();
        server.clearRequests();
        OfficialRoutes.reset();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslSocketFactory());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ValroVanFusionSdk.onCreate(game);
    }

    protected void await(String prefix) {
        assertTrue(got + " lacks " + prefix, TestSupport.await(() -> got.stream().anyMatch(s -> s.startsWith(prefix))));
    }

    protected String last() {
        return got.get(got.size() - 1);
    }

    protected void init(String language) {
        got.clear();
        ValroVanSdk.init(game, language, listener);
        await("init ");
    }

    /** The login screen the entry opens. */
    protected LoginActivity openLogin() {
        ValroVanSdk.login(game);
        return Robolectric.buildActivity(LoginActivity.class, next(game, LoginActivity.class)).setup().get();
    }

    /** The next screen the activity started, which must be of the given class. */
    protected static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static <V extends View> V view(Activity activity, String id) {
        return activity.findViewById(ResourcesUtil.get().getId(id));
    }

    protected static <V extends View> V view(View root, String id) {
        return root.findViewById(ResourcesUtil.get().getId(id));
    }

    protected static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    /** Logs in through the login screen; returns it (finishing). */
    protected LoginActivity login(String account, String password) {
        LoginActivity login = openLogin();
        type(login, "ln5_login_accout_edt", account);
        type(login, "ln5_login_psw_edt", password);
        view(login, "ln5_login_submit_btn").performClick();
        await("user " + account);
        return login;
    }

    /** Logs in with a new account and opens the real-name screen its login asked for. */
    protected CertActivity openCert(String account) {
        LoginActivity login = login(account, "secret1");
        return Robolectric.buildActivity(CertActivity.class, next(login, CertActivity.class)).setup().get();
    }
}
