package com.soldaren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the servers that the app calls (list and log server, feedback server, ring server, .so download,
 * operators, ad info): one HTTP server on 127.0.0.1:18080, and the same paths over HTTPS on 127.0.0.1:18443 for the
 * config and feedback servers, which the app calls with https. Each stand-in registers its paths in {@link #start()}.
 * The app's settings (string resources server_*) point the addresses at it. The HTTPS certificate (stubs/stub.p12,
 * for 127.0.0.1) is made trusted for the JVM's HttpsURLConnection when the server starts.
 */
public final class StubServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    public static final int HTTPS_PORT = 18443;
    private static final String KEYSTORE = "stubs/stub.p12";

    private static StubServer instance;
    private final HttpServer server;
    private final HttpsServer secure;

    /** Where the running server is kept for every class loader of the JVM (each Robolectric sandbox has one). */
    private static final String RUNNING = "com.soldaren.stubs.running";
    private static final String RUNNING_HTTPS = RUNNING + ".https";

    private StubServer() throws IOException {
        // servers started from another class loader serve that loader's stand-ins: they give way to these
        for (String key : new String[] {RUNNING, RUNNING_HTTPS}) {
            Object running = System.getProperties().get(key);
            if (running instanceof HttpServer) {
                ((HttpServer) running).stop(0);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        SSLContext tls = tls();
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.getProperties().put(RUNNING, server);
        System.getProperties().put(RUNNING_HTTPS, secure);
    }

    /** TLS with the key of stubs/stub.p12, trusting its own certificate. */
    private static SSLContext tls() throws IOException {
        char[] password = "stubserver".toCharArray();
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized StubServer start() {
        if (instance == null || System.getProperties().get(RUNNING) != instance.server) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stub server can't listen on " + PORT, e);
            }
            // each stand-in registers its paths here
            ListServer.register(instance);
            SoServer.register(instance);
            RingServer.register(instance);
            instance.handle(AdInfoStub.PATH, new AdInfoStub());
            OperatorStub.register(instance);
            FeedbackStub.register(instance);
            instance.server.start();
            instance.secure.start();
        }
        return instance;
    }

    /** Stops the server (a test's way to make the servers unreachable). */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance.secure.stop(0);
            System.getProperties().remove(RUNNING);
            System.getProperties().remove(RUNNING_HTTPS);
            instance = null;
        }
    }

    public void handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
        secure.createContext(path, handler);
    }

    /** The query and, for a form post, the body's parameters. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        parse(query, params);
        if ("POST".equals(exchange.getRequestMethod())) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                parse(new String(body(exchange), "UTF-8"), params);
            }
        }
        return params;
    }

    private static void parse(String query, Map<String, String> params) throws IOException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } else if (!pair.isEmpty()) {
                params.put(URLDecoder.decode(pair, "UTF-8"), "");
            }
        }
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int code, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
