/*
 * Stands in for the Kupi API server (the app's BASE_URL): a JDK HttpServer on the loopback port
 * that BASE_URL names (through WebSocketHub, which also serves the websocket), answering every
 * ApiService endpoint from an in-memory Store seeded from
 * stubserver/seed.json, and serving the seed's media files (/media/) and the H5 pages (/h5/).
 */
package com.elnevan.kupi.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server: start/stop, routing, token lookup, the {code,message,data} envelope, query/form
 * parsing and the log. Each area registers its paths in its own *Handlers class (see register()
 * there); an answer is whatever the handler returns (Gson-serialized as data), a Failure becomes
 * code 0 with its message.
 */
public final class StubServer {

    /** One endpoint: returns the answer's data (null for none) or throws Failure. */
    interface Handler {
        Object handle(Request request);
    }

    /** A refused call: answered with code 0 and this message. */
    static final class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    /** One call: method, path, query and form parameters, the token's user (null = guest). */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> params;
        final Store store;
        final JsonObject user;
        /** Sent as the envelope's message; a handler may set its own. */
        String message = "成功";
        /** The files of a multipart body, by part name (their file names are in params). */
        Map<String, byte[]> files = new HashMap<>();

        Request(String method, String path, Map<String, String> params, Store store, JsonObject user) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.store = store;
            this.user = user;
        }

        /** The parameter, "" when not sent. */
        String param(String name) {
            return params.getOrDefault(name, "");
        }

        /** A numeric parameter, def when absent or not a number. */
        int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long longParam(String name) {
            try {
                return Long.parseLong(param(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int page() {
            return intParam("page", 0);
        }

        int pageSize() {
            return intParam("pageSize", Store.PAGE_SIZE);
        }

        /** The signed-in user, or the "please sign in" failure the app shows. */
        JsonObject user() {
            if (user == null) {
                throw new Failure("请先登录");
            }
            return user;
        }

        /** Who is asking: the signed-in user's id, else the device id sent, else "". */
        String viewer() {
            return user != null ? Store.str(user, "id") : param("deviceId");
        }
    }

    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static final List<String> LOG = new ArrayList<>();
    private static final Gson GSON = new Gson();
    private static final Object LOCK = new Object();
    /** Asks a copy of this server held by another class loader (another Robolectric sandbox) to let the port go. */
    private static final String RELEASE_PATH = "stubserver/release";

    private static HttpServer server;
    /** The listening socket of BASE_URL's port: the websocket, and plain requests passed to server. */
    private static WebSocketHub webSockets;
    private static String baseUrl;
    private static Store store;

    static {
        AppHandlers.register();
        FeedHandlers.register();
        ChainHandlers.register();
        CommentHandlers.register();
        UserHandlers.register();
        SearchHandlers.register();
        TopicHandlers.register();
        MessageHandlers.register();
        BeanHandlers.register();
    }

    private StubServer() {
    }

    static void get(String path, Handler handler) {
        ROUTES.put("GET " + path, handler);
    }

    static void post(String path, Handler handler) {
        ROUTES.put("POST " + path, handler);
    }

    /**
     * Starts the server on the loopback port of baseUrl (the app's BASE_URL string, e.g.
     * "http://127.0.0.1:18080/") with a fresh store; does nothing when it already runs.
     */
    public static synchronized void start(String baseUrl) throws IOException {
        if (server != null) {
            return;
        }
        int port = URI.create(baseUrl).getPort();
        ServerSocket front = bind(port);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StubServer.baseUrl = "http://127.0.0.1:" + port + "/";
        reset();
        http.createContext("/", StubServer::dispatch);
        http.start();
        server = http;
        webSockets = new WebSocketHub(front, http.getAddress().getPort(), StubServer::userIdOfToken);
        log("started on " + StubServer.baseUrl);
    }

    private static ServerSocket bind(int port) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        for (int attempt = 0; ; attempt++) {
            ServerSocket socket = new ServerSocket();
            try {
                socket.setReuseAddress(true);
                socket.bind(address);
                return socket;
            } catch (BindException e) {
                socket.close();
                if (attempt == 20) {
                    throw e;
                }
                if (attempt == 0) {
                    askToRelease(port);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    private static void askToRelease(int port) {
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    new URL("http://127.0.0.1:" + port + "/" + RELEASE_PATH).openConnection();
            connection.setRequestMethod("POST");
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException ignored) {
            // something else holds the port; the bind attempts report it
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            webSockets.close();
            server.stop(0);
            server = null;
            log("stopped");
        }
    }

    /** Throws away every change: the store is the seed again, and no one is signed in. */
    public static void reset() {
        synchronized (LOCK) {
            store = new Store(baseUrl);
        }
    }

    /**
     * The operator's side (not the app's): publishes an announcement, newest first, and tells every
     * app connected to the websocket to reload its message counts (WsBean type 20).
     */
    public static void announce(String title) {
        synchronized (LOCK) {
            store.insert("announcements", Store.obj("title", title, "feedid", "0", "url", "", "isshare", "0",
                    "sharetile", "", "sharedesc", "", "sharesource", "", "shareUrl", "",
                    "_time", System.currentTimeMillis()));
        }
        webSockets.broadcast("{\"type\":20}");
    }

    /** The operator's side: makes the newest version (app/version) a forced update, or not. */
    public static void forceUpdate(boolean force) {
        synchronized (LOCK) {
            store.db.getAsJsonObject("version").addProperty("forceUpdate", force ? "1" : "0");
        }
    }

    /** Sends a websocket text message to the apps the user is signed in on. */
    static void push(String userId, String text) {
        if (webSockets != null) {
            webSockets.push(userId, text);
        }
    }

    private static String userIdOfToken(String token) {
        synchronized (LOCK) {
            JsonObject user = store.userByToken(token);
            return user == null ? "" : Store.str(user, "id");
        }
    }

    /** The server's log lines so far (requests, answers' codes, issued SMS codes). */
    public static List<String> log() {
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    static void log(String line) {
        synchronized (LOG) {
            LOG.add(line);
        }
        System.out.println("[stub-server] " + line);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.startsWith("media/") || path.startsWith("h5/")) {
                sendFile(exchange, path);
                return;
            }
            if (path.equals(RELEASE_PATH)) {
                exchange.sendResponseHeaders(204, -1);
                new Thread(StubServer::stop).start();
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            try (InputStream in = exchange.getRequestBody()) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    parseMultipart(in.readAllBytes(), type.substring(type.indexOf("boundary=") + 9), params, files);
                } else {
                    parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
                }
            }
            Handler handler = ROUTES.get(method + " " + path);
            JsonObject answer = new JsonObject();
            int status = 200;
            if (handler == null) {
                status = 404;
                answer.addProperty("code", 0);
                answer.addProperty("message", "no endpoint " + method + " " + path);
            } else {
                synchronized (LOCK) {
                    String token = exchange.getRequestHeaders().getFirst("token");
                    Request request = new Request(method, path, params, store, store.userByToken(token));
                    request.files = files;
                    try {
                        JsonElement data = GSON.toJsonTree(handler.handle(request));
                        answer.addProperty("code", 1);
                        answer.addProperty("message", request.message);
                        answer.add("data", data);
                    } catch (Failure failure) {
                        answer.addProperty("code", 0);
                        answer.addProperty("message", failure.getMessage());
                    } catch (RuntimeException e) {
                        status = 500;
                        answer.addProperty("code", 0);
                        answer.addProperty("message", "server error: " + e);
                    }
                }
            }
            log(method + " /" + path + " " + params + " -> " + answer.get("code") + " " + answer.get("message").getAsString());
            byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** A file the app uploaded, null when there is none of that name. */
    private static InputStream upload(String name) {
        synchronized (LOCK) {
            byte[] upload = store.uploads.get(name);
            return upload == null ? null : new ByteArrayInputStream(upload);
        }
    }

    /** Text parts go to params; a file part's bytes go to files and its file name to params. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        Pattern name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
        Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher partName = name.matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
            if (!partName.find()) {
                continue;
            }
            byte[] content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2))
                    .getBytes(StandardCharsets.ISO_8859_1);
            Matcher partFile = fileName.matcher(part.substring(0, headerEnd));
            if (partFile.find()) {
                files.put(partName.group(1), content);
                params.put(partName.group(1), partFile.group(1));
            } else {
                params.put(partName.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static void sendFile(HttpExchange exchange, String path) throws IOException {
        InputStream in = path.startsWith(Store.UPLOADS) ? upload(path.substring(Store.UPLOADS.length()))
                : path.contains("..") ? null : StubServer.class.getResourceAsStream("/stubserver/" + path);
        if (in == null) {
            log("GET /" + path + " -> 404");
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body;
        try (in) {
            body = in.readAllBytes();
        }
        String type = path.endsWith(".png") ? "image/png"
                : path.endsWith(".jpg") ? "image/jpeg"
                : path.endsWith(".gif") ? "image/gif"
                : path.endsWith(".mp4") ? "video/mp4"
                : path.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
