package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the programs' back ends, which cannot be reached here: a plain HTTP server on
 * 127.0.0.1 (ephemeral port) that the apps reach as their HTTP proxy, so the fixed hosts in the
 * code are never contacted. The request line carries the absolute URI and the handler answers by
 * path alone; each program's back end ({@code GameBackend}, {@code VideoBackend}) adds its routes,
 * which compute their answers from the request and the data files in {@code stubs/data/}, and may
 * serve files (bytes) at the paths that no route takes.
 */
public final class StubServer implements AutoCloseable {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method, uri, path, body;
        public final Map<String, String> params;

        Request(String method, String uri, String path, Map<String, String> params, String body) {
            this.method = method;
            this.uri = uri;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        /** The query or form field, or null. */
        public String param(String name) {
            return params.get(name);
        }

        @Override
        public String toString() {
            return method + " " + uri + " " + params;
        }
    }

    /** Computes the JSON answer to a request; null means 404. */
    public interface Route {
        String answer(Request request) throws IOException;
    }

    /** Gives the bytes of the file at a path; null means 404. */
    public interface FileRoute {
        byte[] bytes(String path) throws IOException;
    }

    public final List<Request> seen = new CopyOnWriteArrayList<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private FileRoute files;
    private final HttpServer server;

    /** Starts on an ephemeral port and points the JVM's HTTP proxy setting at it. */
    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public StubServer route(String path, Route route) {
        routes.put(path, route);
        return this;
    }

    /** Serves the paths that no route takes as files. */
    public StubServer files(FileRoute files) {
        this.files = files;
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops the server and clears the proxy setting. */
    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** A data file under stubs/data/ (paths are relative to the project directory). */
    public static String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File("stubs/data", name).toPath()), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body, params);
        }
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                exchange.getRequestURI().getPath(), params, body);
        seen.add(request);
        Route route = routes.get(request.path);
        String json = route == null ? null : route.answer(request);
        byte[] file = route == null && files != null ? files.bytes(request.path) : null;
        int code = json == null && file == null ? 404 : 200;
        if (code == 404) {
            json = "{\"error\":\"no stand-in for " + request.path + "\"}";
        }
        byte[] bytes = file != null ? file : json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", file != null ? "application/octet-stream" : "application/json; charset=utf-8");
        // no connection outlives its answer: a client never reuses one to a server that a later run replaced
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void parse(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
