package com.soldaren.stubs;

import com.sun.net.httpserver.HttpsExchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the feedback server (log.php, act=fb&data=JSON): keeps every feedback it is sent and answers "ok".
 */
public final class FeedbackStub {
    /** The posted parameters (act, data, ...) of each feedback, oldest first. */
    public static final List<Map<String, String>> RECEIVED = Collections.synchronizedList(new ArrayList<>());
    /** Whether each feedback came over HTTPS, in the same order. */
    public static final List<Boolean> OVER_TLS = Collections.synchronizedList(new ArrayList<>());

    static void register(StubServer server) {
        server.handle("/logs/log.php", exchange -> {
            OVER_TLS.add(exchange instanceof HttpsExchange);
            RECEIVED.add(StubServer.params(exchange));
            StubServer.send(exchange, 200, "text/plain", "ok".getBytes("UTF-8"));
        });
    }
}
