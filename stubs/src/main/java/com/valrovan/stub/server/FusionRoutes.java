// Stand-in for the fusion SDK server (init, login, order, online time, emulator check, bug and role
// reports, ad events, rebate gateway), served by SdkServer. Replies are computed from the request.
package com.valrovan.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Every fusion path answers {"ret":0,"msg":..,"data":..}. A field is looked up among the posted
 * form fields, then inside any posted field that holds a JSON object (e.g. the login params).
 */
public class FusionRoutes {

    public static void register(SdkServer server) {
        server.route("/sdk/app/initialize", req -> {
            JsonObject d = new JsonObject();
            String time = or(find(req, "time"), String.valueOf(System.currentTimeMillis() / 1000));
            d.addProperty("access_token", md5("token|" + find(req, "appid") + "|" + time));
            d.addProperty("is_log", "1");
            // Seconds a level-up role report waits; short so a run sees it.
            d.addProperty("role_level_interval", 1);
            d.addProperty("current_time", String.valueOf(System.currentTimeMillis() / 1000));
            return ok("init ok", d);
        });
        server.route("/sdk/user/login", req -> {
            String sid = find(req, "sid");
            if (sid == null) return fail(-1, "missing sid");
            JsonObject d = new JsonObject();
            d.addProperty("ln_uid", "ln" + md5("ln|" + sid).substring(0, 10));
            d.addProperty("fu_uid", "fu" + md5("fu|" + sid).substring(0, 10));
            d.addProperty("token", md5("login|" + sid + "|" + find(req, "appid")));
            return ok("login ok", d);
        });
        server.route("/sdk/pay/request", req -> {
            JsonObject c = new JsonObject();
            c.addProperty("accountId", or(find(req, "uid"), ""));
            c.addProperty("amount", or(find(req, "amount"), ""));
            c.addProperty("callbackInfo", or(find(req, "ext"), ""));
            c.addProperty("cpOrderId", or(find(req, "cp_order_id"), ""));
            c.addProperty("notifyUrl", "http://127.0.0.1:" + SdkServer.HTTP_PORT + "/sdk/uc/notify");
            c.addProperty("serverId", or(find(req, "server_id"), ""));
            StringBuilder text = new StringBuilder();
            for (String k : new String[]{"accountId", "amount", "callbackInfo", "cpOrderId", "notifyUrl", "serverId"}) {
                text.append(k).append('=').append(c.get(k).getAsString());
            }
            c.addProperty("signType", "MD5");
            c.addProperty("sign", md5(text + "|" + find(req, "appid")));
            JsonObject d = new JsonObject();
            d.addProperty("order_id", "FU" + md5(text + "|" + System.nanoTime()).substring(0, 16));
            d.add("config", c);
            return ok("order created", d);
        });
        server.route("/sdk/user/online", req -> ok("online time saved",
                echo(req, "role_id", "server_id", "online_time", "type")));
        server.route("/sdk/app/checkDeviceIsEmulator", req -> {
            JsonObject info = JsonParser.parseString(or(find(req, "device_info"), "{}")).getAsJsonObject();
            boolean emulator = info.has("is_emulator") && "1".equals(info.get("is_emulator").getAsString());
            for (String key : new String[]{"model", "brand", "product", "device"}) {
                String value = info.has(key) ? info.get(key).getAsString().toLowerCase() : "";
                emulator |= value.contains("generic") || value.contains("emulator") || value.contains("goldfish");
            }
            JsonObject d = new JsonObject();
            d.addProperty("is_emulator", emulator ? "1" : "0");
            return ok("checked", d);
        });
        server.route("/sdk/report/bug", req -> ok("bug saved", echo(req, "time")));
        server.route("/sdk/role/collect", req -> ok("role saved", echo(req, "role_id", "type", "level")));
        server.route("/api/stat/event", req -> ok("event saved", echo(req, "event_type", "oaid")));
        server.route("/sdk/youyanRebate/gateway", req -> {
            JsonObject info = JsonParser.parseString(or(find(req, "info"), "{}")).getAsJsonObject();
            JsonObject body = new JsonObject();
            body.addProperty("ret", 0);
            body.addProperty("msg", "success");
            body.add("method", info.get("method"));
            body.add("data", info.has("data") ? info.get("data") : new JsonObject());
            return new SdkServer.Reply(200, body.toString());
        });
    }

    static SdkServer.Reply ok(String msg, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("ret", 0);
        body.addProperty("msg", msg);
        body.add("data", data);
        return new SdkServer.Reply(200, body.toString());
    }

    static SdkServer.Reply fail(int ret, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("ret", ret);
        body.addProperty("msg", msg);
        return new SdkServer.Reply(200, body.toString());
    }

    /** The named posted fields, as posted. */
    private static JsonObject echo(SdkServer.Recorded req, String... keys) {
        JsonObject d = new JsonObject();
        for (String k : keys) {
            d.addProperty(k, find(req, k));
        }
        return d;
    }

    static String find(SdkServer.Recorded req, String key) {
        if (req.form.containsKey(key)) return req.form.get(key);
        for (String value : req.form.values()) {
            if (value.startsWith("{")) {
                try {
                    JsonObject o = JsonParser.parseString(value).getAsJsonObject();
                    if (o.has(key)) return o.get(key).getAsString();
                } catch (RuntimeException ignored) {
                    // not JSON after all
                }
            }
        }
        return null;
    }

    private static String or(String value, String def) {
        return value == null ? def : value;
    }

    static String md5(String text) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }
}
