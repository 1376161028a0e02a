// Stand-in for the SDK makers' servers (fusion, official and stats APIs): one small HTTP + HTTPS
// server on 127.0.0.1 that records every request and answers from a route table.
package com.valrovan.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * HTTP on 127.0.0.1:18086 and HTTPS on 127.0.0.1:18443 (certificate made at run time, SAN
 * 127.0.0.1; trust it through {@link #sslSocketFactory()} / {@link #trustManager()}). Unknown
 * paths get 404.
 */
public class SdkServer {

    public static final int HTTP_PORT = 18086;
    public static final int HTTPS_PORT = 18443;

    public interface Handler {
        Reply handle(Recorded req) throws Exception;
    }

    public static class Reply {
        public final int status;
        public final String body;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** One request as received: headers by name (any case, first value), form = query + urlencoded body. */
    public static class Recorded {
        public final String method, path, body;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final Map<String, String> form = new TreeMap<>();

        Recorded(HttpExchange ex, String body) {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            this.body = body;
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey(), h.getValue().get(0));
            }
            parse(ex.getRequestURI().getRawQuery());
            if (String.valueOf(header("Content-Type")).contains("x-www-form-urlencoded")) {
                parse(body);
            }
        }

        private void parse(String text) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return headers.get(name);
        }

        public String param(String name) {
            return form.get(name);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + form;
        }
    }

    private static SdkServer sInstance;

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<Recorded> requests = new CopyOnWriteArrayList<>();
    private final HeldCertificate certificate = new HeldCertificate.Builder()
            .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build();
    private final HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
    private final HandshakeCertificates clientCerts = new HandshakeCertificates.Builder()
            .addTrustedCertificate(certificate.certificate()).build();
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    private SdkServer() {
        FusionRoutes.register(this);
        OfficialRoutes.register(this);
        StatsRoutes.register(this);
    }

    /** The one server of this process (made, with its routes, on first use; not started). */
    public static synchronized SdkServer get() {
        if (sInstance == null) {
            sInstance = new SdkServer();
        }
        return sInstance;
    }

    /** Starts listening unless it already is; returns the server. */
    public static synchronized SdkServer start() {
        SdkServer s = get();
        if (s.http == null) {
            try {
                s.executor = Executors.newCachedThreadPool();
                s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
                s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
                s.https.setHttpsConfigurator(new HttpsConfigurator(s.serverCerts.sslContext()));
                for (HttpServer server : new HttpServer[]{s.http, s.https}) {
                    server.createContext("/", s::serve);
                    server.setExecutor(s.executor);
                    server.start();
                }
            } catch (IOException e) {
                throw new IllegalStateException("SdkServer could not listen", e);
            }
        }
        return s;
    }

    /** Stops listening (clients then fail to connect); start() brings it back. */
    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            executor.shutdownNow();
            http = null;
            https = null;
        }
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public List<Recorded> requests() {
        return Collections.unmodifiableList(new ArrayList<>(requests));
    }

    /** The recorded requests to one path. */
    public List<Recorded> requests(String path) {
        List<Recorded> list = new ArrayList<>();
        for (Recorded r : requests) {
            if (r.path.equals(path)) list.add(r);
        }
        return list;
    }

    public void clearRequests() {
        requests.clear();
    }

    public SSLSocketFactory sslSocketFactory() {
        return clientCerts.sslSocketFactory();
    }

    public X509TrustManager trustManager() {
        return clientCerts.trustManager();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Recorded req = new Recorded(ex, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            requests.add(req);
            Handler handler = routes.get(req.path);
            reply = handler == null ? new Reply(404, "{\"ret\":404,\"msg\":\"no route " + req.path + "\"}") : handler.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "{\"ret\":500,\"msg\":\"server error\"}");
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
