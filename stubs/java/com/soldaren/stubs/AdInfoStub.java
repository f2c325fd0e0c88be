package com.soldaren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the ad SDKs' app-info server: the info URL that the GDT ad SDK hands its app-download confirm
 * dialog (DownloadApkConfirmDialog). GET /ad/NAME answers the file stubs/data/ad/NAME; an unknown NAME is a 404.
 */
public class AdInfoStub implements HttpHandler {
    public static final String PATH = "/ad/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File("stubs/data/ad", new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            StubServer.send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(file.toPath()));
        } else {
            StubServer.send(exchange, 404, "text/plain", "no such app".getBytes("UTF-8"));
        }
    }
}
