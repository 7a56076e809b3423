/*
 * Stand-in for the app's backend server, which cannot be had here: a small working replacement on
 * the JDK's HTTP server, with its state in memory. Every endpoint answers POST /api/<name> (the
 * ApiService method's name) with the envelope {status, message, data}; the "token" header names
 * the logged-in user. Each area of the API registers its endpoints from its own class.
 */
package com.seltalia.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** One endpoint: returns the reply's data, or throws ApiError for a non-200 status. */
    public interface Handler {
        Object handle(Request request) throws ApiError;
    }

    /** A request as an endpoint sees it: the JSON body and the user its token names (or null). */
    public static final class Request {
        public final JsonObject body;
        public final Store.User user;

        Request(JsonObject body, Store.User user) {
            this.body = body;
            this.user = user;
        }

        public String string(String key) {
            JsonElement value = body.get(key);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        }

        public Store.User requireUser() throws ApiError {
            if (user == null) {
                throw new ApiError(401, "请先登录");
            }
            user.rollDay();
            return user;
        }
    }

    /** A reply with a status other than 200, with its message and optional data. */
    public static final class ApiError extends Exception {
        final int status;
        final Object data;

        public ApiError(int status, String message) {
            this(status, message, null);
        }

        public ApiError(int status, String message, Object data) {
            super(message);
            this.status = status;
            this.data = data;
        }
    }

    private static BackendServer running;

    public final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<String> hits = new ArrayList<>();
    private final Gson gson = new Gson();
    private final HttpServer http;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        LoginApi.register(this);
        InviteApi.register(this);
        DeviceApi.register(this);
        AdApi.register(this);
        MyApi.register(this);
        WithdrawApi.register(this);
        TurnApi.register(this);
        TasksApi.register(this);
        CpdApi.register(this);
        http.start();
        System.out.println("[backend] listening on localhost:" + port);
    }

    /** Starts the server on the port of the app's base URL, or returns the one already running. */
    public static synchronized BackendServer startFor(String baseUrl) {
        if (running == null) {
            try {
                running = new BackendServer(URI.create(baseUrl).getPort());
            } catch (IOException e) {
                throw new IllegalStateException("backend cannot listen on " + baseUrl, e);
            }
        }
        return running;
    }

    public static synchronized void stopRunning() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public void route(String name, Handler handler) {
        routes.put("/api/" + name, handler);
    }

    /**
     * A path answered outside the API's envelope (a third party's reply, a file, a tracker link);
     * its hits are recorded like the others'.
     */
    public void context(String path, HttpHandler handler) {
        http.createContext(path, exchange -> {
            synchronized (this) {
                hits.add(exchange.getRequestURI().toString());
            }
            handler.handle(exchange);
        });
    }

    /** This server's address, as the app reaches it. */
    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    /** The endpoints reached so far, in order, with the bodies they were sent. */
    public synchronized List<String> hits() {
        return new ArrayList<>(hits);
    }

    public synchronized void reset() {
        hits.clear();
        store.clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        synchronized (this) {
            hits.add(path + " " + body);
        }
        Handler handler = routes.get(path);
        JsonObject reply = new JsonObject();
        int httpStatus = 200;
        if (handler == null) {
            httpStatus = 404;
            reply.addProperty("status", 404);
            reply.addProperty("message", "no such endpoint: " + path);
        } else {
            try {
                Object data;
                synchronized (this) {
                    data = handler.handle(new Request(body, store.userByToken(exchange.getRequestHeaders().getFirst("token"))));
                }
                reply.addProperty("status", 200);
                reply.addProperty("message", "success");
                reply.add("data", gson.toJsonTree(data));
            } catch (ApiError e) {
                reply.addProperty("status", e.status);
                reply.addProperty("message", e.getMessage());
                reply.add("data", gson.toJsonTree(e.data));
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
