// Stand-in for the UC game SDK (sign-in and billing service). It keeps what a run needs: the app
// it was initialised in (the SDK's state lives as long as the app's process, here its
// Application), the game id and the signed-in session. Answers reach the registered receivers
// as events on the main thread, through their @Subscribe(event = N) methods: 1/2 init, 4 login
// (a session id made for that login), 13/14 logout, 15/16 exit (after a confirm dialog), 8 pay
// (the stand-in never takes money: the order is always left unpaid), 23 account switch.
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static final String[] ROLE_KEYS = {"roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName"};
    private static final String[] PAY_KEYS = {"callbackInfo", "amount", "cpOrderId", "accountId", "serverId", "notifyUrl", "signType", "sign"};
    private static final UCGameSdk SDK = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private Application app;
    private int gameId;
    private String sid;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    /** Event 1 once the game id in "gameParams" is valid, else event 2 with the reason. */
    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) throw new AliLackActivityException();
        ParamInfo info = (ParamInfo) params.get("gameParams");
        if (info == null || info.getGameId() <= 0) {
            fire(2, "invalid gameId");
            return;
        }
        app = activity.getApplication();
        gameId = info.getGameId();
        sid = null;
        fire(1, null);
    }

    /** Signs the player in at once: event 4 with a new session id. */
    public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        sid = gameId + "-" + UUID.randomUUID().toString().replace("-", "");
        fire(4, sid);
    }

    /** Event 13 when a session ends, event 14 when nobody is signed in. */
    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        fire(sid == null ? 14 : 13, null);
        sid = null;
    }

    /** What the player does in the SDK's account menu: the session ends and event 23 follows. */
    public void switchAccount() {
        fire(23, sid);
        sid = null;
    }

    /** Asks the player; confirming fires event 15, cancelling event 16. */
    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        new AlertDialog.Builder(activity).setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> fire(15, null))
                .setNegativeButton("Cancel", (dialog, which) -> fire(16, null))
                .show();
    }

    /** Takes the role shown in the SDK's console; every key must be there. */
    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        require(params, ROLE_KEYS);
        Log.i(TAG, "role data " + params);
    }

    /** Opens the cashier for the eight order values; the player leaves it unpaid (event 8). */
    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        require(params, PAY_KEYS);
        fire(8, new OrderInfo((String) params.get("cpOrderId"), (String) params.get("amount")));
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) throw new AliLackActivityException();
        if (app == null || app != activity.getApplication()) throw new AliNotInitException();
    }

    private static void require(SDKParams params, String[] keys) {
        for (String key : keys) {
            if (params.get(key) == null || "".equals(params.get(key))) {
                throw new IllegalArgumentException("missing " + key);
            }
        }
    }

    /** Calls each receiver's @Subscribe(event) methods on the main thread, with arg if they take one. */
    private void fire(final int event, final Object arg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : receivers) {
                for (Method m : receiver.getClass().getDeclaredMethods()) {
                    Subscribe s = m.getAnnotation(Subscribe.class);
                    if (s == null || s.event() != event) continue;
                    try {
                        m.setAccessible(true);
                        m.invoke(receiver, m.getParameterCount() == 0 ? new Object[0] : new Object[]{arg});
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e instanceof InvocationTargetException ? e.getCause() : e);
                    }
                }
            }
        });
    }
}
