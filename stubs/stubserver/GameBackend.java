package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

/**
 * Stand-in for the game shell's back end (the {@code ApiUrls} hosts), on {@link StubServer}. It
 * answers from the data files in {@code stubs/data/game/}: the resource domains of the host asked,
 * and for the app named by the form field {@code app_key} its share/SDK keys and its switches
 * (with its channel's overrides). A request that lacks a field it needs, or names an unknown app or
 * host, gets {@code status "0"}. Start it with {@code main} and use the printed port as the game's
 * HTTP proxy.
 */
public final class GameBackend {

    private GameBackend() {
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.route("/api.php/v3/resource_url", GameBackend::resourceUrl);
        server.route("/api.php/v2/get_all_switch", GameBackend::switches);
        server.route("/api.php/v4/get_share_sdk", GameBackend::shareKeys);
        return server;
    }

    /** The resource and zip domains of the host the request was sent to. */
    static String resourceUrl(StubServer.Request request) throws IOException {
        String host = URI.create(request.uri).getHost();
        JsonObject domains = read("domains.json");
        return host != null && domains.has(host) ? answer(domains.get(host)) : error("unknown host " + host);
    }

    /** The app's switches: banner and the media switches, with its channel's values over them. */
    static String switches(StubServer.Request request) throws IOException {
        JsonObject app = app(request, "channel");
        if (app == null) {
            return error("platform, channel and a known app_key are needed");
        }
        JsonObject media = app.getAsJsonObject("media");
        JsonObject data = new JsonObject();
        data.add("banner", app.get("banner"));
        data.add("media", media);
        JsonObject channel = app.getAsJsonObject("channels").getAsJsonObject(request.param("channel"));
        if (channel != null) {
            for (Map.Entry<String, JsonElement> entry : channel.entrySet()) {
                (data.has(entry.getKey()) ? data : media).add(entry.getKey(), entry.getValue());
            }
        }
        return answer(data);
    }

    /** The app's share/SDK key sets. */
    static String shareKeys(StubServer.Request request) throws IOException {
        JsonObject app = app(request);
        return app == null ? error("platform and a known app_key are needed") : answer(app.get("keys"));
    }

    /** The app named by app_key, when platform is Android ("2") and every other field named is sent. */
    private static JsonObject app(StubServer.Request request, String... needed) throws IOException {
        for (String field : needed) {
            if (request.param(field) == null || request.param(field).isEmpty()) {
                return null;
            }
        }
        JsonObject apps = read("apps.json");
        String appKey = request.param("app_key");
        return "2".equals(request.param("platform")) && appKey != null && apps.has(appKey)
                ? apps.getAsJsonObject(appKey) : null;
    }

    private static JsonObject read(String name) throws IOException {
        return new JsonParser().parse(StubServer.data("game/" + name)).getAsJsonObject();
    }

    private static String answer(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.add("data", data);
        return answer.toString();
    }

    private static String error(String info) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("info", info);
        return answer.toString();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("game back end on 127.0.0.1:" + server.port() + " (the game's HTTP proxy)");
        Thread.currentThread().join();
    }
}
