// Stand-in for the AppLog stats service (activation and event reports), served by SdkServer.
package com.valrovan.stub.server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * /stats/activate and /stats/event: checks the request's MD5 signature (form params sorted by
 * key, "&", Ln-Request-Id, the shared key), then answers {"code":0,"msg":..,"data":{the posted
 * fields},"ln_request_id":..}; a wrong signature gets HTTP 401.
 */
public class StatsRoutes {

    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    public static void register(SdkServer server) {
        server.route("/stats/activate", req -> reply(req, "activated"));
        server.route("/stats/event", req -> reply(req, "event " + req.form.get("event") + " received"));
    }

    private static SdkServer.Reply reply(SdkServer.Recorded req, String msg) throws Exception {
        String requestId = req.header("Ln-Request-Id");
        StringBuilder text = new StringBuilder();
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> e : new TreeMap<>(req.form).entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            data.addProperty(e.getKey(), e.getValue());
        }
        text.append('&').append(requestId).append(SECRET_KEY);
        String sign = FusionRoutes.md5(text.toString());
        JsonObject body = new JsonObject();
        body.addProperty("ln_request_id", requestId);
        if (!sign.equals(req.header("Api-Sign"))) {
            body.addProperty("code", 401);
            body.addProperty("msg", "bad sign");
            return new SdkServer.Reply(401, body.toString());
        }
        body.addProperty("code", 0);
        body.addProperty("msg", msg);
        body.add("data", data);
        return new SdkServer.Reply(200, body.toString());
    }
}
