// Stand-in for the official account server (init, login, guest login, real-name certification,
// customer service link), served by SdkServer. Replies are computed from the request.
package com.valrovan.stub.server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Any account logs in with a password of 6 or more characters; a login asks for the real-name
 * screen until the account is certified. A certification needs a name and an 18-character ID
 * number whose birth date (characters 7-14) is a real past date; 18 years old or more is adult.
 */
public class OfficialRoutes {

    /** The app's switches as its console holds them (all "1"/"0" but skin, is_red and numbers). */
    public static final Map<String, String> settings = new ConcurrentHashMap<>();
    /** Login token -> account, for the certification. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Certified account -> adult. */
    private static final Map<String, Boolean> certified = new ConcurrentHashMap<>();

    static {
        reset();
    }

    /** Default switches, no account certified. */
    public static void reset() {
        certified.clear();
        settings.clear();
        String[] kv = {"is_reg", "1", "is_guest", "1", "is_account_login", "1", "is_log", "1", "skin", "1",
                "is_red", "10100", "login_sec", "0", "bind_sec", "1", "pos", "1", "button_interval", "0",
                "is_valrovan", "1", "force_cert", "1", "show_time", "1", "trial_seconds", "3600"};
        for (int i = 0; i < kv.length; i += 2) {
            settings.put(kv[i], kv[i + 1]);
        }
    }

    public static void register(SdkServer server) {
        server.route("/official/app/initialize", req -> {
            JsonObject d = new JsonObject();
            settings.forEach(d::addProperty);
            d.addProperty("name", "game " + req.param("appid"));
            d.addProperty("access_token", FusionRoutes.md5("official|" + req.param("appid") + "|" + now()));
            d.addProperty("current_time", String.valueOf(now()));
            return FusionRoutes.ok("init ok", d);
        });
        server.route("/official/user/login", req -> {
            String account = req.param("account"), password = req.param("password");
            if (account == null || account.isEmpty()) return FusionRoutes.fail(1001, "账号不能为空");
            if (password == null || password.length() < 6) return FusionRoutes.fail(1002, "账号或密码错误");
            return user(account);
        });
        server.route("/official/user/guestLogin", req -> {
            String device = req.param("device_id");
            if (device == null || device.isEmpty()) return FusionRoutes.fail(1003, "无法识别设备");
            return user("guest_" + FusionRoutes.md5(device).substring(0, 8));
        });
        server.route("/official/user/certification", req -> {
            String account = tokens.get(String.valueOf(req.param("login_token")));
            String name = req.param("real_name"), id = req.param("id_no");
            if (account == null) return FusionRoutes.fail(1101, "请先登录");
            if (name == null || name.trim().length() < 2) return FusionRoutes.fail(1102, "请输入真实姓名");
            LocalDate birth = birth(id);
            if (birth == null) return FusionRoutes.fail(1103, "身份证号码有误");
            boolean adult = !birth.plusYears(18).isAfter(LocalDate.now());
            certified.put(account, adult);
            JsonObject d = new JsonObject();
            d.addProperty("is_adult", adult ? "1" : "0");
            d.addProperty("allow_online", adult ? "1" : "0");
            return FusionRoutes.ok(adult ? "实名认证成功" : "实名认证成功，未成年人游戏时间受限", d);
        });
        server.route("/official/app/kfLink", req -> {
            JsonObject d = new JsonObject();
            d.addProperty("kf_url", "http://127.0.0.1:" + SdkServer.HTTP_PORT + "/official/kf?appid=" + req.param("appid"));
            return FusionRoutes.ok("ok", d);
        });
    }

    /** A login reply: a new token, and the real-name request while the account is not certified. */
    private static SdkServer.Reply user(String account) throws Exception {
        String token = FusionRoutes.md5("token|" + account + "|" + System.nanoTime());
        long now = now();
        tokens.put(token, account);
        JsonObject d = new JsonObject();
        d.addProperty("uid", "u" + FusionRoutes.md5("uid|" + account).substring(0, 10));
        d.addProperty("account", account);
        d.addProperty("login_token", token);
        d.addProperty("need_cert", certified.containsKey(account) ? 0 : 1);
        d.addProperty("is_force_cert", Integer.parseInt(settings.get("force_cert")));
        d.addProperty("show_time", Integer.parseInt(settings.get("show_time")));
        d.addProperty("cert_msg", "根据国家规定，游戏用户需要进行实名认证");
        d.addProperty("current_time", now);
        d.addProperty("expire_time", now + Long.parseLong(settings.get("trial_seconds")));
        return FusionRoutes.ok("login ok", d);
    }

    /** Birth date of an 18-character ID number (17 digits and a digit or X), or null. */
    private static LocalDate birth(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return null;
        try {
            LocalDate date = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return date.isAfter(LocalDate.now()) ? null : date;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
