/*
 * Stand-in: the base of the small HTTP servers that replace this app's outside servers (ad, device
 * environment, news), which can't be had here. It listens on 127.0.0.1 only, at a free port,
 * answers the routes a stand-in registers, and keeps every request body it receives.
 */
package com.alsatec.stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {

    /** Answers one request: the path (without the context prefix) and body in, the reply out. */
    public interface Route {
        byte[] answer(String path, String query, String body) throws IOException;
    }

    /** Each request received: "METHOD path body". */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    }

    public StubServer route(final String prefix, final String contentType, final Route route) {
        server.createContext(prefix, exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            received.add(exchange.getRequestMethod() + " " + path + " " + body);
            byte[] reply;
            int status = 200;
            try {
                reply = route.answer(path.substring(prefix.length()), exchange.getRequestURI().getQuery(), body);
            } catch (IOException | RuntimeException e) {
                reply = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
                status = 404;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        return this;
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The server's base URL, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
