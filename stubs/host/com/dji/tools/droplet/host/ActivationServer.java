// Stand-in for the activation server (a sign-in-like web service that issues account ids):
// a local HTTP server on 127.0.0.1 at the port of the app's activation_url resource. Every
// request gets a newly issued id as {"data":["<id>"]}.
package com.dji.tools.droplet.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivationServer {
    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    /** Listens at the host and port of the given URL (the app's activation_url). */
    public ActivationServer(String url) throws IOException {
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = ("{\"data\":[\"" + UUID.randomUUID() + "\"]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** How many ids were asked for. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }
}
