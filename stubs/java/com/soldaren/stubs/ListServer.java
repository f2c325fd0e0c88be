package com.soldaren.stubs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the list and log server (wplist.php): type=getlist answers the {@code <list>} of
 * stubs/data/list/&lt;kind&gt;_&lt;pg&gt;.xml (kind: hot or new by the label 最热/最新, sticker when cate is sent),
 * type=getconfig answers stubs/data/list/config.xml (the server config, a {@code <config>} inside the {@code <list>}),
 * the images under /list/img/ come from stubs/data/list/img; every other type (logvp, stat_click_list_item,
 * up, diss, personal_recommend_switch, ...) answers {"err":0}. Every request's parameters are kept in
 * {@link #requests} for the tests.
 */
public final class ListServer {
    static final String DATA = "stubs/data/list/";
    public static final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    static void register(StubServer server) {
        server.handle("/wallpaper/wplist.php", exchange -> {
            Map<String, String> params = StubServer.params(exchange);
            requests.add(params);
            if ("getlist".equals(params.get("type"))) {
                String kind = params.containsKey("cate") ? "sticker" : "最新".equals(params.get("label")) ? "new" : "hot";
                File file = new File(DATA + kind + "_" + params.get("pg") + ".xml");
                byte[] data = file.exists() ? Files.readAllBytes(file.toPath())
                        : "<list hasmore=\"0\"></list>".getBytes("UTF-8");
                StubServer.send(exchange, 200, "text/xml; charset=utf-8", data);
            } else if ("getconfig".equals(params.get("type"))) {
                StubServer.send(exchange, 200, "text/xml; charset=utf-8", Files.readAllBytes(new File(DATA + "config.xml").toPath()));
            } else {
                StubServer.send(exchange, 200, "application/json", "{\"err\":0,\"prompt\":\"\"}".getBytes("UTF-8"));
            }
        });
        server.handle("/list/img/", exchange -> {
            File file = new File(DATA + "img/" + new File(exchange.getRequestURI().getPath()).getName());
            if (file.exists()) {
                StubServer.send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            }
        });
    }
}
