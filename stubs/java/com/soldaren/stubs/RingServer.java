package com.soldaren.stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ring server: /ring/search?keyword=... answers the songs of stubs/data/ring/songs.json whose
 * name or artist holds the keyword, as a JSON array of {rid, name, artist, mp3} (mp3 "" when the song has no file);
 * /ring/mp3/&lt;rid&gt;.mp3 serves the files under stubs/data/ring.
 */
public final class RingServer {
    static final String DATA = "stubs/data/ring/";

    static void register(StubServer server) {
        server.handle("/ring/search", exchange -> {
            String keyword = String.valueOf(StubServer.params(exchange).get("keyword"));
            List<Map<String, Object>> songs = new Gson().fromJson(
                    new String(Files.readAllBytes(new File(DATA + "songs.json").toPath()), "UTF-8"),
                    new TypeToken<List<Map<String, Object>>>() {}.getType());
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> song : songs) {
                if (String.valueOf(song.get("name")).contains(keyword) || String.valueOf(song.get("artist")).contains(keyword)) {
                    found.add(song);
                }
            }
            StubServer.send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(found).getBytes("UTF-8"));
        });
        server.handle("/ring/mp3/", exchange -> {
            File file = new File(DATA + new File(exchange.getRequestURI().getPath()).getName());
            if (file.exists()) {
                StubServer.send(exchange, 200, "audio/mpeg", Files.readAllBytes(file.toPath()));
            } else {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            }
        });
    }
}
