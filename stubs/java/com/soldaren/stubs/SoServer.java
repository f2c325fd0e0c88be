package com.soldaren.stubs;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for the download server of the video editor's native libraries (LanSong .so): /so/&lt;name&gt; answers
 * the file stubs/data/so/&lt;name&gt; (so.properties names the version and the libraries), or 404.
 */
final class SoServer {
    static final String DATA = "stubs/data/so/";

    static void register(StubServer server) {
        server.handle("/so/", exchange -> {
            File file = new File(DATA + new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                StubServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            }
        });
    }
}
