/*
 * Runs a JDK HttpServer on a free loopback port and answers every path with one handler that reads
 * the status and body that serve() stored for it. A path never registered gets 404 with no body.
 * Each request's body and exchange are published in volatile fields that test threads poll. A gate
 * latch, when set, holds back every answer until it is released or ten seconds pass. close stops
 * the server at once.
 */
package com.torlaren.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A test server on 127.0.0.1 that answers each path with a fixed status and body, and keeps the last request. */
public class LocalServer implements AutoCloseable {

    public final HttpServer server;
    /**
     * Test threads register paths while server threads read them, hence concurrent maps.
     */
    public final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    public final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    public volatile HttpExchange lastExchange;
    public volatile byte[] lastBody;
    /** While set, answers wait until it is released. */
    public volatile CountDownLatch gate;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public LocalServer serve(String path, int status, byte[] body) {
        statuses.put(path, status);
        bodies.put(path, body);
        return this;
    }

    void handle(HttpExchange exchange) throws IOException {
        if (gate != null) {
            try {
                // The wait is capped at 10 seconds, so a gate that is never released delays
                // answers but cannot hang a test.
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and then answers anyway.
                Thread.currentThread().interrupt();
            }
        }
        // The body is read and stored before the exchange is published, so a thread that sees the
        // new lastExchange also sees its body.
        lastBody = exchange.getRequestBody().readAllBytes();
        lastExchange = exchange;
        String path = exchange.getRequestURI().getPath();
        byte[] body = bodies.getOrDefault(path, new byte[0]);
        // A length of -1 tells HttpExchange to send no body, which is what an empty or
        // unregistered body gets; for example, an unknown path answers 404 with no content.
        exchange.sendResponseHeaders(statuses.getOrDefault(path, 404), body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
